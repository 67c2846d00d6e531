/*
 * Start screen that hides the shared navigation buttons and wires its image tiles to courses,
 * online quizzes, saved quizzes and outside pages. When more than one language is configured, it
 * opens Langue if none is selected yet. Otherwise it copies that language's availability flags
 * through setEtatDispo, and quizDispo then decides whether the quiz tiles are visible.
 */
package aplus.psychologiedeenfance;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

public class Home extends CustomWindow implements View.OnClickListener {
Spinner spinner;
Button Button1,Button2;
String info=";;;;;";
@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.home);
    title=(TextView)findViewById(R.id.title);
    title.setText(nameApp);
    ButtonCours.setVisibility(View.GONE);
    ButtonHome.setVisibility(View.GONE);
    ButtonMesQuiz.setVisibility(View.GONE);
    ButtonQuiz.setVisibility(View.GONE);
    if(nbrLangue>1  ){
	    if(lg_select.equalsIgnoreCase("")){
		// Language selection starts and this instance finishes, yet the rest of onCreate still
		// runs on it before it closes.
		startActivity(new Intent(this, Langue.class));finish();
	    }else{
		setEtatDispo(lg_select);
		if(!quizDispo){
		}
	}
    }
    else{
	if(!quizDispo){
	   }}

    ImageView cours=(ImageView)findViewById(R.id.coursh);
    cours.setOnClickListener(new View.OnClickListener(){
    	public void onClick(View v){
    		Intent int1=new Intent(Home.this, MainActivityEpreuve.class);
   		    startActivity(int1);
    	}
    });
    ImageView quiz=(ImageView)findViewById(R.id.quizh);
    quiz.setOnClickListener(new View.OnClickListener(){
    	public void onClick(View v){
    		// With a configured group (groupDeQuiz non-empty), the quiz tile skips the group list
    		// and opens that group's page directly with the info6 header.
    		if(!groupDeQuiz.equalsIgnoreCase("")){
    		    Intent Ac=new Intent(Home.this,DevoirsOnlineI.class);
    		    Ac.putExtra("numFeuille",groupDeQuiz);
    		    Ac.putExtra("entete",getString(R.string.info6));
    		    startActivity(Ac);
    		}else{
    	    Intent Ac=new Intent(Home.this,DevoirsOnline.class);
   		    startActivity(Ac);
    		}
    	}
    });
    
   // The quiz tiles depend on quizDispo, which setEtatDispo may have just changed for the chosen
   // language.
   if(!quizDispo){quiz.setVisibility(View.GONE);}
    
    ImageView mesquiz=(ImageView)findViewById(R.id.mesquizh);
    mesquiz.setOnClickListener(new View.OnClickListener(){
    	public void onClick(View v){
    	    Intent Ac=new Intent(Home.this,MesDevoirs.class);
   		    startActivity(Ac);

    	}
    });
    if(!quizDispo){mesquiz.setVisibility(View.GONE);}
    ImageView livres=(ImageView)findViewById(R.id.livresh);
    livres.setOnClickListener(new View.OnClickListener(){
    	public void onClick(View v){
	  	  	Intent Ac=new Intent(Intent.ACTION_VIEW,Uri.parse(urlGroupeFacebook));
	  	  	startActivity(Ac);
    	}
    });
    if(!grFacebookDispo){livres.setVisibility(View.GONE);}
    ImageView forum=(ImageView)findViewById(R.id.forumh);
    forum.setOnClickListener(new View.OnClickListener(){
    	public void onClick(View v){
	  	  	Intent Ac=new Intent(Intent.ACTION_VIEW,Uri.parse(urlForum));
	  	  	startActivity(Ac);
    	}
    });
    	// The forum tile is hidden regardless of any flag.
    	forum.setVisibility(View.GONE);
    TextView policy=(TextView)findViewById(R.id.policy);
    policy.setOnClickListener(new View.OnClickListener(){
    	public void onClick(View v){
	  	  	Intent Ac=new Intent(Intent.ACTION_VIEW,Uri.parse(urlPolicy));
	  	  	startActivity(Ac);
    	}
    });
}
/**
 * Every tile uses its own listener, so this interface method does nothing.
 */
public void onClick(View src) {
}
/**
 * Linear search of the first nbrLangue entries of lg for lgs, ignoring case; the first match
 * copies its course and quiz flags, and an unknown language leaves both unchanged.
 */
public void setEtatDispo(String lgs){
	for(int i=0;i<nbrLangue;i++){
		if(lgs.equalsIgnoreCase(lg[i])){
			coursDispo=coursDispoT[i];
			quizDispo=quizDispoT[i];
			break;
		}
	}
}
}
