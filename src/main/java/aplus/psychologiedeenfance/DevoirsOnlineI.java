/*
 * Lists the quizzes on one group page fetched from urlQuizI + "json/class/<numFeuille>.json",
 * showing only those not already stored in the local DevoirsBD. onCreate reads numFeuille and
 * entete from the intent and, when online, runs ChargementPage. ChargementPage fills the shared
 * jsonStr, parses the paging data and the rows, and moves on to the next page or to MesDevoirs
 * when nothing new is left. A tap builds a Devoir and hands it to ChargementClass. ChargementClass
 * saves the quiz JSON to a private file through saveJson, WriteSettings and ReadSettings, inserts
 * the quiz into the database and opens Tchat with its file id.
 */
package aplus.psychologiedeenfance;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DevoirsOnlineI extends CustomWindow implements View.OnClickListener {
    Button Button1, Button2;
    /**
     * Opened in onCreate before ChargementPage starts, and queried once per row in onPostExecute
     * to drop quizzes already saved.
     */
    DevoirsBD dbd;
    private ListView maListViewPerso;
    TextView entete_e, pagei_e;
    String jsonStr;

    JSONArray info = null;
    JSONArray classes = null;
    ServiceHandler sh = new ServiceHandler();
    /**
     * Empty until set from the intent; it is concatenated into the page URL, so a missing extra
     * makes it null and the path then ends in "null.json".
     */
    String numFeuille="";
    String entete="",type="";
    /**
     * Filled from the info array; suiv 0 means there is no further page.
     */
    int prec=0,suiv=0,page=0,total=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.chargement);
        menuOptions = R.menu.quitter;
        title=(TextView) findViewById(R.id.title);
        title.setText(nameApp);
        ButtonCours.setVisibility(View.VISIBLE);
        ButtonMesQuiz.setVisibility(View.VISIBLE);
        ButtonQuiz.setVisibility(View.GONE);
        ButtonHome.setVisibility(View.VISIBLE);

            if (!getEtatMesDevoirs().equalsIgnoreCase("1")){
                ButtonMesQuiz.setVisibility(View.GONE);
            }

        dbd=new DevoirsBD(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            numFeuille = extras.getString("numFeuille");// feuille a charger
            // entete is shown as the list header and is passed along on every restart, so it
            // survives paging and retries.
            entete= extras.getString("entete");
        }
        // The page is fetched only when online; otherwise a retry button starts this activity
        // again with the same page and header.
        if (isOnline(this)) {
            new ChargementPage().execute();
        }
        else{
            setContentView(R.layout.info_connexion);
            Button button=(Button)findViewById(R.id.actualiser);
            button.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    Intent Ac=new Intent(DevoirsOnlineI.this,DevoirsOnlineI.class);
                    Ac.putExtra("numFeuille",numFeuille);
                    Ac.putExtra("entete",entete);
                    startActivity(Ac);
                }
            });
        }
    }
    /**
     * Button1 is the bprec view wired up in onPostExecute and returns to the group list in
     * DevoirsOnline; Button2 opens page suiv with the same header.
     */
    public void onClick(View src) {

        if(src==Button1){
            Intent Ac=new Intent(DevoirsOnlineI.this,DevoirsOnline.class);
            startActivity(Ac);
        }else if(src==Button2){
            Intent Ac=new Intent(DevoirsOnlineI.this,DevoirsOnlineI.class);
            Ac.putExtra("numFeuille",String.valueOf(suiv));
            Ac.putExtra("entete",entete);

            startActivity(Ac);
        }
    }
    /**
     * Returns true when an active network exists and is connected or connecting; a null active
     * network gives false.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }
    /**
     * Background save of one quiz chosen from the list; it keeps the Devoir it was built with and
     * uses that Devoir's file id both for the download and for the Tchat extra.
     */
    private class ChargementClass extends AsyncTask<Integer,Void,Object>{
        private Devoir dv=null;
        public ChargementClass(Devoir dv){
            this.dv=dv;
        }
        protected Object doInBackground(Integer... param) {
            // A separate DevoirsBD instance is created on this thread rather than using the
            // activity's dbd.
            DevoirsBD db=new DevoirsBD(DevoirsOnlineI.this);
            // Inserts the quiz into the local database once its JSON is saved, so a failed
            // download stores nothing and gives null.
            if (!saveJson(this.dv.getFile())) return null;
            db.insertDevoir(this.dv);

            return dv;
        }
        protected void onPostExecute(Object result) {
            // Without the quiz JSON the page is opened again, so the quiz can be tapped anew.
            if (result == null) { startActivity(getIntent()); finish(); return; }
            // The saved quiz opens in Tchat, identified by its file id under iddev, and this list
            // is finished so it leaves the back stack.
            Intent int2=new Intent(DevoirsOnlineI.this,Tchat.class);
            int2.putExtra("iddev",dv.getFile());
            startActivity(int2);
            finish();
        }
    }
    /**
     * Example: numQuiz "12" fetches urlQuizI + "json/exos/12.json" and writes the file "12.json".
     */
    public boolean saveJson(String numQuiz){
        // Runs on the background thread. Only a JSON response is written under "<numQuiz>.json";
        // null, an error body or a failed write gives false.
        String jsonStr = sh.makeServiceCall(urlQuizI + "json/exos/"+numQuiz+".json", 1);
        // Parsing only checks that the body is a JSON object; the parsed object is discarded and
        // the raw string is what gets written.
        try { new JSONObject(jsonStr); } catch (Exception e) { return false; }
        WriteSettings(this,jsonStr,numQuiz+".json");
        // Reading the file back and comparing confirms the write, since WriteSettings swallows its
        // own errors.
        return jsonStr.equals(ReadSettings(this,numQuiz+".json"));

    }
    /**
     * Loads one group page; the fetched string stays in jsonStr for the two parse passes in
     * onPostExecute.
     */
    private class ChargementPage extends AsyncTask<Integer,Void,Object>{

        @Override
        protected Object doInBackground(Integer... arg0) {
            // Making a request to url and getting response
            jsonStr = sh.makeServiceCall(urlQuizI + "json/class/" + numFeuille+".json", 1);

            // The result is always null; onPostExecute reads jsonStr instead.
            return null;
        }
        protected void onPostExecute(Object result) {
            // A page that gave no answer (null) or no JSON leaves the list empty.
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);

                // Getting JSON Array node
                info = jsonObj.getJSONArray("info");

                // Only the last info entry's values remain after the loop.
                for (int i = 0; i < info.length(); i++) {
                    JSONObject c = info.getJSONObject(i);
                    type = c.getString("type");
                    page=Integer.parseInt(c.getString("page"));
                    total=Integer.parseInt(c.getString("total"));
                    // With a single info entry, suiv is page+1, or 0 on the last page. It also
                    // stays 0 when no info entry was read.
                    prec=page-1;suiv=page<total?page+1:0;
                }

            }catch(Exception e){e.printStackTrace();}
            // The layout is swapped even when parsing failed, so the screen leaves the loading
            // state.
            setContentView(R.layout.mes_devoirs_online_1p);
            // Create an ad.
            AdView adView = (AdView)findViewById(R.id.adView);
            // Request for Ads
            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            //Load adView with the ad request.
            adView.loadAd(adRequest);

            maListViewPerso = (ListView)findViewById(R.id.listviewperso);

            entete_e= (TextView)findViewById(R.id.entete);
            entete_e.setText(entete);
            Button B1=(Button)findViewById(R.id.bprec);
            // When a fixed quiz group is configured (groupDeQuiz non-empty), the back-to-groups
            // button is hidden; Home opens this page directly in that case.
            if(!groupDeQuiz.equalsIgnoreCase("")){
                B1.setVisibility(View.GONE);
            }
            pagei_e=(TextView)findViewById(R.id.pagei);
            if(page==1&&total==1)
                pagei_e.setText(" ");
            else
                pagei_e.setText(" ");
            // bprec is bound to this activity's onClick, which treats it as Button1 and opens the
            // group list.
            Button1=(Button)findViewById(R.id.bprec);
            Button1.setOnClickListener(DevoirsOnlineI.this);

            // A local list, so each page load starts empty.
            ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();

            try {
                JSONObject jsonObj = new JSONObject(jsonStr);

                // Getting JSON Array node
                classes = jsonObj.getJSONArray("classes");
                for(int i = 0; i < classes.length(); i++) {
                    JSONObject c = classes.getJSONObject(i);
                    final HashMap<String, String> map = new HashMap<String, String>();
                    // One database lookup per row, keyed by the quiz num, which also serves as its
                    // file id.
                    Devoir tmp=dbd.showOneWithFile(c.getString("num"));
                    // only quizzes not yet saved locally are listed
                    if(tmp==null){
                        map.put("num", c.getString("num"));
                        map.put("titre",decode(c.getString("titre")));
                        map.put("niveau",decode(c.getString("niveau")));
                        map.put("desc", decode(c.getString("desc")));
                        // prof and img_name are kept for the Devoir built on tap; img_name is the
                        // server's image name, not the icon that is displayed.
                        map.put("prof",c.getString("prof"));
                        map.put("img_name",c.getString("img"));

                        map.put("img", String.valueOf(R.drawable.iquiz));
                        listItem.add(map);
                    }
                }
                // nothing new on this page: go to the next page, or to the saved quizzes
                if(listItem.size()<1){
                    // Example: on page 2 of 3 with every quiz already saved, page 3 opens; on page
                    // 3 of 3, suiv is 0 and MesDevoirs opens instead. This activity is not
                    // finished in either case.
                    if(suiv!=0){
	            		 Intent int2=new Intent(DevoirsOnlineI.this,DevoirsOnlineI.class);
	               	      int2.putExtra("numFeuille",String.valueOf(suiv));
                         int2.putExtra("entete",entete);

               	      startActivity(int2);
			    		}else{
			    			Intent int2=new Intent(DevoirsOnlineI.this,MesDevoirs.class);
		               	    startActivity(int2);
			    		}
                }
            }catch(Exception e){e.printStackTrace();}

            // Keys and view ids pair by position: img to img, prof to titre, niveau to niveau,
            // desc to desc.
            SimpleAdapter mSchedule = new SimpleAdapter(DevoirsOnlineI.this, listItem, R.layout.affichageitem_online_1
                    ,new String[] {"img","prof","niveau","desc"}
                    , new int[] {R.id.img,R.id.titre,R.id.niveau,R.id.desc});
            maListViewPerso.setAdapter(mSchedule);
            maListViewPerso.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                    //on recupere la HashMap contenant les infos de notre item (titre, description, img)

                    HashMap<String, String> map = (HashMap<String, String>) maListViewPerso.getItemAtPosition(position);
                    // The loading layout covers the screen while ChargementClass downloads;
                    // ChargementClass then either restarts this page or opens Tchat.
                    setContentView(R.layout.chargement);
                    // Only num, desc, img_name and prof come from the row; the other constructor
                    // arguments are fixed values.
                    final Devoir dv = new Devoir(map.get("num"), map.get("desc"), "", map.get("img_name"), "",
                            map.get("prof"), "00:15:00", 0, 0, 0.0F, 0.0F, 0);
                    new ChargementClass(dv).execute();

                    // Runs on the UI thread right after the download starts, so the file is
                    // written whatever the download's outcome.
                    WriteSettings(DevoirsOnlineI.this,"1@@@","etatmesquiz.txt");
                }
            });
        }	

    }
    /**
     * Reads from the app's private files directory by name; saveJson uses it to check a write, and
     * the n > 0 test stops at end of stream, where read returns -1.
     */
    public String ReadSettings(Context context, String file){
        String settings="";
        // Reads the whole file, 255 chars at a time; any failure returns "".
        char[] inputBuffer = new char[255];
        try {
            FileInputStream fis = context.openFileInput(file);
            InputStreamReader isr = new InputStreamReader(fis);
            // Fill the Buffer with data from the file
            StringBuilder sb = new StringBuilder();
            for (int n; (n = isr.read(inputBuffer)) > 0; ) { sb.append(inputBuffer, 0, n); }
            isr.close();
            settings = sb.toString();
        }catch (Exception e) { }
        return settings;
    }
    /**
     * Replaces the named private file with data, since MODE_PRIVATE overwrites rather than
     * appends; every exception is swallowed, so callers learn of a failure only by reading the
     * file back, as saveJson does.
     */
    public void WriteSettings(Context context, String data,String file) {
        FileOutputStream fOut = null;
        OutputStreamWriter osw = null;
        try {
            fOut = context.openFileOutput(file,Context.MODE_PRIVATE);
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
     * Only the quitter item is handled, by finishing the activity; any other item returns false.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();
        if(id == R.id.quitter){
            finish();
            return true;
        }
        return false;
    }

}
