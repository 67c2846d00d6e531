/*
 * Base activity for the app's screens. onCreate builds a custom title bar, fills the per-language
 * tables, applies a saved language, wires the toolbar buttons to other screens, sharing and the
 * policy page, and loads the user's profile from info.txt. ReadSettings and WriteSettings store
 * plain text in the app's private files, and the helpers below them use those files to save quiz
 * state and Devoir records. Screens built on this class share its URL fields and its quizDispo,
 * coursDispo and groupDeQuiz flags, which decide where the quiz buttons lead.
 */
package aplus.psychologiedeenfance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Locale;

public class CustomWindow extends Activity {
	public ImageView ButtonHome, ButtonPartage, ButtonQuiz,ButtonAdd,ButtonMesQuiz,ButtonCours,ButtonPolicy;
	/**
	 * With nbrLangue at 1, every per-language table has a single slot, index 0, and the loop in
	 * setLiens runs once.
	 */
	int nbrLangue=1;
	/**
	 * All per-language tables are sized by nbrLangue and filled by index in onCreate; adding a
	 * language means raising nbrLangue and filling every table at the new index.
	 */
	String[] lg = new String[nbrLangue], langue = new String[nbrLangue],groupDeQuizT = new String[nbrLangue];
	Boolean [] coursDispoT = new Boolean [nbrLangue], quizDispoT = new Boolean [nbrLangue];

	String[] numAppT = new String[nbrLangue],jsonQuizT = new String[nbrLangue];
	/**
	 * quizDispo decides whether the two quiz buttons open a screen or show the info4 toast; only
	 * setLiens changes these flags after construction.
	 */
	Boolean coursDispo=true,quizDispo=false, grFacebookDispo =false;
	/**
	 * The URL fields are built from numApp and lgApp when the object is constructed, so assigning
	 * numApp later does not update them; setLiens rebuilds url, url0, url1 and urlQuiz, but
	 * urlPolicy keeps its first value. With the defaults, url ends in "fr/json/partie1/3925.json".
	 */
	String numApp = "3925", jsonQuiz = "", lgApp ="fr", racine="https://www.schoolhub.example/schoolapp/",
			url = "https://schoolhub.example/schoolapp/"+lgApp+"/json/partie1/"+numApp+".json",
			url0 = "https://schoolhub.example/schoolapp/"+lgApp+"/json/lien/",
			url1 = "https://schoolhub.example/schoolapp/"+lgApp+"/json/partie2/",
			urlQuiz = "https://schoolhub.example/learning/json/"+numApp+"_"+lgApp+".json",
			groupDeQuiz="", urlQuizI = "https://schoolhub.example/learning/",
			lg_select = "", urlPolicy ="https://schoolhub.example/policy/schoolapp/policy.php?app="+numApp+"&lg="+lgApp,
			urlForum = "https://www.forum.schoolhub.example/categorie.php?id_categorie=1", nameApp = "",
			messagePartage = "Partage l'application avec tes proches!";
	String urlGroupeFacebook = "https://www.facebook.com/groups/000000000000000/";
	boolean sdcardExistante =false;

	/**
	 * Profile fields, filled from info.txt at the end of onCreate and left as "" when that file is
	 * empty or missing.
	 */
	String hpseudo="",hemail="", hnom="", hpays="", hclasse="";
	/**
	 * niveauSpinner holds the labels shown to the user and niveauSpinnerRef the matching stored
	 * values, paired by index; both have 11 entries, so label 4 maps to "Terminale".
	 */
	protected String[] niveauSpinner = { "Autre", "Je suis Enseignant", "Je pr?pare une certification", "Je pr?pare un concours",
			"El?ve de Terminale", "El?ve de Premi?re", "El?ve de 2nde", "El?ve de 3?me",
			"El?ve de 4?me", "El?ve de 5?me", "El?ve de 6?me"};
	protected String[] niveauSpinnerRef = { "Autre", "Enseignant", "Certification", "Concours",
			"Terminale", "Premiere", "2nde", "3eme", "4eme", "5eme", "6eme"};


