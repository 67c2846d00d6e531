package aplus.psychologiedeenfance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Language picker: writes the chosen code to langue.txt and then opens Home.
 */
public class Langue extends CustomWindow implements View.OnClickListener {
	
	HashMap<String, String> map;
	ArrayList<HashMap<String, String>> listItem;
	List<App> liste = new ArrayList<App>();

	private ListView maListViewPerso;
	  
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.langue);
		
		//Récupération de la listview créée dans le layout langue
		maListViewPerso = (ListView) findViewById(R.id.listviewperso);
		//Création de la ArrayList qui nous permettra de remplire la listView
		listItem = new ArrayList<HashMap<String, String>>();	
        
        title = (TextView)this.findViewById(R.id.titreDetail);
        title.setText("Choose your language");
        
        // These navigation buttons are hidden, so the only way forward from this screen is to pick
        // a language.
        ButtonCours.setVisibility(View.GONE);
		ButtonMesQuiz.setVisibility(View.GONE);
		ButtonQuiz.setVisibility(View.GONE);
		ButtonHome.setVisibility(View.GONE);
		ButtonPartage.setVisibility(View.GONE);
		ButtonAdd.setVisibility(View.GONE);
		        
		// Only the first nbrLangue entries of langue and lg are listed; the two arrays must stay
		// index-aligned.
		for (int i = 0; i < nbrLangue; i++) 
		{
			//On déclare la HashMap qui contiendra les informations pour un item
			map = new HashMap<String, String>();
			map.put("titre", langue[i]);
			map.put("lg", lg[i]);
			map.put("img",getImageLangue(lg[i]));
				
			//enfin on ajoute cette hashMap dans la arrayList
			listItem.add(map);
		}

		afficheList();
		
	}
	
	
	/**
	 * Returns the drawable id as a string for SimpleAdapter. Codes other than fr and en give "",
	 * so no image is shown.
	 */
	public String getImageLangue(String l){
		String img = "";
		if(l.equalsIgnoreCase("fr"))
	      	 img = ""+R.drawable.lg_fr;
		else if(l.equalsIgnoreCase("en"))
	      	 img = ""+R.drawable.lg_en;
	
		return img;
	}

    
	public void onClick(View v) {
	    
	}
    
    public void afficheList(){
		//Création d'un SimpleAdapter qui se chargera de mettre les items présent dans notre list (listItem) dans la vue affichageitem
		SimpleAdapter mSchedule = new SimpleAdapter (Langue.this.getBaseContext(), listItem, R.layout.affichageitem_langue,
			       new String[] {"img", "titre"}, new int[] {R.id.img, R.id.titre});
			   
		//On attribut à notre listView l'adapter que l'on vient de créer
		maListViewPerso.setAdapter(mSchedule);
        
        //Enfin on met un écouteur d'évènement sur notre listView
		maListViewPerso.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
        	@Override
        	public void onItemClick(AdapterView<?> a, View v, int position, long id) {
			//on récupère la HashMap contenant les infos de notre item (titre, lg, img)
				HashMap<String, String> map = (HashMap<String, String>) maListViewPerso.getItemAtPosition(position);
				
				String lang = map.get("lg");
				// The code is stored with the "@-@" separator after it, for example "fr@-@", so
				// readers must split on it.
				WriteSettings(Langue.this,lang+"@-@","langue.txt");
				
				Intent main = new Intent().setClass(
				        Langue.this, Home.class);
				// finish() removes this screen from the back stack, so Back from Home does not
				// return here.
				startActivity(main);
				finish();
        		}
        	});
    }
    
    
	/**
	 * Unlike Infos, this reader uses a 12550-char buffer, and a failed open is turned into "" by
	 * the null check below.
	 */
	public String ReadSettings(Context context, String file){
		 String result = null;
		 char[] inputBuffer= new char[12550];

		  try {
			  FileInputStream in = context.openFileInput(file);
			  InputStreamReader isr = new InputStreamReader(in);
			  StringBuilder sb = new StringBuilder();
			  for (int n; (n = isr.read(inputBuffer)) > 0; ) { sb.append(inputBuffer, 0, n); }
			  isr.close();
			  result = sb.toString();
		  }catch (Exception e) { 
		  } 
		 if (result==null){result="";}
		 return result;
	  }
	
	  public void WriteSettings(String data, String file){
		  FileOutputStream fOut = null;
		  OutputStreamWriter osw = null;
		  
		  try{
		     fOut = openFileOutput(file,MODE_PRIVATE);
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
