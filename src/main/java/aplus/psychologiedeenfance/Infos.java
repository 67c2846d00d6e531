/*
 * Shows and edits the user's profile, kept as one semicolon-separated line in the app-private file
 * info.txt in the order pseudo, level, email, nom, pays, the same order MainActivity reads.
 * onCreate fills the level spinner from niveauSpinner, then reads the file and pre-fills the text
 * fields and spinner. The save button rebuilds the whole line from the widgets and overwrites the
 * file. The spinner shows labels from niveauSpinner but the file stores the niveauSpinnerRef entry
 * at the same index, so the two arrays must stay index-aligned.
 */
package aplus.psychologiedeenfance;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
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

public class Infos extends CustomWindow implements View.OnClickListener {
	
	String info = ";;;;;";
	Button Button1,Button2;
	private EditText e_pseudo,e_email,e_nom,e_pays,e_classe;
	Spinner spinner;
	
	String pseudo = "",email="",nom="",pays="",classe="";
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.infos);
		menuOptions = R.menu.quitter;
		
		title = (TextView)this.findViewById(R.id.title);
		title.setText("ClassTchat - mon Profil");
		
		e_pseudo = (EditText)this.findViewById(R.id.pseudo);
		e_email = (EditText)this.findViewById(R.id.email);
		e_nom = (EditText)this.findViewById(R.id.nom);
		e_pays = (EditText)this.findViewById(R.id.pays);
		spinner = (Spinner) findViewById(R.id.spinner1);		
		List<String> list = new ArrayList<String>();
		
		// cmpt always equals i, so niv ends as the index of the last label matching the default
		// level, or 0 if none matches.
		int cmpt = 0,niv = 0;
		for (int i=0; i<niveauSpinner.length; i++ ){
			list.add(niveauSpinner[i]);
			if(niveauSpinner[i].equalsIgnoreCase("El\ufffdve de Terminale")){niv = cmpt;}
			cmpt++;
		}
		
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
		spinner.setSelection(niv);
		
		
		Button1 = (Button) this.findViewById(R.id.active_n);
		Button1.setOnClickListener(this);
	
		info = ReadSettings(this,"info.txt");
		
		if(!info.equalsIgnoreCase("")){
			// split drops trailing empty strings but keeps leading ones: ";Terminale;;;;" gives
			// ["", "Terminale"], size 2, so the size checks leave email, nom and pays at "".
			String[] ch = info.split(";");
			int size = ch.length;
			if(size >= 1){pseudo = ch[0];}
			if(size >= 2){classe = ch[1];}
			if(size >= 3){email = ch[2];}
			if(size >= 4){nom = ch[3];}
			if(size >= 5){pays = ch[4];}
			// Empty values are skipped, leaving whatever the layout already puts in those fields.
			if(!pseudo.equalsIgnoreCase("")){e_pseudo.setText(pseudo);}
			if(!email.equalsIgnoreCase("")){e_email.setText(email);}
			if(!nom.equalsIgnoreCase("")){e_nom.setText(nom);}
			if(!pays.equalsIgnoreCase("")){e_pays.setText(pays);}

			// Indexes niveauSpinnerRef with niveauSpinner's length, so the ref array must be at
			// least as long. If no ref matches the stored level, niv keeps the default chosen
			// above.
			for (int i=0; i<niveauSpinner.length; i++ ){
				if(niveauSpinnerRef[i].equalsIgnoreCase(classe)){niv = i;}
			}
			spinner.setSelection(niv);

		}
		
	}

	public void onClick(View v) {
		// Si c'est le bouton qui a été cliqué
	    if (v == Button1){
	    	pseudo = "" + e_pseudo.getText();
	    	email = "" + e_email.getText();
	    	nom = "" + e_nom.getText();
	    	pays = "" + e_pays.getText();
	    	// With nothing selected this is the string "null", which matches no label and leaves
	    	// res empty.
	    	String niveau = String.valueOf(spinner.getSelectedItem());
	    	String res = "";
	    	
	    	// Turns the displayed label back into its stored ref; if several labels match, the
	    	// last one wins.
	    	for (int i=0; i<niveauSpinner.length; i++ ){
		    	if(niveauSpinner[i].equalsIgnoreCase(niveau)){
		    		res = niveauSpinnerRef[i];
		    	}
	    	}
	    	
	    	if(!pseudo.equalsIgnoreCase("")){
	    		// Fields must not contain ';', since reading splits on it and a separator inside a
	    		// field would shift every later field. Example: pseudo Ana, ref R, no email, nom
	    		// N, pays P gives "Ana;R;;N;P;".
	    		info = pseudo + ";" + res+";"+email+";"+nom+";"+pays+";"; 
	    		WriteSettings(this,info,"info.txt");	
	    		Toast.makeText(this, "Enregistrement ...", Toast.LENGTH_SHORT).show();
	    	}else{
	    		Toast.makeText(this, "Entrez votre Pseudo avant d'enregistrer", Toast.LENGTH_SHORT).show();
	    	}
 		}
		
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.quitter:
			finish();
			return true;
		}
		return false;
	}

	/**
	 * Reads the whole file, 255 chars at a time. On any exception it returns "", which
	 * onCreate takes to mean no saved profile.
	 */
	public String ReadSettings(Context context, String file){
		 String result ="";
		 char[] inputBuffer= new char[255];

		  try {
			  FileInputStream in = context.openFileInput(file);
			  InputStreamReader isr = new InputStreamReader(in);
			  StringBuilder sb = new StringBuilder();
			  // read returns -1 at end of stream, which ends the loop; each pass appends only the
			  // n chars actually read.
			  for (int n; (n = isr.read(inputBuffer)) > 0; ) { sb.append(inputBuffer, 0, n); }
			  isr.close();
			  result = sb.toString();
		  }catch (Exception e) { } 
		 return result;
	  }

	  /**
	   * MODE_PRIVATE replaces any previous content. Every error is swallowed, so callers such as
	   * onClick get no sign that the write failed.
	   */
	  public void WriteSettings(Context context, String data, String file){
		  FileOutputStream fOut = null;
		  OutputStreamWriter osw = null;
		  
		  try{
			  fOut = context.openFileOutput(file,Context.MODE_PRIVATE);
			  osw = new OutputStreamWriter(fOut); 
			  osw.write(data);
			  osw.flush();
		  }catch (Exception e){ } finally {
			  
		       try {
		            osw.close();
		            fOut.close();
		        } catch (IOException e) {
		        }
		  } 
	  }	
}
