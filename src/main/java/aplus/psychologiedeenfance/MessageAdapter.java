/*
 * Builds one list row per App entry, showing the entry's title and logo and opening the entry's
 * link when the row is tapped. The logo is looked up first as <num>.jpg in the APLUS folder on
 * external storage. If that file is missing, Picasso fetches it from racine followed by
 * fr/store/logo/<num>.jpg. When sdcardExistante is true, the same download is also written to that
 * file, so later rows load it locally. The remaining helpers write a private settings file, save a
 * bitmap as ClassTchat/1.jpg, and return the tail of a string or the path of a URI.
 */
package aplus.psychologiedeenfance;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.List;

public class MessageAdapter extends BaseAdapter{
	 private Context mContext;
	 private List<App> mListP;
	 
	 private LayoutInflater mInflater;
	 AlertDialog.Builder builder;
	 ImageView mv;
	 ProgressBar progressBar;
	 private String iddevoir="";
	 /**
	  * Base prefix for every logo request; for item number 7 the request goes to racine followed
	  * by fr/store/logo/7.jpg.
	  */
	 private String racine="";
	 
	 /**
	  * When true, downloaded logos are also saved to external storage; when false they are only
	  * displayed.
	  */
	 boolean sdcardExistante=false;
	 int width=1;
	 
	 /**
	  * Keeps the context, list, iddevoir, racine and storage flag; width keeps its default of 1
	  * with this constructor.
	  */
	 public MessageAdapter(Context context, String iddevoir, List<App> p, int w, int h, String url, String user, String r, boolean sdcard) {
	        mContext = context;
	        mListP=p;
	        mInflater=LayoutInflater.from(mContext);
	        this.iddevoir=iddevoir;
	        this.racine=r;
	        this.sdcardExistante=sdcard;
	 }
	 
	 /**
	  * Same as the other constructor, but also stores w as width.
	  */
	 public MessageAdapter(Context context, String iddevoir, List<App> p, int w, String r, boolean sdcard) {
	        mContext = context;
	        mListP=p;
	        mInflater=LayoutInflater.from(mContext);
	        this.iddevoir=iddevoir;
	        this.racine=r;
	        this.sdcardExistante=sdcard;
	        this.width=w;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			LinearLayout view=null;
		      if(convertView == null)
		       {
		    	  view=(LinearLayout)mInflater.inflate(R.layout.affichageitem_mymenu, parent, false);
		       }
		      else
		       {
		           view=(LinearLayout)convertView;
		       }
		    
		      view=(LinearLayout)mInflater.inflate(R.layout.affichageitem_mymenu, parent, false);
				((TextView)view.findViewById(R.id.titre)).setText(mListP.get(position).getTitre());
		        // mv is an adapter field, so each call overwrites it and it ends up pointing at
		        // the logo view of the row built last.
		        mv = (ImageView)view.findViewById(R.id.img);
		        // The cache name comes from the item number; for example, num 12 maps to
		        // APLUS/12.jpg under the external storage root.
		        String name=mListP.get(position).getNum()+".jpg";
		        final File f = new File(Environment.getExternalStorageDirectory().getPath()+"/APLUS/"+name);
		        if(!f.exists()){
		        	// The download goes to a saving Target only when storage is available.
		        	if(sdcardExistante){
		        	// Saves the downloaded logo to external storage for later use
		        	Target target = new Target(){
		       		 
		       	 @Override
		       	 public void onBitmapFailed(Drawable arg0) {
		       	 }
		        
		       	 @Override
		       	 public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom arg1) {
		       	  
		       	  // Compression and the file write run on their own thread instead of the thread
		       	  // that delivers onBitmapLoaded; any failure is only printed.
		       	  new Thread(new Runnable() {
		       	  @Override
		       	  public void run() {
		       	   
		       	   try {
		       	    f.createNewFile();
		       	    FileOutputStream ostream = new FileOutputStream(f);
		       	    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
		       	    ostream.close();
		       	   } catch (Exception e) {
		       	    e.printStackTrace();
		       	   }
		       	  }
		       	  }).start();
		       	 }

		       	 @Override
		       	 public void onPrepareLoad(Drawable arg0) {
		       	 }
		       	};
		       	RequestCreator rq = Picasso.with(mContext)
		       			.load(racine+"fr/store/logo/"+mListP.get(position).getNum()+".jpg");
		        // The same request is started twice: first into the Target that saves the file,
		        // then, with placeholder, fit and centerCrop, into the row's image view.
		        // Picasso holds a Target weakly, so the row's image view keeps it until it is loaded.
		        mv.setTag(target);
		        rq.into(target);
		        rq.placeholder(R.drawable.progress);
		     	 rq.fit();
		    			rq.centerCrop().into(mv);
		        	}
		        	else{
		        		RequestCreator rq = Picasso.with(mContext)
				       			.load(racine+"fr/store/logo/"+mListP.get(position).getNum()+".jpg");
				       	rq.placeholder(R.drawable.progress);
				       	rq.fit().centerCrop().into(mv);
		        	}
		        }
		        else{
		        	// A cached copy exists, so it is loaded from the local file without a network
		        	// request.
		        	Uri uri=Uri.fromFile(f);
	        		Picasso.with(mContext).load(uri).fit().centerCrop().into(mv);
		        }
			
