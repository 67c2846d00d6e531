/*
 * Renders chat or quiz messages as list rows, choosing each row's layout from the Message's type
 * and question type. Type-0 messages with question types 0 to 6 each get their own statement
 * layout and controls: plain text, a downloaded image that is saved as ClassTchat/1.jpg and opened
 * in a viewer, true/false or yes/no buttons, a checklist, or a free-text box. Every other case
 * shows the statement, solution and both type codes as text. The checklist rows and the button
 * that reads them share the modelItems array, so the checks made through CustomAdapterListCheck
 * are what the button later collects.
 */
package aplus.psychologiedeenfance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.List;

public class MessageAdapter00 extends BaseAdapter{
	 private Context mContext;
	 private List<Message> mListP;
	 
	 /**
	  * mv and progressBar are set by each type-1 row as it is built; each DownloadImageTask keeps
	  * the pair of the row it was started for.
	  */
	 ImageView mv;
	 ProgressBar progressBar;
	 private LayoutInflater mInflater;
	 private String iddevoir="";
	 
	 /**
	  * Pixel height allowed for each checklist entry; the list is sized to the number of entries
	  * times this value, plus 20.
	  */
	 int heightCheck=40;
    /**
     * One array shared by every type-4 row and its checklist adapter; the first such row fills
     * all five entries with new Model objects, and later rows keep them.
     */
    final Model[] modelItems = new Model[5];


	 /**
	  * Keeps the context, the message list and iddevoir, which is passed on when the Tchat screen
	  * is opened.
	  */
	 public MessageAdapter00(Context context, String iddevoir, List<Message> p) {
	        mContext = context;
	        mListP=p;
	        mInflater=LayoutInflater.from(mContext);
	        this.iddevoir=iddevoir;
	 }
	    
	    @Override
	    public int getCount() {
	        return mListP.size();
	    }

	    @Override
	    public Object getItem(int position) {
	        return mListP.get(position);
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }  

	    
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout view=null;
		      // A recycled question row lacks the text fields, so it is not reused.
		      if(convertView == null || convertView.findViewById(R.id.titre) == null)
		       {
		           view=(LinearLayout)mInflater.inflate(R.layout.affichageitem_tchat0, parent, false);
		      }
		      else
		       {
		           view=(LinearLayout)convertView;
		       }
		      