	protected TextView title;
	protected ImageView icon;
	/**
	 * Menu resource of the screen's options menu, set by the screens that handle its items; 0
	 * gives no menu.
	 */
	int menuOptions = 0;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false when menuOptions is 0 tells Android not to show an options menu.
		if (menuOptions != 0) getMenuInflater().inflate(menuOptions, menu);
		return menuOptions != 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView or Android throws; setFeatureInt
		// must come after it to put the mytitle layout in the title bar.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_main);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mytitle);

		// setLiens copies these index-0 entries into numApp, urlQuiz and the flags when the saved
		// language matches "fr".
		lg [0] = lgApp; langue [0] = "Français"; numAppT[0]="286"; jsonQuizT[0]="psychologiedeenfance.json";
		groupDeQuizT[0] ="";  coursDispoT[0] = true;

		quizDispoT [0] = false;

		String s = ReadSettings(CustomWindow.this, "langue.txt");
		// langue.txt stores the language code before the "@-@" separator; everything after it is
		// discarded.
		if (s != null) { lg_select = s.split("@-@")[0]; }


		// The saved locale is applied only when more than one language exists, so with nbrLangue at
		// 1 setLiens is never called and the field defaults stay in force.
		if (nbrLangue > 1&&!lg_select.equalsIgnoreCase("")) {
			Locale locale = new Locale(lg_select);
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
			setLiens(lg_select);
		}

		// Read after any locale update, so the name comes from the selected language's resources.
		nameApp = getString(R.string.app_name);

		title = (TextView) findViewById(R.id.title);

		ButtonPartage = (ImageView) findViewById(R.id.idpartage);
		ButtonPartage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				Toast.makeText(CustomWindow.this, messagePartage, Toast.LENGTH_LONG).show();
				Intent share = new Intent(android.content.Intent.ACTION_SEND);
				share.setType("text/plain");

				// Restricting the intent to one package means the send fails with
				// ActivityNotFoundException when that app is absent, and the catch then shows
				// info12.
				share.setPackage("com.whatsapp");