		        LinearLayout llApp = (LinearLayout)view.findViewById(R.id.zoneApp);
		        
		        // Tapping the zoneApp area hands the item's link to the system with ACTION_VIEW,
		        // which lets a matching app open it.
		        llApp.setOnClickListener(new View.OnClickListener(){
	        	@Override
		        public void onClick(View view){
	            		Uri uriUrl = Uri.parse(mListP.get(position).getLien());
						   Intent intent = new Intent(Intent.ACTION_VIEW, uriUrl);
	            		mContext.startActivity(intent);
	            		
		            }
		        });
		        return view;
		}

		/**
		 * Loads a bitmap in the background from the string it is given. On completion it shows the
		 * bitmap in bmImage, saves it as ClassTchat/1.jpg, collapses the shared progressBar and
		 * sets mv to 140 pixels high.
		 */
		private class DownloadImageTask extends AsyncTask<Object, Void, Bitmap> {
		    int w=0;
			int h=0;
			ImageView bmImage;

		    public DownloadImageTask(ImageView bmImage) {
		        this.bmImage = bmImage;
		    }

			@Override
			protected void onPostExecute(Bitmap result) {
				bmImage.setImageBitmap(result);
				StoreByteImage(result, 100);
				progressBar.setVisibility(View.INVISIBLE);
				progressBar.getLayoutParams().height=0;
				mv.getLayoutParams().height=140;
			}

			@Override
			protected Bitmap doInBackground(Object... arg0) {
				Bitmap bMap = null;
				String e = (String)arg0[0];
				try {
					URL url = new URL(e);
					url.openStream();
					bMap = BitmapFactory.decodeFile(e);
				} catch (Exception e1) {
					Log.e("Error", e1.getMessage());
					e1.printStackTrace();
				}
				
				h=bMap.getHeight(); 
				return bMap;
			}
			
			/**
			 * Height of the decoded bitmap; it stays 0 until doInBackground has finished.
			 */
			public int getH(){
				return h;
			}

		}
		
		/**
		 * Returns the last four characters only when the string is longer than four. For example,
		 * "logo.jpeg" gives "jpeg" and "a.png" gives ".png", while "x.jp" (length 4) gives "".
		 */
		public String getExt(String lien)
		    {
			int taille=lien.length();
			String s="";
			if(taille>4) s=lien.substring(taille-4, taille);
		      return s;
		    }	
		

		
		/**
		 * Writes data into the app-private file, replacing any earlier contents. Any exception
		 * while opening or writing is ignored, and both streams are closed in finally.
		 */
		public void WriteSettings(Context context, String data, String file){
	        FileOutputStream fOut = null;
	        OutputStreamWriter osw = null;
	        try{
	            fOut = context.openFileOutput(file,Context.MODE_PRIVATE);
	            osw = new OutputStreamWriter(fOut); 
	            osw.write(data);
	            osw.flush();
	        }
	        catch (Exception e){
	        }finally{
	            try {
	                osw.close();
	            } catch (IOException e) {
	            }
	            try {
	                fOut.close();
	            } catch (IOException e) {
	            }
	        }
	    }
		
		/**
		 * Compresses bmp as JPEG at the given quality (0 to 100) into ClassTchat/1.jpg on external
		 * storage, replacing the file on each call. The directory is not created here, so it must
		 * already exist. Errors are only logged, and the result is true on every path.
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
		
		private String getRealPathFromURI(String contentURI) {
		    Uri contentUri = Uri.parse(contentURI);
		    return contentUri.getPath();
		}
}
