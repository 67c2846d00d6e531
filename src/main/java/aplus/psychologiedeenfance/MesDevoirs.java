/*
 * Shows the saved devoirs from DevoirsBD as a list. Each row gives the title, the level, the score
 * as student over total, and a state text. Tapping a row opens Tchat with that row's file in the
 * "iddev" extra. From the options menu, after a confirmation, the user can call onUpgrade on both
 * databases and reopen this screen, or close it.
 */
package aplus.psychologiedeenfance;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MesDevoirs extends CustomWindow {
    // Objet base de données
    MessagesBD dbm;
    DevoirsBD db;
    private ListView maListViewPerso;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mes_devoirs);
        menuOptions = R.menu.mes_devoirs;
        maListViewPerso = (ListView)findViewById(R.id.listviewperso);
        title = (TextView)findViewById(R.id.title);
        title.setText(nameApp);
        ButtonCours.setVisibility(View.VISIBLE);
        ButtonHome.setVisibility(View.VISIBLE);
        ButtonMesQuiz.setVisibility(View.GONE);
        ButtonQuiz.setVisibility(View.VISIBLE);
        ArrayList<HashMap<String, String>> listItem = new ArrayList<>();
        dbm = new MessagesBD(this);
        db = new DevoirsBD(this);
        List<Devoir> devoirs = db.getAllDevoir2();
        // When no list comes back, a notice is shown, the epreuve screen is opened and this one
        // is finished.
        if (devoirs != null) {
            for (Devoir devoir : devoirs) {
                // Null entries inside the list are skipped rather than shown as blank rows.
                if (devoir != null) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("iddevoir", devoir.getFile());
                    map.put("titre", devoir.getTitre());
                    map.put("niveau", devoir.getNiveau());
                    map.put("score", devoir.getScoreEleve() + " / " + devoir.getScoreTotal());
                    // Only etat 1 maps to info7; every other value shows info8.
                    if ( devoir.getEtat() == 1 ) {
                        map.put("etat", getString(R.string.info7));
                    } else {
                        map.put("etat", getString(R.string.info8));
                    }
                    // The image is stored as its resource id in text form; when SimpleAdapter
                    // binds a numeric string to an ImageView, it uses that string as the resource
                    // id.
                    map.put("img", String.valueOf(R.drawable.imesquiz));
                    listItem.add(map);
                }
            }
        }
        else {
            Toast.makeText(MesDevoirs.this,getString(R.string.info2),  Toast.LENGTH_LONG).show();
            Intent intent = new Intent(MesDevoirs.this,MainActivityEpreuve.class);
            startActivity(intent);
            finish();
        }

        
        // In the null case this still runs after finish(), binding an empty list.
        SimpleAdapter maListItemArrayAdapter = new SimpleAdapter(this.getBaseContext(), listItem, R.layout.affichageitem,
                new String[] {"img", "titre", "niveau", "score", "etat" }, new int[] {R.id.img, R.id.titre, R.id.niveau, R.id.score, R.id.etat});
        maListViewPerso.setAdapter(maListItemArrayAdapter);
        maListViewPerso.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // on récupère l'item cliqué
                HashMap<String, String> map = (HashMap<String, String>) maListViewPerso.getItemAtPosition(position);
                // The clicked item is the same map built above, so iddevoir holds the devoir's
                // file value.
                Intent intent = new Intent(MesDevoirs.this, Tchat.class);
                intent.putExtra("iddev", map.get("iddevoir"));
                startActivity(intent);
            }
        });
        AdView mAdView2 = (AdView) findViewById(R.id.adView);
        AdRequest adRequest2 = new AdRequest.Builder().build();
        mAdView2.loadAd(adRequest2);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.menu_tchat2: {
                // Yes calls onUpgrade on both databases and starts a new MesDevoirs so the list is
                // rebuilt; no only closes the dialog. The dialog does not block, so the return
                // below happens before any choice is made.
                AlertDialog.Builder builder = new AlertDialog.Builder(MesDevoirs.this);
                builder.setIcon(R.drawable.ic_launcher);
                builder.setMessage(getString(R.string.info3));
                builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dbm.onUpgrade();
                        db.onUpgrade();
                        Intent intent = new Intent(MesDevoirs.this, MesDevoirs.class);
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
                return false;
            }
            // option is consumed with no action, and unknown ids return false.
            case R.id.option:
                return true;
            case R.id.quitter:
                finish();
                return true;
            default:
                return false;
        }
    }

}
