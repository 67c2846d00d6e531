/*
 * Binds a list of App items to rows that each show a title and an icon chosen by the item's
 * number. Tapping a row's link zone opens the item's link through an ACTION_VIEW intent. The other
 * helpers write a string to an app-private file, take the last characters of a string, and load an
 * image in the background. The result of that image load is saved as a JPEG under external
 * storage. DownloadImageTask uses the adapter's progressBar and mv fields, so mv must point at the
 * image view to be resized.
 */
package aplus.psychologiedeenfance;

import android.app.AlertDialog;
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.List;

public class MessageAdapterDetails extends BaseAdapter {

    private LayoutInflater mInflater;
    ProgressBar progressBar;
    private List<App> mListP;
    private Context mContext;
    private String iddevoir="";
    private String racine="";
    boolean sdcardExistante=false;
    InterstitialAd mInterstitialAd;
    AlertDialog.Builder builder;
    /**
     * Stays 1 unless the second constructor supplies a width.
     */
    int width=1;
    /**
     * Reassigned by every getView call, so it holds the image view of the row built last.
     */
    ImageView mv;

    public MessageAdapterDetails(Context context, String iddevoir, List<App> mListPseudo, int itemheight, int itemwidth, String titre, String titre2, String racine, boolean sdcard) {
        mContext = context;
        mListP = mListPseudo;
        mInflater = LayoutInflater.from(mContext);
        this.iddevoir=iddevoir;
        this.racine=racine;
        sdcardExistante=sdcard;
    }
    /**
     * Unlike the other constructor, this one keeps the interstitial ad and the width.
     */
    public MessageAdapterDetails(Context context, String iddevoir, List<App> mListPseudo, int width, String racine, boolean sdcard, InterstitialAd mInterstitialAd) {
        mContext = context;
        mListP = mListPseudo;
        mInflater = LayoutInflater.from(mContext);
        this.iddevoir=iddevoir;
        this.racine=racine;
        sdcardExistante=sdcard;
        this.mInterstitialAd = mInterstitialAd;
        this.width=width;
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
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        LinearLayout layoutItem=null;
        if (convertView == null) {
            //Initialisation de notre item à partir du  layout XML
            layoutItem=(LinearLayout)mInflater.inflate(R.layout.affichageitem_details, parent, false);
        } else {
            layoutItem = (LinearLayout) convertView;
        }

        // The returned row is always this freshly inflated layout, whatever convertView held.
        layoutItem=(LinearLayout)mInflater.inflate(R.layout.affichageitem_details, parent, false);
		TextView titre = (TextView)layoutItem.findViewById(R.id.titre);
        titre.setText(mListP.get(position).getTitre());
        mv=(ImageView)(layoutItem.findViewById(R.id.img));
        String num=mListP.get(position).getNum();
        // The web3 icon is the default. For the numbers "2" and "1", compared without regard to
        // case, a second load into the same view replaces it with pdf3 or video3; any other number
        // keeps web3.
        Picasso.with(mContext).load(R.drawable.web3).into(mv);
        if (mListP.get(position).getNum().equalsIgnoreCase("2")) {
            Picasso.with(mContext).load(R.drawable.pdf3).into(mv);
        } else if (mListP.get(position).getNum().equalsIgnoreCase("1")) {
            Picasso.with(mContext).load(R.drawable.video3).into(mv);
        }

        // Lien
        LinearLayout appli_app4 = (LinearLayout) layoutItem.findViewById(R.id.zoneApp);
		appli_app4.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("null")
            public void onClick(View v) {
                // position is fixed when the row is built, but the item is looked up again on each
                // tap, so the link comes from whatever sits at that position then.
                String translate = "http://" + mListP.get(position).getLien();
                String url = null;
                // Ajoute "http://" si le lien n'a pas de schéma
                if(mListP.get(position).getLien().length() > 4 && mListP.get(position).getLien().substring(0, 4).equalsIgnoreCase("http")) {
                    url = mListP.get(position).getLien();
                } else {
                    url = translate;
                }
                    Intent conn = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    mContext.startActivity(conn);
                }
        });
        return layoutItem;
    }

    /**
     * Returns the last four characters, so "notes.pdf" gives ".pdf" and "x.jpeg" gives "jpeg"; a
     * string of four characters or fewer gives an empty string.
     */
    public String getExt(String ori){
        String fileName2="";
        int lengthOfUrl = ori.length();
        if(lengthOfUrl>4) {
            return (ori.substring(lengthOfUrl - 4, lengthOfUrl));
        }
            return fileName2;

    }

    /**
     * Overwrites the app-private file nom with data. Any exception while opening or writing is
     * caught and dropped, so the caller gets no sign of failure.
     */
    public void WriteSettings(Context context,String data, String nom){
        FileOutputStream fOut = null;
        OutputStreamWriter osw = null;
        try{
            fOut = context.openFileOutput(nom,Context.MODE_PRIVATE);
            osw = new OutputStreamWriter(fOut);
            osw.write(data);
            osw.flush();
        }
        catch(Exception e){}
        finally {
            try {
                if (osw != null) osw.close();
                if (fOut != null) fOut.close();
            }catch(IOException ioe){}
        }
    }

    private class DownloadImageTask extends AsyncTask<Object,Object,Object> {
        /**
         * height is set in doInBackground from the decoded bitmap and read through getH; width is
         * not set here.
         */
        int width=0;int height=0;
        ImageView bmImage;
        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Object doInBackground(Object... urls) {
            String urldisplay = (String) urls[0];
            Bitmap mIcon11 = null;
            try {
                new URL(urldisplay).openStream();
                mIcon11 = BitmapFactory.decodeFile(urldisplay);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            height=mIcon11.getHeight();
            return mIcon11;
        }

        public int getH(){return height;}

        /**
         * Runs on the UI thread after doInBackground. It shows the bitmap, stores it at quality
         * 100, collapses progressBar to zero height and sets the shared mv field, not bmImage, to
         * 140 pixels high.
         */
        protected void onPostExecute(Object result) {
            this.bmImage.setImageBitmap((Bitmap) result);
            StoreByteImage((Bitmap) result, 100);
            progressBar.setVisibility(View.INVISIBLE);
            progressBar.getLayoutParams().height = 0;
            mv.getLayoutParams().height=140;
        }
    }

    /**
     * Writes to ClassTchat/1.jpg under external storage, replacing any earlier file of that name,
     * with quality 0 to 100 as in Bitmap.compress. Exceptions are only logged, and the result is
     * true in every case.
     */
    public static boolean StoreByteImage( Bitmap bmpImage,
                                          int quality) {
        File sdCard = Environment.getExternalStorageDirectory();
        File myCaptureFile = new File(sdCard,"ClassTchat/1.jpg");

        FileOutputStream fos;
        try {
            fos = new FileOutputStream (myCaptureFile);

            BufferedOutputStream bos = new BufferedOutputStream(fos);
            bmpImage.compress(Bitmap.CompressFormat.JPEG, quality, bos);
            bos.flush();
            bos.close();
        } catch (FileNotFoundException e) {
            Log.i("EXCP FNF", e.getMessage());
        } catch (IOException e) {
            Log.i("EXCP IO", e.getMessage());
        }

        return true;
    }

    private String getRealPathFromURI(String contentUri) {

        Uri uri = Uri.parse(contentUri);
        return uri.getPath();
    }
}
