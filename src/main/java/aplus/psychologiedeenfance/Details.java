/*
 * Shows a list of links for the group whose key arrives in the "num" intent extra. onCreate starts
 * BackgroundProcessor. On a worker thread it calls getLienPosition, which fetches url0+num+".json"
 * through ServiceHandler when online and saves the reply to the private file num+".jsone".
 * Offline, or when the fetch throws, it reads that file instead. Each JSON entry becomes an App
 * appended to the shared liste. onPostExecute then binds liste to MessageAdapterDetails on the UI
 * thread and swaps the title to nameGroup. The interstitial built in onCreate is handed to that
 * adapter.
 */
package aplus.psychologiedeenfance;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Details extends CustomWindow implements View.OnClickListener{

	private ListView maListViewPerso;
	
	/**
	 * Created empty in onCreate and bound by afficheList's SimpleAdapter, each map giving the
	 * "img", "titre" and "ligne" values.
	 */
	ArrayList<HashMap<String, String>> listItem;
	
	InterstitialAd mInterstitialAd;
	
	/**
	 * JSON keys used by getLienPosition: L_LIEN names the top-level array, the others are keys
	 * inside each entry.
	 */
	public static final String L_ID= "id";
	public static final String L_TITRE= "titre";
	public static final String L_TYPE= "type";
	public static final String L_DESC= "desc";
	public static final String L_URL= "url";
	public static final String L_LIEN= "lien";
	
	HashMap<String,String> map;
	ProgressDialog progressBar;
	
    String ussdCodeORANGE = Uri.encode("#")+"131*1*3"+Uri.encode("#");
    String ussdCodeMTN = "*148*1"+Uri.encode("#");
	
    /**
     * Written by getLienPosition on the worker thread and read by onPostExecute on the UI thread;
     * AsyncTask orders the two. It is never cleared, so a second load would append duplicates.
     */
    List<App> liste = new ArrayList<App>();
    
	JSONArray parties = null;
	ServiceHandler sh = new ServiceHandler();
	
    /**
     * Builds both the download URL and the cache file name; stays "" when the intent has no
     * extras.
     */
    String num = "";
    String nameGroup = "" ;
    JSONArray arrayliens = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.details);
		maListViewPerso = (ListView) findViewById(R.id.listviewperso);
		listItem = new ArrayList<HashMap<String, String>>();	
		
        Bundle extras3 = getIntent().getExtras();
        if (extras3 != null) {
        	num = extras3.getString("num");
        	nameGroup = extras3.getString("nameGroup");
        }
        
        title = (TextView)findViewById(R.id.titreDetail) ;
        // The app name shows until loading ends, when onPostExecute replaces it with nameGroup.
        title.setText(nameApp) ;
       
		ButtonCours.setVisibility(View.GONE);
		ButtonMesQuiz.setVisibility(View.VISIBLE);
		ButtonQuiz.setVisibility(View.VISIBLE);
		ButtonHome.setVisibility(View.VISIBLE);
		
		creeSdcardDossier("APLUS");

	    // The task starts before mInterstitialAd is assigned, but onPostExecute runs on the UI
	    // thread only after onCreate returns, so the adapter receives the ad object.
	    new BackgroundProcessor().execute();
		    
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
			}
		});

		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest);
    }

 	@Override
	public void onClick(View view) {

	} 

	@Override
	protected void onDestroy() {
		// A load still running must not leave its dialog on a closed screen.
		if (progressBar != null) progressBar.dismiss();
		super.onDestroy();
	}
	
	 public boolean isOnline() {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			// A network that is still connecting counts as online; if the call then fails,
			// getLienPosition falls back to the cache.
			if (netInfo != null && netInfo.isConnectedOrConnecting()) {
				return true;
			}
			return false;
		}
	 
	 public void afficheList(){
			SimpleAdapter mSchedule = new SimpleAdapter (getBaseContext(), listItem, R.layout.affichageitem_details,//on met le listitem
					 new String[] {"img", "titre"}, new int[] {R.id.img, R.id.titre}); //et les 2 textview
		 
			maListViewPerso.setAdapter(mSchedule);
			//click sur un item
			maListViewPerso.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> a, View v, int position, long id) {
	 				
					//on crée une HashMap contenant les infos de l'item ciblé par l'utilisateur
					@SuppressWarnings("unchecked")
					HashMap<String, String> map = (HashMap<String, String>) maListViewPerso.getItemAtPosition(position);
					String ligne=  map.get("ligne");
					
					Uri uri  ;
					Intent intent;
					// Only "2" and "3" open a browser; "2" also finishes this screen, while "3"
					// leaves it on the back stack.
					if(ligne.equalsIgnoreCase("1")){
						//nothing ;
					}
					else if(ligne.equalsIgnoreCase("2")){   //Epreuve camarade
						 uri = Uri.parse("http://partage-site.example/api/partage/epreuvebacl/partagecamarade.php"); 
						 intent = new Intent(Intent.ACTION_VIEW, uri);
			    		 startActivity(intent);
			    		 finish();
					}
					else if(ligne.equalsIgnoreCase("3")){   //Cours de français
						 uri = Uri.parse("http://partage-site.example/policy/epr/coursdfrancais/index.php"); 
						 intent = new Intent(Intent.ACTION_VIEW, uri);
			    		 startActivity(intent);
						
					}
					else if(ligne.equalsIgnoreCase("14")){
						//nothing 
					}
					else {
						//nothing ;
					}
				}
	 
			});
		}
	 
		
		@Override
		public String ReadSettings(Context context, String file) {
			 
			// Reads the whole cached file, 12550 chars at a time.
			int n=12550;
			char[] inputBuffer = new char[n]; 
		         String qString = null;
		 
		    try { 
		    FileInputStream fIn = context.openFileInput(file); 
		    InputStreamReader isr = new InputStreamReader(fIn); 
		 
			StringBuilder sb = new StringBuilder();
			// The loop ends when read returns -1 at end of file.
			for (int r; (r = isr.read(inputBuffer)) > 0; ) { sb.append(inputBuffer, 0, r); }
			isr.close();
		 
			qString = sb.toString();
			} 
			catch (Exception e) { 
		 
			} 
			// Any failure, such as no cache file yet on a first offline run, yields "" instead of
			// null.
			if(qString == null) qString= "" ;
			return qString;
		}
		
		
		/**
		 * Replaces the whole file each time; write errors are swallowed, so the caller cannot tell
		 * whether the cache was updated.
		 */
		public void WriteSettings(String data, String file) { 
		    OutputStreamWriter out = null ;
			FileOutputStream ff= null;
		    try { 
		    	ff = openFileOutput(file, MODE_PRIVATE);
		    	out = new OutputStreamWriter(ff); 
		    	out.write(data); 
		      out.flush(); 
		        
		    } 
		        catch (Exception e) { 
		        	
		        } 
		        finally {
		            try {
		                out.close();
						ff.close();
		            } 
		            catch (IOException e) { 
		              
		            } 
		        }
			
		} 
		
		
		public void getLienPosition(String ordre) {
			ServiceHandler sh = new ServiceHandler();
			String jsonStr = "";
			
			// Offline, only the cached copy from an earlier online run is available.
			if (! isOnline() ){
				try {
					jsonStr = ReadSettings(Details.this, ordre+".jsone" );
				} catch (Exception e) { e.printStackTrace(); }
				
			} else{
			 	try{	
		    	       jsonStr = sh.makeServiceCall(url0+ordre+".json", 1);
		    	       // The raw reply is cached before parsing, so the cache may hold text that
		    	       // will not parse.
		    	       WriteSettings( jsonStr, ordre+".jsone"); //ecrire
				}catch(Exception e){
					// If the fetch or the cache write throws, the cached copy is read instead.
					try {  jsonStr = ReadSettings(Details.this, ordre+".jsone" ); //lire
					} catch (Exception e1) {e1.printStackTrace();}
				}
			}
			
			// ReadSettings never returns null, so this fails only when makeServiceCall returns
			// null. An empty string passes here and makes JSONObject throw, leaving liste empty.
			if (jsonStr != null) {
	        try {
	        	JSONObject jsonObj = new JSONObject(jsonStr);     
	        	arrayliens = jsonObj.getJSONArray(L_LIEN);
	            for (int i = 0; i < arrayliens.length(); i++) {
	            	JSONObject j = arrayliens.getJSONObject(i);

	            	// id et desc doivent être présents, même s'ils ne sont pas utilisés
	            	j.getString(L_ID);
	            	// Replaces the literal characters "u0092" (there is no backslash) with an
	            	// apostrophe.
	            	String titre = j.getString(L_TITRE).replace("u0092","\'") ;
	            	j.getString(L_DESC);

	            	String lien =j.getString(L_URL);
	            	String selection =j.getString(L_TYPE);
	            	// App receives type, title and url in that order.
	            	App app = new App(selection, titre , lien);
					liste.add(app);
					}
	             
	        } catch (JSONException e) {
	            e.printStackTrace();  
	        }
	        
	    } else { Log.e("ServiceHandler", "Couldn't get any data from the url");
	    
	    } 
			 
		}
		
	    /**
	     * Parses a different layout: an "apps" array whose entries carry "n", "t" and "lien", each
	     * appended to liste.
	     */
	    public void getApp(String chaine) {
			JSONArray arrayListe = null ;   
	        try {
	        	JSONObject jsonObj = new JSONObject(chaine);     
	            
	        	arrayListe = jsonObj.getJSONArray("apps");
	            for (int i = 0; i < arrayListe.length(); i++) {
	            	JSONObject j = arrayListe.getJSONObject(i);

	            	String n =""+j.getString("n");
	            	String t =""+j.getString("t");
	            	String lien =""+j.getString("lien");
	            	
	            	App app = new App(n , t, lien);
					liste.add(app);
					}
			} catch (JSONException e) {
	            e.printStackTrace();  
	        }
	    }
	    
	    private class BackgroundProcessor extends  AsyncTask<Void, Void, String> {
	    	
		    String r ="" ;

				@Override
				protected String doInBackground(Void... params) {
				    StringBuilder b = new StringBuilder();
							
						// The useful result is the side effect on liste; the returned string is
						// always empty and onPostExecute ignores it.
						getLienPosition(num );
					  
					return b.toString();
				}
				
			@Override
			protected void onPreExecute() {
				// The dialog is created here and dismissed in onPostExecute, or in onDestroy if the
				// screen closes first.
				progressBar = new ProgressDialog(Details.this);
				// Back dismisses the spinner, but the task keeps running and onPostExecute still
				// fills the list.
				progressBar.setCancelable(true);
				progressBar.setMessage(getString(R.string.info5));
				progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressBar.show();
		
			}
			
		
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				
				// Built from whatever liste holds, so a failed load shows an empty list.
				MessageAdapterDetails messageAdapter = new MessageAdapterDetails(Details.this, "", liste, 60, racine, sdcardExistante,mInterstitialAd) ;
				maListViewPerso.setAdapter(messageAdapter);
				
				title = (TextView)findViewById(R.id.titreDetail) ;
				title.setText(nameGroup) ;
				
				progressBar.dismiss();
			}
		}  
	    
		
}