				share.putExtra(Intent.EXTRA_TEXT, getString(R.string.lien_partage));
				try {
					startActivity(share);
				} catch (android.content.ActivityNotFoundException ex) {
					Toast.makeText(CustomWindow.this, getString(R.string.info12), Toast.LENGTH_LONG).show();
				}
			}
		});

		ButtonQuiz = (ImageView) findViewById(R.id.quiz);
		ButtonQuiz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A quiz group takes priority over quizDispo. With the defaults, groupDeQuiz is ""
				// and quizDispo is false, so the click shows the info4 toast.
				if(!groupDeQuiz.equalsIgnoreCase("")){
					Intent intent = new Intent(CustomWindow.this, DevoirsOnlineI.class);
					intent.putExtra("numFeuille", groupDeQuiz);
					intent.putExtra("entete", getString(R.string.info11));
					startActivity(intent);
				}else if(quizDispo) {
					Intent intent = new Intent(CustomWindow.this, DevoirsOnline.class);
					startActivity(intent);
					// finish removes this screen from the back stack; the group branch above does
					// not call it, so Back returns here.
					finish();
				}else{
					Toast.makeText(CustomWindow.this, getString(R.string.info4),Toast.LENGTH_LONG).show();
				}
			}
		});


		ButtonAdd = (ImageView) findViewById(R.id.linkedinBtn);
		ButtonAdd .setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// This local url hides the url field, which stays unchanged.
				String url = "https://boxcourses.schoolhub.example?gr="+numApp;
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});

		ButtonMesQuiz = (ImageView) findViewById(R.id.mesquiz);
		ButtonMesQuiz .setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(quizDispo) {
					Intent intent = new Intent(CustomWindow.this, MesDevoirs.class);
					startActivity(intent);
					finish();
				}else{
					Toast.makeText(CustomWindow.this, getString(R.string.info4),Toast.LENGTH_LONG).show();
				}
			}
		});

		ButtonHome = (ImageView) findViewById(R.id.idhome);
		ButtonHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CustomWindow.this, Home.class);
				startActivity(intent);
				finish();
			}
		});

		ButtonCours = (ImageView) findViewById(R.id.cours);
		ButtonCours .setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CustomWindow.this, MainActivityEpreuve.class);
				startActivity(intent);
				finish();
			}
		});
		ButtonPolicy = (ImageView) findViewById(R.id.idpolicy);
		ButtonPolicy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// urlPolicy still carries the numApp and lgApp from construction, even after
				// setLiens has run.
				Intent viewIntent =
						new Intent(Intent.ACTION_VIEW,
								Uri.parse(urlPolicy));
				startActivity(viewIntent);
			}

		});

		String info = ReadSettings(CustomWindow.this, "info.txt");
		// ReadSettings returns "" rather than null when the file is missing, so the empty check is
		// the one that matters.
		if (info !=null && !info.equalsIgnoreCase("")){
			// info.txt holds up to five ';'-separated fields in the order pseudo, classe, email,
			// nom, pays; missing trailing fields keep their "" defaults.
			String [] infos = info.split(";");
			int l = infos.length;
			if(l >= 1) hpseudo = infos[0];
			if(l >= 2) hclasse = infos[1];
			if(l >= 3) hemail = infos[2];
			if(l >= 4) hnom = infos[3];
			if(l >= 5) hpays = infos[4];
		}

		// sdcardExistante becomes true only when /sdcard can be listed; list() returns null if the
		// directory is absent or unreadable.
		java.io.File f=new java.io.File("/sdcard");
		String[] files=f.list();
		if(files != null) sdcardExistante = true;

	}

	public void setLiens(String lg_select){
		// The language code is matched case-insensitively and the first match wins; an unknown
		// code leaves every field unchanged.
		for (int k =0; k < nbrLangue; k++){
			if(lg_select.equalsIgnoreCase(lg [k])){
				numApp = numAppT[k];
				url = "http://schoolhub.example/schoolapp/"+lg_select+"/json/partie1/"+numApp+".json";
				url0 = "http://schoolhub.example/schoolapp/"+lg_select+"/json/lien/";
				url1 = "http://schoolhub.example/schoolapp/"+lg_select+"/json/partie2/";
				urlQuiz = "http://schoolhub.example/learning/json/"+jsonQuizT[k];
				groupDeQuiz = groupDeQuizT[k];
				quizDispo = quizDispoT[k]; coursDispo = coursDispoT[k];
				break;
			}
		}
	}

	/**
	 * Returns the text before the first "@@@" in etatmesquiz.txt, or "" when the file is missing
	 * or empty.
	 */
	public String getEtatMesDevoirs(){
		String result = "";
		String s = ReadSettings(CustomWindow.this, "etatmesquiz.txt");
		if (s != null) { result = s.split("@@@")[0]; }
		return result;
	}

	/**
	 * Creates /sdcard/<nom_dossier> unless an entry with exactly that name (case-sensitive) is
	 * already listed; nothing happens if /sdcard cannot be listed, and mkdirs also creates missing
	 * parents.
	 */
	public void creeSdcardDossier(String nom_dossier){
		//regarder dans la liste des dossier si le dossier existe
		boolean trouve=false;
		java.io.File f=new java.io.File("/sdcard");
		String[] files=f.list();
		if(files != null){
			for (int i=0;i<files.length && trouve==false ;i++){
				if (files[i].compareTo(nom_dossier)==0){
					trouve=true;
				}
			}
			java.io.File mediaStorageDir = new java.io.File("/sdcard/"+nom_dossier);
			if(trouve==false) {
				mediaStorageDir.mkdirs();
			}
		}
	}

	public String ReadSettings(Context context, String fileName){
		// Reads the whole file, 25500 chars at a time; any failure gives "".
		char[] buffer = new char[25500];
		// Since every path returns this string or the file text, callers always receive a non-null
		// value.
		String result="";

		try{
			FileInputStream fis = context.openFileInput(fileName);
			InputStreamReader isr = new InputStreamReader(fis);
			StringBuilder sb = new StringBuilder();
			// read returns -1 at the end of the file, which stops the loop; each pass appends only
			// the n characters actually read.
			for (int n; (n = isr.read(buffer)) > 0; ) { sb.append(buffer, 0, n); }
			isr.close();
			result = sb.toString();
		}catch(Exception e)
		{
		}

		return result;
	}

	/**
	 * MODE_PRIVATE replaces any earlier content of the file. Failures are caught silently, so the
	 * caller gets no sign that the write failed.
	 */
	public void WriteSettings(Context context, String data, String fileName){
		FileOutputStream fOut = null;
		OutputStreamWriter osw = null;

		try{
			fOut = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			osw = new OutputStreamWriter(fOut);
			osw.write(data);
			osw.flush();
		}
		catch(Exception e){
		}finally{
			try {osw.close();}catch (IOException e) {}
			try {fOut.close();}catch (IOException e) {}
		}
	}


	public void facebookBtnClicked (View view){
	}
	public void twitterBtnClicked (View view){
	}
	public void linkedinBtnClicked (View view){
	}

	/**
	 * Replaces, one after another, the literal text "u0092" with an apostrophe, removes "<br />",
	 * and turns the codes 12301 to 12310 into accented letters, so "caf12301" becomes "café". None
	 * of the patterns contains a regex metacharacter, so replaceAll matches them literally.
	 */
	public String decode (String s){
		s = s.replaceAll("u0092","'");
		s = s.replaceAll("<br />","");
		s = s.replaceAll("12301","é");
		s = s.replaceAll("12302","è");
		s = s.replaceAll("12303","à");
		s = s.replaceAll("12304","ê");
		s = s.replaceAll("12305","ù");
		s = s.replaceAll("12306","î");
		s = s.replaceAll("12307","ï");
		s = s.replaceAll("12308","ö");
		s = s.replaceAll("12309","ô");
		s = s.replaceAll("12310","ç");
		return s;
	}
	public String decode2 (String s){
		// Turns the control character U+0092 into a plain apostrophe.
		s = s.replaceAll("\u0092","'");
		s = s.replaceAll("À","À");
		s = s.replaceAll("Á","Á");
		s = s.replaceAll("Â","Â");
		s = s.replaceAll("Ã","Ã");
		s = s.replaceAll("Ä","Ä");
		s = s.replaceAll("Å","Å");
		s = s.replaceAll("Æ","Æ");
		s = s.replaceAll("Ç","Ç");
		s = s.replaceAll("È","È");
		s = s.replaceAll("É","É");
		s = s.replaceAll("Ê","Ê");
		s = s.replaceAll("Ë","Ë");
		s = s.replaceAll("Ì","Ì");
		s = s.replaceAll("Í","Í");
		s = s.replaceAll("Î","Î");
		s = s.replaceAll("Ï","Ï");
		s = s.replaceAll("Ñ","Ñ");
		s = s.replaceAll("Ò","Ò");
		s = s.replaceAll("Ó","Ó");
		s = s.replaceAll("Ô","Ô");
		s = s.replaceAll("Õ","Õ");
		s = s.replaceAll("Ö","Ö");
		s = s.replaceAll("Ø","Ø");
		s = s.replaceAll("Ù","Ù");
		s = s.replaceAll("Ú","Ú");
		s = s.replaceAll("Û","Û");
		s = s.replaceAll("Ü","Ü");
		s = s.replaceAll("Ý","Ý");
		s = s.replaceAll("ß","ß");
		s = s.replaceAll("à","à");
		s = s.replaceAll("á","á");
		s = s.replaceAll("â","â");
		s = s.replaceAll("ã","ã");
		s = s.replaceAll("ä","ä");
		s = s.replaceAll("å","å");
		s = s.replaceAll("æ","æ");
		s = s.replaceAll("ç","ç");
		s = s.replaceAll("è","è");
		s = s.replaceAll("é","é");
		s = s.replaceAll("ê","ê");
		s = s.replaceAll("ë","ë");
		s = s.replaceAll("ì","ì");
		s = s.replaceAll("í","í");
		s = s.replaceAll("î","î");
		s = s.replaceAll("ï","ï");
		s = s.replaceAll("ð","ð");
		s = s.replaceAll("ñ","ñ");
		s = s.replaceAll("ò","ò");
		s = s.replaceAll("ó","ó");
		s = s.replaceAll("ô","ô");
		s = s.replaceAll("õ","õ");
		s = s.replaceAll("ö","ö");
		s = s.replaceAll("ø","ø");
		s = s.replaceAll("ù","ù");
		s = s.replaceAll("ú","ú");
		s = s.replaceAll("û","û");
		s = s.replaceAll("ü","ü");
		s = s.replaceAll("ý","ý");
		s = s.replaceAll("ÿ","ÿ");

		return s;
	}

	/**
	 * Réseau
	 **/
	public boolean isOnline() {
		boolean result = false;
		ConnectivityManager conMgr =
				(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);


		NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
			result = true;
		}

		return result;
	}
	/**
	 * Unlike the instance method, this checks every network and counts only those in the CONNECTED
	 * state, so a network that is still connecting gives false.
	 */
	public static boolean isOnline(Activity act) {
		ConnectivityManager mgr = (ConnectivityManager) act.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (mgr == null) { return false; }
		else {
			NetworkInfo[] ni = mgr.getAllNetworkInfo();
			if (ni != null) {
				for (int i = 0; i < ni.length; i++) {
					if (ni[i].getState() == NetworkInfo.State.CONNECTED) {
						return true; }
				}
			}}
		return false;
	}

	/**
	 * Writes the 13 fields in a fixed order joined by "@@@" to the private file "<id>.devoir"; for
	 * id 7 the file is "7.devoir" and its content starts "7@@@", and each save replaces the
	 * previous one.
	 */
	public void saveValDevoir (Devoir d){
		String content = d.getId()+"@@@";content += d.getFile()+"@@@" ;
		content += d.getTitre()+"@@@";content += d.getDescription()+"@@@" ;
		content += d.getDiscipline()+"@@@";content += d.getNiveau()+"@@@" ;
		content += d.getSpecialite()+"@@@";content += d.getDuree()+"@@@" ;
		content += d.getNbrQuestion()+"@@@";content += d.getLastQuestion()+"@@@" ;
		content += d.getScoreTotal()+"@@@";content += d.getScoreEleve()+"@@@" ;
		content += d.getEtat();

		// The trailing "@@@@" marks the end of the record, where getValDevoir cuts it at its last
		// "@@@@". A field that itself contains "@@@" shifts every later
		// field on reading.
		WriteSettings(CustomWindow.this, content+"@@@@", d.getId()+".devoir");

	}
	/**
	 * Returns a Devoir with no fields set when the file is missing or holds fewer than 12 fields.
	 * Numeric fields go through parseInt and parseFloat, whose NumberFormatException is not caught
	 * here.
	 */
	public Devoir getValDevoir (String nomfichier){
		Devoir d = new Devoir();
		String result ="";
		// nomfichier is the file that saveValDevoir wrote, "<id>.devoir".
		String s = ReadSettings(CustomWindow.this, nomfichier);
		// The record ends at the last "@@@@"; an empty field also gives "@@@@" inside it.
		if (s != null) { result = s.substring(0, Math.max(0, s.lastIndexOf("@@@@"))); }
		if (result != null) {
			String[] resultats = result.split("@@@");
			if (resultats.length >=12){

				d.setId(Integer.parseInt(resultats[0])); d.setFile(resultats[1]);
				d.setTitre(resultats[2]); d.setDescription(resultats[3]);
				d.setDiscipline(resultats [4]); d.setNiveau(resultats [5]);
				d.setSpecialite(resultats [6]); d.setDuree(resultats [7]);
				d.setNbrQuestion(Integer.parseInt(resultats [8])); d.setLastQuestion(Integer.parseInt(resultats [9]));
				d.setScoreTotal(Float.parseFloat(resultats [10])); d.setScoreEleve(Float.parseFloat(resultats [11]));
				d.setEtat(Integer.parseInt(resultats [12]));
			}
		}
		return d;
	}

}
