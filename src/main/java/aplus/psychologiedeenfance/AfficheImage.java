/*
 * Shows an image file whose path comes in the "chImage" intent extra, and loads a banner ad under
 * it. The activity passes its touch events to a ScaleGestureDetector. The detector's listener
 * multiplies a running zoom factor and applies it to the image view through a matrix that is kept
 * across gestures. getEtatPub and ReadSettings read a setting from app-private storage: the text
 * of "etatpub.bbl" up to its first "@".
 */
package aplus.psychologiedeenfance;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class AfficheImage extends Activity implements View.OnClickListener {
    private ZoomableImageView imageView;
    private Matrix matrix = new Matrix();
    private float mScaleFactor = 1.0f;
    private ScaleGestureDetector scaleGestureDetector;
    String chImage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.afficheimage);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mytitle);

        // Zoomable image view
        imageView = (ZoomableImageView) findViewById(R.id.imageV);
        // The detector only sees the events that onTouchEvent hands it, and its ScaleListener
        // updates mScaleFactor and matrix.
        scaleGestureDetector = new ScaleGestureDetector(this, new ScaleListener());

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // With no extras at all, chImage stays "", which names no existing file, so no bitmap
            // is set.
            chImage = extras.getString("chImage");
        }

        File imageFile = new File(chImage);
        // A missing file leaves the view empty instead of failing.
        if (imageFile.exists()) {
            Bitmap myBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
            imageView.setImageBitmap(myBitmap);
        }

        // chargement de la pub
        AdView adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Returning true marks every touch as consumed, so the detector gets the whole gesture.
        scaleGestureDetector.onTouchEvent(motionEvent);
        return true;
    }

    /**
     * For example, a file holding "1@abc" gives "1", and a missing or unreadable file gives "".
     */
    public String getEtatPub() {
        String temp = ReadSettings(this, "etatpub.bbl");
        if(temp != null) {
            String[] s = temp.split("@");
            temp = s[0];
        }
        else
        {
            temp = "";
        }

        return temp;
    }

    public String ReadSettings(Context context, String fichier){
        FileInputStream fIn = null;
        InputStreamReader isr = null;

        // Reads the whole file, 100000 chars at a time; any failure returns "".
        char[] inputBuffer = new char[100000];
        String s = "";
        try{
            fIn = context.openFileInput(fichier);
            isr = new InputStreamReader(fIn);
            StringBuilder sb = new StringBuilder();
            // read returns -1 at the end of the stream, which ends the loop; a read of 0 would end
            // it too.
            for (int n; (n = isr.read(inputBuffer)) > 0; ) { sb.append(inputBuffer, 0, n); }
            isr.close();
            s = sb.toString();
        }
        catch (Exception e){
        }
        return s;
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * As an inner class, onScale reaches the activity's mScaleFactor, matrix and imageView
     * directly.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Each event's factor multiplies the zoom so far, which is clamped to 0.1–5. For
            // example, 1.1 then 1.5 shows the image at 1.65x.
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor * detector.getScaleFactor(), 5.0f));
            // setScale replaces the whole matrix with a pure scale about the origin, so the image
            // grows from its top-left corner.
            matrix.setScale(mScaleFactor, mScaleFactor);
            imageView.setImageMatrix(matrix);
            return true;
        }
    }
}