		      // For type 0, each question-type branch inflates its own layout, so the view chosen
		      // above is used only for other types.
		      if(mListP.get(position).getType()==0){
		    	  if(mListP.get(position).getTypeQst()==0)
		    	  {
		    		  // Question type 0 shows only the statement text.
		    		  view=(LinearLayout)mInflater.inflate(R.layout.enonce_0, parent, false);
		    		  ((TextView)view.findViewById(R.id.enonce)).setText(mListP.get(position).getEnonce());
		    	  }
		    	  else if(mListP.get(position).getTypeQst()==1){
		    		  // Question type 1 fetches a fixed image in the background; the task also
		    		  // saves it locally, so the click handler can open that saved copy.
		    		  view=(LinearLayout)mInflater.inflate(R.layout.enonce_1, parent, false);
		    		  progressBar = (ProgressBar)view.findViewById(R.id.progressBar11);
		    		  mv = (ImageView)view.findViewById(R.id.image11);
		    		  DownloadImageTask d=new DownloadImageTask(mv);
		    		  d.execute("http://blog.example/wp-content/uploads/2011/04/Screen-shot-2011-04-04-at-17.09.04-150x150.png");
		    		  mv.setOnClickListener(new View.OnClickListener() {
		                  @Override
		                  public void onClick(View view) {
		                	  // The viewer receives the file written by StoreByteImage, so it
		                	  // shows whichever image was saved last.
		                	  String s=Environment.getExternalStorageDirectory().getAbsolutePath();
		                	  Intent intent = new Intent();
		                	  intent.setAction(android.content.Intent.ACTION_VIEW);      
		                	  File f = new File(s+"/ClassTchat/1.jpg");
		                	  intent.setDataAndType(Uri.fromFile(f), "image/*");
		                	  mContext.startActivity(intent);
		                  }
		              });
		    	  }
		    	  else if(mListP.get(position).getTypeQst()==2)
		    	  {
		    		  view=(LinearLayout)mInflater.inflate(R.layout.enonce_2, parent, false);
		              ((TextView)view.findViewById(R.id.enonce)).setText(mListP.get(position).getEnonce());
		              ((Button) view.findViewById(R.id.button21)).setOnClickListener(new android.widget.Button.OnClickListener() {
		                  @Override
		                  public void onClick(View view) {
		                	  // The Vrai button only shows a toast.
		                	  Toast.makeText(mContext, "bouton Vrai", Toast.LENGTH_LONG).show();
		                  }
		              });
		              ((Button) view.findViewById(R.id.button22)).setOnClickListener(new android.widget.Button.OnClickListener() {
		                  @Override
		                  public void onClick(View view) {
		                	  // The Faux button shows a toast, then opens Tchat with iddevoir
		                	  // under the key iddev.
		                	  Toast.makeText(mContext, "bouton Faux", Toast.LENGTH_LONG).show();
		                	  Intent intent = new Intent(mContext, Tchat.class);
		                	    intent.putExtra("iddev", iddevoir);
		                	    mContext.startActivity(intent);
		                  }
		              });
		   	    	}
		    	  else if(mListP.get(position).getTypeQst()==3)
		    	  {
		    		  view=(LinearLayout)mInflater.inflate(R.layout.enonce_3, parent, false);
		    		  ((TextView)view.findViewById(R.id.enonce)).setText(mListP.get(position).getEnonce());
		    		     ((Button) view.findViewById(R.id.button31)).setOnClickListener(new android.widget.Button.OnClickListener() {
		                          @Override
		                          public void onClick(View view) {
		                        	  // Oui and Non only show toasts.
		                        	  Toast.makeText(mContext, "bouton Oui", Toast.LENGTH_LONG).show();
		   		                  }
		                      });
		                      ((Button) view.findViewById(R.id.button32)).setOnClickListener(new android.widget.Button.OnClickListener() {
		   		                  @Override
		   		                  public void onClick(View view) {
		   		                	  Toast.makeText(mContext, "bouton Non", Toast.LENGTH_LONG).show();
		   		                  }
		   		              });		    		  
		    	  }
		    	  else if(mListP.get(position).getTypeQst()==4)
		    	  {
		    		  view=(LinearLayout)mInflater.inflate(R.layout.enonce_4, parent, false);
		    		  ((TextView)view.findViewById(R.id.enonce)).setText(mListP.get(position).getEnonce());
		    		  
		    		  ListView lv=(ListView) view.findViewById(R.id.listView41);
		    			
		    	    // The choices are built once, so checks made earlier survive a rebuilt row.
		    	    if(modelItems[0]==null){
		    	    modelItems[0]=new Model("pizza",0);
		    	    modelItems[1]=new Model("burger",1);
		    	    modelItems[2]=new Model("olives",1);
		    	    modelItems[3]=new Model("orange dfkdfkj fdsafnksdfsd "
		    	    		+ "sdfsd sdsd sdsd sdvs k sdfkjs fkjd dfkjdfj",0);
		    	    modelItems[4]=new Model("tomato",1);
		    	    }
		    	    CustomAdapterListCheck adapter = new CustomAdapterListCheck(mContext, modelItems);
		    	   // With five entries the list is 5 * 40 + 20 = 220 pixels tall, sized to hold
		    	   // every entry.
		    	   lv.getLayoutParams().height=(modelItems.length)*heightCheck+20;
		    	   lv.setAdapter(adapter);
		    	   
		    	   ((Button) view.findViewById(R.id.button41)).setOnClickListener(new android.widget.Button.OnClickListener() {
		                  @Override
		                  public void onClick(View view1) {
		                     	// Joins the names of the checked items
		                     	String s="";
		                     	// With the defaults, burger, olives and tomato are checked, which
		                     	// gives "@-@burger@-@olives@-@tomato"; with nothing checked the
		                     	// toast is empty.
		                     	for(int i = 0; i < modelItems.length; i++)
		                     	{
		                     	 if(modelItems[i].value==1)
		                     	  s=s+"@-@"+modelItems[i].getName();
		                     	}
		                     	Toast.makeText(mContext, s, Toast.LENGTH_LONG).show();

		   		                  }
		   		              });	    		  
		    	  }
		    	  else if(mListP.get(position).getTypeQst()==5)
		    	  {
		    		  view=(LinearLayout)mInflater.inflate(R.layout.enonce_5, parent, false);
		    		  ((TextView)view.findViewById(R.id.enonce)).setText(mListP.get(position).getEnonce());
		    		  // Declared final so the click handler can read the field's current text at
		    		  // the moment of the press.
		    		  final EditText text51=((EditText) view.findViewById(R.id.editText51));
		    		  
		    		  ((Button) view.findViewById(R.id.button52)).setOnClickListener(new android.widget.Button.OnClickListener() {
		                  @Override
		                  public void onClick(View view1) {
		                     	// Shows whatever was typed when the button was pressed; empty
		                     	// input gives an empty toast.
		                     	Toast.makeText(mContext, text51.getText(), Toast.LENGTH_LONG).show();
		   		                  }
		   		              });
		    	  }
		    	  else if(mListP.get(position).getTypeQst()==6)
		    	  {
		    		  // Question type 6 behaves like type 5 but uses its own layout and ids.
		    		  view=(LinearLayout)mInflater.inflate(R.layout.enonce_6, parent, false);
		    		  ((TextView)view.findViewById(R.id.enonce)).setText(mListP.get(position).getEnonce());
		    		  final EditText text61=((EditText) view.findViewById(R.id.editText61));
		    		  
		    		  ((Button) view.findViewById(R.id.button62)).setOnClickListener(new android.widget.Button.OnClickListener() {
		                  @Override
		                  public void onClick(View view1) {
		                     	Toast.makeText(mContext, text61.getText(), Toast.LENGTH_LONG).show();
		   		                  }
		   		              });
		    	  }
		    	  else{
		    		  // Any other question type shows the raw fields: the statement as the title,
		    		  // the solution as the description, and the two type codes as numbers.
		    		  view=(LinearLayout)mInflater.inflate(R.layout.affichageitem_tchat2, parent, false);
		    		  
		    		  TextView titre=(TextView)view.findViewById(R.id.titre);
		    		  TextView desc=(TextView)view.findViewById(R.id.desc);
		    		  TextView niveau=(TextView)view.findViewById(R.id.niveau);
		    		  TextView qst=(TextView)view.findViewById(R.id.qst);
		    		  
		    		  	titre.setText(mListP.get(position).getEnonce());
		    			desc.setText(mListP.get(position).getSolution());
		    			niveau.setText(String.valueOf(mListP.get(position).getTypeQst()));
		    			qst.setText(String.valueOf(mListP.get(position).getType()));		    		  
		    	  }
		      }
		      else{
		    		  // Non-zero types fill the four text fields of the view chosen at the top,
		    		  // either a recycled row of that layout or a new affichageitem_tchat0.
		    		  TextView titre=(TextView)view.findViewById(R.id.titre);
		    		  TextView desc=(TextView)view.findViewById(R.id.desc);
		    		  TextView niveau=(TextView)view.findViewById(R.id.niveau);
		    		  TextView qst=(TextView)view.findViewById(R.id.qst);
		    		  
		    		  	titre.setText(mListP.get(position).getEnonce());
		    			desc.setText(mListP.get(position).getSolution());
		    			niveau.setText(String.valueOf(mListP.get(position).getTypeQst()));
		    			qst.setText(String.valueOf(mListP.get(position).getType()));		    		  
		      }
		        
			
		        return view;
		}
		
		/**
		 * Downloads an image from the URL string off the main thread, then, back on the main
		 * thread, displays it, saves it and collapses the spinner.
		 */
		private class DownloadImageTask extends AsyncTask<Object, Void, Bitmap> {
		    int w=0;
			int h=0;
			ImageView bmImage;
			ProgressBar progressBar=MessageAdapter00.this.progressBar;

		    public DownloadImageTask(ImageView bmImage) {
		        this.bmImage = bmImage;
		    }

			@Override
			protected void onPostExecute(Bitmap result) {
				bmImage.setImageBitmap(result);
				if (result != null) StoreByteImage(result, 100);
				// Hides the spinner and hands its space to the image, setting the spinner's height
				// to 0 and the image's to 140 pixels; both belong to this task's row.
				progressBar.setVisibility(View.INVISIBLE);
				progressBar.getLayoutParams().height=0;
				bmImage.getLayoutParams().height=140;
			}

			@Override
			protected Bitmap doInBackground(Object... arg0) {
				Bitmap bMap = null;
				String e = (String)arg0[0];
				try {
					URL url = new URL(e);
					// The URL stream is decoded directly. On any exception bMap stays null and the
					// error is logged.
					bMap = BitmapFactory.decodeStream(url.openStream());
				} catch (Exception e1) {
					Log.e("Error", e1.getMessage());
					e1.printStackTrace();
				}
				
				if (bMap != null) h=bMap.getHeight(); 
				return bMap;
			}
			
			/**
			 * Height of the downloaded bitmap; it stays 0 until the download has finished.
			 */
			public int getH(){
				return h;
			}

		}
		
		/**
		 * Writes bmp as a JPEG at the given quality into ClassTchat/1.jpg on external storage,
		 * overwriting the previous image. The directory must already exist. Failures are only
		 * logged, and the result is true on every path.
		 */
		public static boolean StoreByteImage(Bitmap bmp,int quality) {
	        File sdCard = Environment.getExternalStorageDirectory();
	        File dir = new File(sdCard, "ClassTchat");
	        FileOutputStream fOut;
	        try {
	            fOut = new FileOutputStream(new File(dir, "1.jpg"));
	            BufferedOutputStream bos = new BufferedOutputStream(fOut);
	            bmp.compress(Bitmap.CompressFormat.JPEG, quality, bos);
	            bos.flush();
	            bos.close();
	        } catch (FileNotFoundException e) {
	            Log.i("EXCP FNF", e.getMessage());
	        } catch (IOException e) {
	            Log.i("EXCP IO", e.getMessage());
	        }

	        return true;
	    }
		
	
		
		/**
		 * Checklist adapter over a Model array. Its context must be an Activity because getView
		 * casts it to obtain the layout inflater.
		 */
		public class CustomAdapterListCheck extends ArrayAdapter<Model> {
		   Context context; 
		   Model[] modelItems = null; 
		   public CustomAdapterListCheck(Context context,  Model[] modelItems) { super(context, R.layout.row, modelItems); 
		   this.context = context; 
		   this.modelItems = modelItems; 
		   }
		   @Override 
		   public View getView(final int position, View convertView, ViewGroup parent)
		   {
		      Activity activity = (Activity) context; 
		      LayoutInflater inflater = activity.getLayoutInflater(); 
		      // A new row is inflated for every position, so each checkbox state is set from the
		      // model, never carried over from a recycled row.
		      View row = inflater.inflate(R.layout.row, parent, false);
		         TextView textName = (TextView) row.findViewById(R.id.textView41);
		         
		         CheckBox cBox = (CheckBox) row.findViewById(R.id.checkBox41);
		         textName.setText(modelItems[position].getName());
		         // A value of 1 shows the box checked; any other value shows it unchecked.
		         if (modelItems[position].getValue()==1){
		        	 cBox.setChecked(true);
		         }
		         else{
		        	 cBox.setChecked(false);
		         }
		         
		         
		         cBox.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
		            // Keeps the model in step with the checkbox state
		            CheckBox cb = (CheckBox) v ;
		            // position is captured when the row is built, so the click updates that row's
		            // entry in the array passed in, which is the outer modelItems that button41
		            // reads.
		            if(cb.isChecked()) modelItems[position].value=1;
		            else modelItems[position].value=0;
		          } });
		      return row; }
		   }
		
}
