/*
 * Shows the list of apps for numApp. onCreate sets the title, creates a folder and starts
 * BackgroundProcessor. That task fetches the store JSON on a worker thread and parses it into
 * liste through getApp. onPostExecute then wraps liste in a MessageAdapter for the list view and
 * dismisses the spinner.
 */
package aplus.psychologiedeenfance;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMenu extends CustomWindow implements  View.OnClickListener   {

	private ListView maListViewPerso;
	//Liste permettant de personnalisé la listView
	ArrayList<HashMap<String, String>> listItem;
	//array d'elements à ajouter à la listItem
	HashMap<String, String> map;

	/**
	 * Uri.encode turns '#' into its escaped form, so a URI parser does not read it as the start of
	 * a fragment.
	 */
	String ussdCodeORANGE = Uri.encode("#") + "131*1*3" + Uri.encode("#");
	String ussdCodeMTN = "*148*1" + Uri.encode("#");
	/**
	 * Filled by getApp on the worker thread and read only in onPostExecute, which AsyncTask runs
	 * after doInBackground has returned.
	 */
	List<App> liste =new ArrayList<App>();
	ProgressDialog progressBar;
	JSONArray parties = null;
    ServiceHandler sh = new ServiceHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.mymenu);

        title = (TextView) findViewById(R.id.title);
        title.setText(nameApp);

		maListViewPerso = (ListView) findViewById(R.id.listviewperso);

		//Debut de la construction de la liste
		listItem = new ArrayList<HashMap<String, String>>();

		creeSdcardDossier("APLUS");

		BackgroundProcessor bp = new BackgroundProcessor();
		bp.execute();

	}

	
	/**
	 * Binds listItem with the "img" and "titre" keys. A click dispatches on the "ligne" value: "2"
	 * opens the share page and closes this screen, "3" opens the policy page, and "1" or "14" do
	 * nothing.
	 */
	public  void afficheList(){

		//on déclare notre objet myAdapter que l'on caste en SimpleAdapter
		SimpleAdapter mSchedule = new SimpleAdapter (this.getBaseContext(), listItem, R.layout.affichageitem_mymenu,
				new String[] {"img", "titre"}, new int[] {R.id.img, R.id.titre});
		//on lie notre arrayliste à la listview
		maListViewPerso.setAdapter(mSchedule);

		//LISTENER SUR UN CLIC
		maListViewPerso.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> av, final View v, final int pos, long id) {

				// Each item must be a HashMap containing "ligne", otherwise lien is null and
				// equalsIgnoreCase throws.
				HashMap<String, String> map1 = (HashMap<String, String>) maListViewPerso.getItemAtPosition(pos);
				String lien = map1.get("ligne");


                if (lien.equalsIgnoreCase("1")){

                } else  if (lien.equalsIgnoreCase("2")){


                    Uri uri = Uri.parse("http://publisher.example/api/partage/epreuvebacl/partagecamarade.php");
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it);
                    finish();

                } else  if (lien.equalsIgnoreCase("3")){

                    Uri uri = Uri.parse("http://publisher.example/policy/epr/coursdfrancais/index.php");
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it);

                } else  if (lien.equalsIgnoreCase("14")){

                }



			}

		});

	}


	/**
	 * Each entry needs "n", "t" and "lien". A missing key throws JSONException, which ends the
	 * loop but keeps the apps already added.
	 */
	public void getApp(String chaine) {

		try {
			JSONObject jsonObj = new JSONObject(chaine);

			JSONArray apps = jsonObj.getJSONArray("apps");


			for (int i = 0; i < apps.length(); i++) {

				JSONObject c = apps.getJSONObject(i);

				App p = new App(""+c.getString("n") ,"" +c.getString("t"),"" +c.getString("lien"));

				liste.add(p);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}



	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onDestroy() {
		// A load still running must not leave its dialog on a closed screen.
		if (progressBar != null) progressBar.dismiss();
		super.onDestroy();
	}

	//Fonction interne
	private class BackgroundProcessor extends AsyncTask<Void, Void, String> {
		String r= "";
		@Override
		protected String doInBackground(Void... arg0) {

			// Stays empty: the task's real output is liste, filled as a side effect of getApp.
			StringBuilder result = new StringBuilder();

			// Both racine and numApp come from CustomWindow, so a numApp of "5" requests racine +
			// "fr/store/5.json".
			String jsonStr = sh.makeServiceCall(racine + "fr/store/"+numApp+".json", 1);
			getApp(jsonStr);

			return result.toString();
		}

		@Override
		protected void onPreExecute() {

			progressBar = new ProgressDialog(MyMenu.this);
			// Unlike the adapter's dialog this one can be cancelled, which closes the spinner but
			// does not stop the task.
			progressBar.setCancelable(true);
			progressBar.setMessage(getString(R.string.info5));
			progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressBar.show();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			MessageAdapter ma = new MessageAdapter(MyMenu.this, "", liste, 60,racine,sdcardExistante);
			maListViewPerso.setAdapter(ma);

			progressBar.dismiss();
		}
	}


}
