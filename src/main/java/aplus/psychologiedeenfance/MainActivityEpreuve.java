/*
 * Builds the epreuve screen: a list of parts, each followed by its sub-parts, loaded in the
 * background either from the network or, when offline, from files cached in app storage. onCreate
 * sets connecte and starts GetPartie. Its doInBackground fills the shared sparse arrays and
 * parallel arrays row by row, and its onPostExecute hands them to MyExpandableListAdapter together
 * with connecte and the interstitial ad. Each download is decoded and then written to a private
 * file named after the request, so a later offline start can read it back through ReadSettings.
 * Before any row is written, ensureGroupCapacity grows the arrays.
 */
package aplus.psychologiedeenfance;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivityEpreuve extends CustomWindow implements View.OnClickListener  {
    /**
     * Created in GetPartie.onPreExecute and dismissed in onPostExecute or onDestroy; it stays null
     * until the first load starts.
     */
    private ProgressDialog pDialog;
    JSONArray parties = null;
    /**
     * Keys read from the JSON: the top object holds a "partie" array, and each entry in it
     * supplies "id", "nom" and "nbr".
     */
    private static final String TAG_ID = "id";
    private static final String TAG_NBR = "nbr";
    private static final String TAG_PARTIE = "partie";
    private static final String TAG_EMPLOYES = "employes";
    private static final String TAG_NOM = "nom";
    private static final String TAG_PRENOM = "prenom";
    private static final String TAG_EMAIL = "mail";
    private static final String TAG_PERSONNEL = "personnel";
    private static final String TAG_PROFESSIONNEL = "professionnel";
    private static final String TAG_PHONE = "telephone";
    private static final String TAG_ADDRESS = "adresse";
    DevoirsBD db;
    MessagesBD dbm;
    /**
     * Cache file for the top-level list of parts; each part's sub-list is cached in a separate
     * file named with the part's id plus ".json".
     */
    String fileUrl = numApp + ".jsonn";
    /**
     * Set in onCreate from isOnline. When true, GetPartie downloads first and falls back to the
     * cache. When false, GetPartie reads only the cached files and shows the offline notice at the
     * end.
     */
    public boolean connecte = true;
    public Context contextMain = null;
    ArrayList<HashMap<String, String>> partieList;
    private static final String P_ID = "id";
    private static final String P_NBR = "nbr";
    private static final String P_NOM = "nom";
    private static final String P_PARTIE = "partie";

    InterstitialAd mInterstitialAd;
    /**
     * Five sparse arrays keyed by the same row index. groups holds the visible label, while types,
     * liens and descs each get a Group labelled with the row number itself. In this class only
     * createData fills nivs.
     */
    SparseArray<Group> groups = new SparseArray<Group>();
    SparseArray<Group> types = new SparseArray<Group>();
    SparseArray<Group> liens = new SparseArray<Group>();
    SparseArray<Group> descs = new SparseArray<Group>();
    SparseArray<Group> nivs = new SparseArray<Group>();
    /**
     * Parallel per-row arrays that share the row index of the sparse arrays: id, raw name, index
     * of the owning part, head flag, ad flag and ad link. All six have length maxGroup, which
     * ensureGroupCapacity raises.
     */
    int maxGroup = 200;
    int[] idGroup = new int[maxGroup];
    String[] nameGroup = new String[maxGroup];
    int[] sousGroup = new int[maxGroup];
    boolean[] isheadGroup = new boolean[maxGroup];
    boolean[] ispubGroup = new boolean[maxGroup];
    String[] lienPub = new String[maxGroup];
    JSONArray employes = null;
    ArrayList<HashMap<String, String>> employesList = new ArrayList<HashMap<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_epreuve);
        contextMain = this;
        title = (TextView) findViewById(R.id.title);
        title.setText(nameApp);
        ButtonCours.setVisibility(View.GONE);
        ButtonMesQuiz.setVisibility(View.VISIBLE);
        ButtonQuiz.setVisibility(View.VISIBLE);
        ButtonHome.setVisibility(View.VISIBLE);
        // The saved-devoirs button stays visible only when getEtatMesDevoirs returns "1", compared
        // without regard to case.
        if (!getEtatMesDevoirs().equalsIgnoreCase("1")) {
            ButtonMesQuiz.setVisibility(View.GONE);
            
        }
        // Both branches start the same task; the only difference is the connecte value that the
        // task reads.
        if (isOnline()) {
            connecte = true;
            new GetPartie().execute();
        } else {
            connecte = false;
            new GetPartie().execute();
        }


        AdView mAdView2 = (AdView) findViewById(R.id.adView);
        AdRequest adRequest2 = new AdRequest.Builder().build();
        mAdView2.loadAd(adRequest2);
        // The interstitial is loaded here but not shown; it is passed to the list adapter in
        // onPostExecute. Its close callback does nothing.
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
    protected void onDestroy() {
        // A load still running must not leave its dialog on a closed screen.
        if (pDialog != null) pDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Grows all six parallel arrays together so that row index becomes writable; an index already
     * below maxGroup returns at once. The new size is the larger of double the old size and index
     * + 1. For example, with maxGroup at 200, index 200 gives 400, so all the arrays keep one
     * shared length. The sparse arrays grow on their own and need no such step.
     */
    private void ensureGroupCapacity(int index) {
        if (index < maxGroup) {
            return;
        }
        int size = Math.max(maxGroup * 2, index + 1);
        idGroup = Arrays.copyOf(idGroup, size);
        nameGroup = Arrays.copyOf(nameGroup, size);
        sousGroup = Arrays.copyOf(sousGroup, size);
        isheadGroup = Arrays.copyOf(isheadGroup, size);
        ispubGroup = Arrays.copyOf(ispubGroup, size);
        lienPub = Arrays.copyOf(lienPub, size);
        maxGroup = size;
    }

    /**
     * Loads the whole list off the main thread. pos is the index of the part being read and
     * belongs to the task, so each run starts from the first part. The row counter i is kept
     * separately because sub-parts take rows too.
     */
    private class GetPartie extends AsyncTask<Void, Void, Void> {
        int pos = 0;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
            // dismisses it.
            pDialog = new ProgressDialog(MainActivityEpreuve.this);
            pDialog.setMessage("Chargement...");
            pDialog.setCancelable(false);
            pDialog.show();
        }
        @Override
        protected Void doInBackground(Void... arg0) {
            ServiceHandler sh = new ServiceHandler();
            String jsonStr = "";
            // Offline, only the cache is read. Online, the data is fetched, decoded and stored,
            // and any exception on that path falls back to the cached copy.
            if (!connecte) {
                try {
                    jsonStr = ReadSettings(contextMain, fileUrl);
                    
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    jsonStr = sh.makeServiceCall(url, 1);
                    // Decoding happens before caching, so the files hold decoded text and the
                    // offline reads use it without decoding again.
                    jsonStr = decode(jsonStr);
                    WriteSettings(jsonStr, fileUrl);
                } catch (Exception e) {
                    try {
                        jsonStr = ReadSettings(contextMain, fileUrl);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
            // ReadSettings turns a missing file into an empty string. org.json rejects an empty
            // string with a JSONException, which the handler below catches, so the list then stays
            // empty.
            if (jsonStr != null) {
                try {
                    int i=0;
                    int j=0;
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // Getting JSON Array node
                    parties = jsonObj.getJSONArray(TAG_PARTIE);
                    // looping through all parts; i counts every row, pos the parts
                    while (pos < parties.length()) {
                        JSONObject c = parties.getJSONObject(pos);
                        String id = c.getString(TAG_ID);
                        String nom = c.getString(TAG_NOM);
                        Log.d("KKKKK- ", "> " + nom);
                        nom = decode2(nom);
                        // nbr is read but not kept. getString still throws a JSONException if the
                        // key is missing, and that ends the loop over the remaining parts.
                        c.getString(TAG_NBR);
                        Log.d("LLLLLL- ", "> " + nom);
                        // Rows interleave heads with their sub-parts. With two parts, where the
                        // first has two sub-parts and the second has one, the rows are: 0 head
                        // (owner 0), 1 and 2 sub (owner 0), 3 head (owner 1), 4 sub (owner 1).
                        Group group = new Group(nom);
                        Group group1 = new Group(i+"");
                        Group group2 = new Group(i+"");
                        Group group3 = new Group(i+"");
                        groups.append(i, group);
                        types.append(i, group1);
                        liens.append(i, group2);
                        descs.append(i, group3);
                        ensureGroupCapacity(i);
                        // The id must be integer text, since parseInt accepts nothing else.
                        idGroup[i] = Integer.parseInt(id);
                        nameGroup[i] = nom;
                        // A head row stores its own part index as owner, the same value its
                        // sub-parts store.
                        sousGroup[i] = pos;
                        isheadGroup[i] = true;
                        ispubGroup[i] = false;
                        i++;
                        String jsonStr2 = "";
                        // Each part's sub-list follows the same cache-or-download rule as the top
                        // list and is cached under the part's id.
                        if (!connecte) {
                            try {
                                jsonStr2 = ReadSettings(contextMain, id + ".json");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                jsonStr2 = sh.makeServiceCall(url1 + id + ".json", 1);
                                jsonStr2 = decode(jsonStr2);
                                WriteSettings(jsonStr2, id + ".json");
                            } catch (Exception e) {
                                try {
                                    jsonStr2 = ReadSettings(contextMain, id + ".json");
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                        if (jsonStr2 != null) {
                            try {
                                JSONObject jsonObj2 = new JSONObject(jsonStr2);
                                // Getting JSON Array node
                                JSONArray parties2 = jsonObj2.getJSONArray(TAG_PARTIE);
                                // looping through the sub-parts of this part
                                for (j = 0; j < parties2.length(); j++) {
                                    JSONObject c2 = parties2.getJSONObject(j);
                                    String id2 = c2.getString(TAG_ID);
                                    String nom2 = c2.getString(TAG_NOM);
                                    nom2 = decode2(nom2);
                                    c2.getString(TAG_NBR);
                                    Group group4 = new Group(nom2);
                                    // Capacity is checked again for each sub-part, since a single
                                    // part can push i past the current capacity.
                                    ensureGroupCapacity(i);
                                    ispubGroup[i] = false;
                                    // an ad entry is written as "link@@name"
                                    if (nom2.length()>3 && nom2.substring(0, 4).equalsIgnoreCase("http")) {
                                        // If the value has no "@@", the whole value becomes the
                                        // link and the shown name is empty. Either way, nameGroup
                                        // keeps the full raw value.
                                        String[] urlPub = nom2.split("@@");
                                        String lien = urlPub[0];
                                        String nomPub = "";
                                        if (urlPub.length > 1)
                                            nomPub = urlPub[1];
                                        group4 = new Group(nomPub);
                                        ispubGroup[i] = true;
                                        lienPub[i] = lien;
                                    }
                                    Group group5 = new Group(i+"");
                                    Group group6 = new Group(i+"");
                                    Group group7 = new Group(i+"");
                                    groups.append(i, group4);
                                    types.append(i, group5);
                                    liens.append(i, group6);
                                    descs.append(i, group7);
                                    idGroup[i] = Integer.parseInt(id2);
                                    nameGroup[i] = nom2;
                                    sousGroup[i] = pos;
                                    isheadGroup[i] = false;
                                    i++;
                                }
                            } catch (final JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Log.e("ServiceHandler", "Couldn't get any data from the url");
                        }
                        // pos advances only here, after the part and all its sub-parts have been
                        // written.
                        pos++;
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("ServiceHandler", "Couldn't get any data from the url");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (pDialog.isShowing())
                pDialog.dismiss();
            ExpandableListView listView = (ExpandableListView) findViewById(R.id.listView);
            // The adapter gets the arrays as they stand after any growth, plus connecte and the
            // interstitial; on this path nivs is passed empty.
            listView.setAdapter(new MyExpandableListAdapter(MainActivityEpreuve.this, groups, types, liens, descs, nivs, idGroup, nameGroup, sousGroup, isheadGroup, ispubGroup, lienPub, connecte, MODE_PRIVATE, mInterstitialAd));
            // The notice appears only when connecte was false from the start; an online run that
            // fell back to the cache shows no notice.
            if (!connecte) {
                afficheMessage(getString(R.string.info1));
            }
        }
    }

    @Override
    public String ReadSettings(Context context, String file) {
        FileInputStream fIn = null;
        InputStreamReader isr = null;
        char[] inputBuffer = new char[12550];
        String data = null;
        try {
            fIn = context.openFileInput(file);
            isr = new InputStreamReader(fIn);
            StringBuilder sb = new StringBuilder();
            for (int n; (n = isr.read(inputBuffer)) > 0; ) { sb.append(inputBuffer, 0, n); }
            isr.close();
            data = sb.toString();
        } catch (Exception e) {
        }
        return data == null ? "" : data;
    }


    /**
     * Calls onUpgrade on a new DevoirsBD, then inserts two fixed Devoir records whose files are
     * 1002 and 1003.
     */
    public void testerDevoir2() {
        db = new DevoirsBD(MainActivityEpreuve.this);
        db.onUpgrade();
        Devoir devoir0 = new Devoir("1002", "ici c est un texte de description qui ne demande pas de reponse", "Reproduction sexu\ufffde et type de reproduction2", "Sciences de la vie et de la terre", "Terminale", "sciences","00:15:00",20,15,20F,4F,0);
        Devoir devoir = new Devoir("1003", "ici c est un texte de description qui ne demande pas de reponse et qui provient du prof", "", "Sciences de la vie et de la terre", "Terminale", "sciences","00:15:00",20,15,20F,4F,0);
        
        db.insertDevoir(devoir0);
        db.insertDevoir(devoir);
    }

    /**
     * Writes Text to a private app file, replacing any earlier content since MODE_PRIVATE does not
     * append. Write errors are swallowed inside, so GetPartie never sees them.
     */
    public void WriteSettings(String Text, String file) {
        FileOutputStream fOut = null;
        OutputStreamWriter osw = null;
        try {
            fOut = openFileOutput(file, MODE_PRIVATE);
            osw = new OutputStreamWriter(fOut);
            osw.write(Text);
            osw.flush();
        } catch (Exception e) {
            
        } finally {
            try {
                osw.close();
                fOut.close();
            } catch (IOException ignored) {
            }
        }

    }


    /**
     * getActiveNetworkInfo returns null when no network is active, so that case counts as offline;
     * a connection still being set up counts as online.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Shows an alert titled with the app name; OK only closes it.
     */
    public void afficheMessage(String message) {
        final EditText editText = new EditText(MainActivityEpreuve.this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setTitle(nameApp)
                .setIcon(R.drawable.ic_launcher)
                .setMessage(message)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .show();
    }


    /**
     * Fills the five sparse arrays under keys 0 to 4 with placeholder groups of five children
     * each; the nivs groups get no children.
     */
    public void createData() {
        for (int j = 0; j < 5; j++) {
            Group group = new Group("Testerr sdsv wefwe wewewe d dsj diks ksdj sdjdf dd sdsdd sdfd dkf sdfksdjfd kdsjd dskdjsd" + j);
            Group group1 = new Group("web" + j);
            Group group2 = new Group("lien" + j);
            Group group3 = new Group("desc" + j);
            Group group4 = new Group("niv" + j);
            for (int i = 0; i < 5; i++) {
                group.children.add("SubItemiciwefwfwewefwefwefwwfewfwefewfwewwewew" + i);
                group1.children.add("web" + i);
                group2.children.add("lien" + i);
                group3.children.add("desc" + i);
            }
            groups.append(j, group);
            types.append(j, group1);
            liens.append(j, group2);
            descs.append(j, group3);
            nivs.append(j, group4);
        }


    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
    }


}
