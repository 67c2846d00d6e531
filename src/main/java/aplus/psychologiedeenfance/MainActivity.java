/*
 * Entry screen that sets up the user's profile. onCreate reads info.txt; when that yields ""
 * (missing or unreadable file), it writes a default profile and goes straight to MesDevoirs.
 * Otherwise it parses the stored fields and shows a pseudonym box and a level spinner. Saving with
 * a non-empty pseudo stores the pseudo and level ref with email, nom and pays left empty, then
 * opens DevoirsOnline. saveJson downloads a JSON file into private storage. The tester methods
 * drive sample Devoir and Message rows through DevoirsBDD, MessagesBDD, DevoirsBD and MessagesBD.
 */
package aplus.psychologiedeenfance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends CustomWindow implements
		View.OnClickListener {

	String info = ";;;;;";
	Button Button1, Button2;
	private EditText e_pseudo;
	Spinner spinner;

	String pseudo = "", classe = "", email = "", nom = "", pays = "";
	/**
	 * db and dbm are set only by testerDevoir2 and testerMessage2.
	 */
	DevoirsBD db;
	MessagesBD dbm;
	ServiceHandler sh = new ServiceHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		title = (TextView) this.findViewById(R.id.title);
		title.setText("ClassTchat");

		e_pseudo = (EditText) this.findViewById(R.id.pseudo);

		Button1 = (Button) this.findViewById(R.id.active_n);
		Button1.setOnClickListener(this);

		info = ReadSettings(this, "info.txt");
		if (info == null) {
			info = "";
		}

		if (info.equalsIgnoreCase("")) {
			// Writing this default makes the file non-empty, so later launches take the else
			// branch. Parsed, it gives pseudo "" and classe "Terminale".
			info = ";Terminale;;;;";
			WriteSettings(this, ";Terminale;;;;", "info.txt");
			Intent main = new Intent().setClass(MainActivity.this,
					MesDevoirs.class);
			startActivity(main);
			// finish does not return from onCreate, so the spinner setup below still runs before
			// the activity closes.
			finish();
		} else {
			// The fields are read in the order they are written: pseudo, classe, email, nom, pays.
			String[] ch = info.split(";");
			// split drops trailing empty fields, so "Ana;R;;;;" gives size 2 and email, nom and
			// pays stay at their "" defaults.
			int size = ch.length;
			if (size >= 1) {
				pseudo = ch[0];
			}
			if (size >= 2) {
				classe = ch[1];
			}
			if (size >= 3) {
				email = ch[2];
			}
			if (size >= 4) {
				nom = ch[3];
			}
			if (size >= 5) {
				pays = ch[4];
			}
		}

		spinner = (Spinner) findViewById(R.id.spinner1);
		List<String> list = new ArrayList<String>();

		// The default selection is the index of the last label equal, ignoring case, to "Eleve de
		// Terminale"; with no match it stays 0.
		int niv = 0;
		for (int i = 0; i < niveauSpinner.length; i++) {
			list.add(niveauSpinner[i]);
			if (niveauSpinner[i].equalsIgnoreCase("Eleve de Terminale")) {
				niv = i;
			}
		}

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);

		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
		spinner.setSelection(niv);

	}

	public void onClick(View v) {
		// Si c'est le bouton qui a été cliqué
		if (v == Button1) {
			String qst_niv = "";
			pseudo = "" + e_pseudo.getText();
			if (!pseudo.equalsIgnoreCase("")) {

				String niveau = String.valueOf(spinner.getSelectedItem());

				// Maps the chosen label to the niveauSpinnerRef entry at the same index. With no
				// match qst_niv stays "", and that empty value is saved as the level.
				for (int i = 0; i < niveauSpinner.length; i++) {
					if (niveauSpinner[i].equalsIgnoreCase(niveau)) {
						qst_niv = niveauSpinnerRef[i];
					}
				}

				// Email, nom and pays are written empty, replacing any values saved earlier from
				// the profile screen. For example, pseudo Ana with ref R gives "Ana;R;;;;".
				info = pseudo + ";" + qst_niv + ";;;;";

				WriteSettings(this, info, "info.txt");

				// finish closes this screen, so Back from DevoirsOnline does not return to it.
				Intent main = new Intent().setClass(MainActivity.this,
						DevoirsOnline.class);
				startActivity(main);
				finish();
			} else {
				Toast.makeText(this, "Entrez votre Pseudo avant de continuer",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Requests racine + "classtchat/fr/soft/json/" + nom + ".json" through ServiceHandler and
	 * stores what makeServiceCall returns in the private file nom.json, replacing any earlier
	 * copy. With nom "x", the file is x.json.
	 */
	public void saveJson(String nom) {
		WriteSettings(this,
				sh.makeServiceCall(racine + "classtchat/fr/soft/json/" + nom
						+ ".json", 1), nom + ".json");
	}

	/**
	 * Reads the whole file. Any exception leaves "", so a missing file counts as first launch.
	 */
	public String ReadSettings(Context context, String file) {
		String result = "";
		char[] inputBuffer = new char[255];

		try {
			FileInputStream in = context.openFileInput(file);
			InputStreamReader isr = new InputStreamReader(in);
			StringBuilder sb = new StringBuilder();
			// read returns -1 at end of stream, which ends the loop; only the n chars actually
			// read are appended.
			for (int n; (n = isr.read(inputBuffer)) > 0; ) { sb.append(inputBuffer, 0, n); }
			isr.close();
			result = sb.toString();
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * MODE_PRIVATE replaces any previous content. Every error is swallowed, so callers cannot tell
	 * whether the write succeeded.
	 */
	public void WriteSettings(Context context, String data, String file) {
		FileOutputStream fOut = null;
		OutputStreamWriter osw = null;

		try {
			fOut = context.openFileOutput(file, Context.MODE_PRIVATE);
			osw = new OutputStreamWriter(fOut);
			osw.write(data);
			osw.flush();
		} catch (Exception e) {
		} finally {

			try {
				osw.close();
				fOut.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Round trip against DevoirsBDD: it inserts a sample Devoir, looks it up by title, updates it
	 * by id, looks it up again, deletes it by id and then looks once more. A toast shows at each
	 * step, and the last one reports whether the row is gone.
	 */
	public void testerDevoir() {
		DevoirsBDD devoirsBdd = new DevoirsBDD(this);
		Devoir devoir = new Devoir("1001", "reproduction",
				"Reproduction sexuee et type de reproduction",
				"Sciences de la vie et de la terre", "Terminale", "sciences",
				"00:15:00", 20, 15, 20F, 12F, 0);

		// open must come before any insert or query; the close at the end releases the database.
		devoirsBdd.open();
		devoirsBdd.insertDevoir(devoir);
		Devoir devoirFromBdd = devoirsBdd.getDevoirWithTitre(devoir.getTitre());
		if (devoirFromBdd != null) {
			Toast.makeText(MainActivity.this, devoirFromBdd.toString(),
					Toast.LENGTH_LONG).show();
			// The later lookups use the literal "reproduction". They find the row because setTitre
			// gives it that title before the update.
			devoirFromBdd.setTitre("reproduction");
			// La mise à jour du Devoir se fait ici
			devoirsBdd.updateDevoir(devoirFromBdd.getId(), devoirFromBdd);
		}
		devoirFromBdd = devoirsBdd.getDevoirWithTitre("reproduction");
		if (devoirFromBdd != null) {
			Toast.makeText(MainActivity.this, devoirFromBdd.toString(),
					Toast.LENGTH_LONG).show();
			devoirsBdd.removeDevoirWithID(devoirFromBdd.getId());
		}
		devoirFromBdd = devoirsBdd.getDevoirWithTitre("reproduction");
		if (devoirFromBdd == null) {
			Toast.makeText(MainActivity.this,
					"Ce devoir n'existe pas dans la BDD", Toast.LENGTH_LONG)
					.show();
		} else {
			Toast.makeText(MainActivity.this, "Ce devoir existe dans la BDD",
					Toast.LENGTH_LONG).show();
		}
		devoirsBdd.close();
	}
	
	
    /**
     * Uses DevoirsBD instead: its onUpgrade is called before the two sample Devoir rows are
     * inserted.
     */
    public void testerDevoir2(){
		db = new DevoirsBD(this);
		
		db.onUpgrade();
		
    	Devoir devoir = new Devoir("1002","ici c est un texte de description qui ne demande pas de reponse","Reproduction sexuee et type de reproduction2","Sciences de la vie et de la terre","Terminale","sciences","00:15:00",20,15,20F,4F,0);	
    	Devoir devoir2 = new Devoir("1003","ici c est un texte de description qui ne demande pas de reponse et qui provient du prof","","Sciences de la vie et de la terre","Terminale","sciences","00:15:00",20,15,20F,4F,0);        

    	db.insertDevoir(devoir);	
    	db.insertDevoir(devoir2);
    	
    }
    
  /**
   * Same pattern with MessagesBD: onUpgrade runs first, then sample Messages of types 0, 2, 3 and
   * 4 are inserted.
   */
  public void testerMessage2(){
		dbm = new MessagesBD(this);
		
		dbm.onUpgrade();
		
		// Type 0 : texte simple
		Message message = new Message("a1","ici c est un texte de description qui ne demande pas de reponse","",0,"",0,0,2,2,"00:15:00",0,0);
		Message message1= new Message("a2","ici c est un texte de description qui ne demande pas de reponse et qui provient du prof","",0,"",0,0,2,2,"00:15:00",0,0);
		
		// Type 1 : image
		Message  message2 = new Message("a2","image.png","",1,"",0,0,2,2,"00:15:00",0,0);

		// Type 2 : Vrai ou Faux
		Message message3= new Message("a1","Vrai Faux ici c est un texte de description qui ne demande pas de reponse","0",2,"",0,0,2,2,"00:15:00",0,0);
		Message message4= new Message("a2","Vrai Faux ici c est un texte de description qui ne demande pas de reponse et qui provient du prof","1",2,"",0,0,2,2,"00:15:00",0,0);
        
		// Type 3 : Oui ou Non
		 Message message5 = new Message("a1","Oui Non ici c est un texte de description qui ne demande pas de reponse","0",3,"",0,0,2,2,"00:15:00",0,0);
		 Message message6 = new Message("a2","Oui Non ici c est un texte de description qui ne demande pas de reponse et qui provient du prof","1",3,"",0,0,2,2,"00:15:00",0,0);
	
		 // Type 4 : liste de choix
		 Message message7 = new Message("","List ici c est un texte de description qui ne demande pas de reponse@-@chien@-@chat@-@souris","1@-@2",4,"",0,0,2,2,"00:15:00",0,0);
		 
		 // Types 5 et 6 : nombre et texte
		 Message message8 = new Message("a1","Reponse Number ici c est un texte de description qui ne demande pas de reponse","0",5,"",0,0,2,2,"00:15:00",0,0);
		 Message message9 = new Message("a2","reeponse texte ici c est un texte de description qui ne demande pas de reponse et qui provient du prof","1",6,"",0,0,2,2,"00:15:00",0,0);
		
    	dbm.insertMessage(message);	
    	dbm.insertMessage(message3);
    	dbm.insertMessage(message5);
    	// message7's statement joins the question and its choices with "@-@", and its solution
    	// field holds "1@-@2" in the same separator form.
    	dbm.insertMessage(message7);
    	
    }
	    
	/**
	 * Same insert, fetch, update, fetch, delete and fetch round trip as testerDevoir, through
	 * MessagesBDD and keyed on the statement text "En quoi consiste". The final toast tells
	 * whether the row was removed.
	 */
	public void testerMessage() {
		MessagesBDD messagesBdd = new MessagesBDD(this);
		Message message = new Message("a", "En quoi consiste",
				"La reproduction sexuee est celle qui ", 6, "je ne sais pas",
				0, 0, 2, 1, "00:15:00", 1, 0);

		messagesBdd.open();
		messagesBdd.insertMessage(message);
		Message messageFromBdd = messagesBdd.getMessageWithEnonce(message.getEnonce());
		if (messageFromBdd != null) {
			Toast.makeText(MainActivity.this, messageFromBdd.toString(),
					Toast.LENGTH_LONG).show();
			messageFromBdd.setEnonce("En quoi consiste");
			// La mise à jour du Message se fait ici
			messagesBdd.updateMessage(messageFromBdd.getId(), messageFromBdd);
		}
		messageFromBdd = messagesBdd.getMessageWithEnonce("En quoi consiste");
		if (messageFromBdd != null) {
			Toast.makeText(MainActivity.this, messageFromBdd.toString(),
					Toast.LENGTH_LONG).show();
			messagesBdd.removeMessageWithID(messageFromBdd.getId());
		}
		messageFromBdd = messagesBdd.getMessageWithEnonce("En quoi consiste");
		if (messageFromBdd == null) {
			Toast.makeText(MainActivity.this,
					"Ce message n'existe pas dans la BDD", Toast.LENGTH_LONG)
					.show();
		} else {
			Toast.makeText(MainActivity.this, "Ce message existe dans la BDD",
					Toast.LENGTH_LONG).show();
		}
		messagesBdd.close();
	}
}
