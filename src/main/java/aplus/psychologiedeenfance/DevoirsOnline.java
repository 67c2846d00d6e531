/*
 * Shows the list of quiz groups fetched from urlQuiz, and opens DevoirsOnlineI for the group the
 * user taps, passing its num and titre as numFeuille and entete. onCreate shows a loading layout
 * and, when online, starts ChargementPage. Its doInBackground stores the response in the shared
 * jsonStr field, and its onPostExecute parses that same string twice: once for the info paging
 * array and once for the classes list. When offline, a retry button starts this activity again
 * with the same numFeuille. The prec and suiv values set while parsing are what the Button1 and
 * Button2 branches of onClick send as the next numFeuille.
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
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DevoirsOnline extends CustomWindow implements View.OnClickListener {
    // Hashmap for ListView
    ArrayList<HashMap<String, String>> listItem;
    Button Button1, Button2;
    private ListView maListViewPerso;
    TextView entete_e, pagei_e;
    /**
     * Written on the background thread by doInBackground and read by onPostExecute, which
     * AsyncTask runs only after doInBackground returns, so the UI thread sees the finished value.
     */
    String jsonStr;

    JSONArray info = null;
    JSONArray classes = null;
    ServiceHandler sh = new ServiceHandler();
    /**
     * Defaults to "index" and is replaced whenever the intent carries extras; if the numFeuille
     * key is absent from those extras, getString gives null.
     */
    String numFeuille="index";
    String entete="",type="";
    /**
     * Example: page 3 gives prec 2 and suiv 4; if parsing fails before the info loop, all four
     * keep 0.
     */
    int prec=0,suiv=0,page=0,total=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The header text comes from resources here, before any layout exists; onPostExecute later
        // puts it in the entete view.
        entete=getString(R.string.info6);
        setContentView(R.layout.chargement);
        menuOptions = R.menu.quitter;
        title=(TextView) findViewById(R.id.title);
        title.setText(nameApp);
        ButtonCours.setVisibility(View.VISIBLE);
        ButtonMesQuiz.setVisibility(View.VISIBLE);
        ButtonQuiz.setVisibility(View.GONE);
        ButtonHome.setVisibility(View.VISIBLE);

            // The saved-quizzes button stays visible only when getEtatMesDevoirs() returns "1",
            // compared without regard to case.
            if (!getEtatMesDevoirs().equalsIgnoreCase("1")){
                ButtonMesQuiz.setVisibility(View.GONE);
            }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            numFeuille = extras.getString("numFeuille");// feuille a charger
        }

        // The fetch runs only when isOnline(this) reports a connection; otherwise the offline
        // layout replaces the loading one.
        if (isOnline(this)) {
            new ChargementPage().execute();
        }
        else{
            setContentView(R.layout.info_connexion);
            Button button=(Button)findViewById(R.id.actualiser);
            button.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    // Retry starts a fresh instance with the same numFeuille rather than fetching
                    // again in place; this instance is not finished, so it stays on the back
                    // stack.
                    Intent Ac=new Intent(DevoirsOnline.this,DevoirsOnline.class);
                    Ac.putExtra("numFeuille",numFeuille);
                    startActivity(Ac);
                }
            });
        }
    }
    /**
     * Paging: each button starts a new instance of this activity with the neighbouring page number
     * as numFeuille; for example, page 3 sends "2" or "4".
     */
    public void onClick(View src) {
        if(src==Button1){
            Intent Ac=new Intent(DevoirsOnline.this,DevoirsOnline.class);
            Ac.putExtra("numFeuille",String.valueOf(prec));
            startActivity(Ac);
        }else if(src==Button2){
            Intent Ac=new Intent(DevoirsOnline.this,DevoirsOnline.class);
            Ac.putExtra("numFeuille",String.valueOf(suiv));
            startActivity(Ac);
        }
    }
    /**
     * Returns true when an active network exists and is connected or connecting; a null active
     * network, as with no connection at all, gives false.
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
    private class ChargementPage extends AsyncTask<Integer,Void,Object>{

        @Override
        protected Object doInBackground(Integer... arg0) {
            // Making a request to url and getting response
            jsonStr = sh.makeServiceCall(urlQuiz, 1);

            // The response travels through jsonStr, so the result passed to onPostExecute is
            // always null.
            return null;
        }
        /**
         * Runs on the UI thread after the fetch. A null or malformed jsonStr makes JSONObject
         * throw, which is caught, so the screen still builds with the defaults.
         */
        protected void onPostExecute(Object result) {
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);

                // Getting JSON Array node
                info = jsonObj.getJSONArray("info");

                // Each info entry overwrites type, page and total, so only the last entry's values
                // remain.
                for (int i = 0; i < info.length(); i++) {
                    JSONObject c = info.getJSONObject(i);
                    type = c.getString("type");
                    // parseInt of a non-numeric "page" or "total" throws NumberFormatException,
                    // which the catch below takes like a parse error.
                    page=Integer.parseInt(c.getString("page"));
                    total=Integer.parseInt(c.getString("total"));
                    // Example: page 5 gives prec 4 and suiv 6; suiv is not capped by total here.
                    prec=page-1;suiv=page+1;
                }

            }catch(Exception e){e.printStackTrace();}
            // The result layout is set even when parsing failed, so the screen always leaves the
            // loading state.
            setContentView(R.layout.mes_devoirs_online_0i);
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
            pagei_e=(TextView)findViewById(R.id.pagei);
            // The page indicator is cleared; page and total are parsed but not shown on this
            // screen.
            pagei_e.setText("");

            // A fresh list each time, so rows never carry over from an earlier parse.
            listItem = new ArrayList<HashMap<String, String>>();

            try {
                // jsonStr is parsed again here, so a failure in the first try does not prevent
                // this one; rows added before an exception in the loop stay in the list.
                JSONObject jsonObj = new JSONObject(jsonStr);

                // Getting JSON Array node
                classes = jsonObj.getJSONArray("classes");

                for (int i = 0; i < classes.length(); i++) {
                    JSONObject c = classes.getJSONObject(i);
                    final HashMap<String, String> map = new HashMap<String, String>();

                    map.put("num", c.getString("num"));
                    map.put("titre",decode(c.getString("titre")));
                    map.put("niveau",decode(c.getString("niveau")));
                    map.put("desc", decode(c.getString("desc")));
                    map.put("numlast",c.getString("numlast"));
                    // Every row uses the same bundled icon, stored as its resource id in string
                    // form so SimpleAdapter can set it on the image view.
                    map.put("img", String.valueOf(R.drawable.iquiz));
                    listItem.add(map);
                }
            }catch(Exception e){e.printStackTrace();}
            // With no rows, for example a null response or an empty classes array, the user is
            // sent to MainActivityEpreuve and this activity finishes.
            if(listItem.size()==0){

                Toast.makeText(DevoirsOnline.this, getString(R.string.info4), Toast.LENGTH_LONG).show();
                Intent Ac=new Intent(DevoirsOnline.this, MainActivityEpreuve.class);
                startActivity(Ac);
                finish();
            }
            // Keys and view ids pair by position: img to img, titre to niveau, niveau to titre,
            // desc to desc.
            SimpleAdapter mSchedule = new SimpleAdapter(DevoirsOnline.this, listItem, R.layout.affichageitem_online_0, new String[] {"img","titre","niveau","desc"}
                    , new int[] {R.id.img,R.id.niveau,R.id.titre,R.id.desc});
            maListViewPerso.setAdapter(mSchedule);
            maListViewPerso.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                    //on recupere la HashMap contenant les infos de notre item (titre, description, img)
                    HashMap<String, String> map = (HashMap<String, String>) maListViewPerso.getItemAtPosition(position);

                    // A tap opens that group's quiz list, passing num as the page to load and
                    // titre as its header.
                    Intent Ac=new Intent(DevoirsOnline.this, DevoirsOnlineI.class);
                    Ac.putExtra("numFeuille",map.get("num"));
                    Ac.putExtra("entete",map.get("titre"));

                    startActivity(Ac);
                }
            });
        }	

    }
    /**
     * Only the quitter item is handled, by finishing the activity; any other item returns false so
     * default handling proceeds.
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
