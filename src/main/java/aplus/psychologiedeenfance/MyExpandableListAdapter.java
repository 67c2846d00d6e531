/*
 * Backs an expandable list whose child rows are kept in four parallel SparseArrays of titles,
 * types, links and descriptions, all keyed by group position and then indexed by child position.
 * Group rows are plain CheckedTextViews styled from per-group flag arrays, and expanding a group
 * starts the Details screen for that group's id and name. getLienPosition fills one group's
 * children at most once, from the network when connecte is true (saving the reply to a private
 * cache file) or from that cache otherwise. GetLien runs that load off the UI thread and then
 * invalidates the list so the new children are drawn.
 */
package aplus.psychologiedeenfance;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyExpandableListAdapter extends BaseExpandableListAdapter {

	public final SparseArray<Group> groups;//id
	public Activity activity;
	public LayoutInflater inflater;
	/**
	 * These arrays run parallel to groups: the same key and child index give the type, link and
	 * description of the row whose title is in groups.
	 */
	public final SparseArray<Group> types,liens,descs,nivs;
	public int maxChild=40;
	public int recherche=0;
	private static String url0 = "http://publisher.example/schoolapp/en/json/lien/";

	/**
	 * These arrays are indexed by group position and must cover every group; idGroup also names
	 * the request and the cache file.
	 */
	public int idGroup[];
	public String nameGroup[];
	public int sousGroup[];
	public boolean isheadGroup[],ispubGroup[];
	/**
	 * Sized from idGroup in the constructor and set before a load starts, so a group is loaded at
	 * most once even when that load fails.
	 */
	public boolean dejaCherche[];
	public String lienPub[];
    public ProgressDialog pDialog;

	JSONArray arrayliens = null;

	// JSON Node names

	public static final String L_ID = "id";
	public static final String L_TITRE = "titre";
	public static final String L_DESC = "desc";
	public static final String L_LIEN = "lien";
	public static final String L_TYPE = "type";
	public static final String L_URL = "url";
	boolean connecte=false;
	/**
	 * Passed in through the constructor and used as the mode for openFileOutput in WriteSettings.
	 */
	int MODE_PRIVATE=1;
	InterstitialAd mInterstitialAd;


    /**
     * The arrays and SparseArrays are stored as references, so the caller and this adapter share
     * them and children written by getLienPosition are visible to both.
     */
    public MyExpandableListAdapter(Activity act, SparseArray<Group> groups,SparseArray<Group> types,SparseArray<Group> liens,SparseArray<Group> descs,SparseArray<Group> nivs, int idGroup[],String nameGroup[],int sousGroup[],boolean isheadGroup[],boolean ispubGroup[],String lienPub[],boolean connecte,int MODE_PRIVATE,InterstitialAd mInterstitialAd) {
		activity = act;
		this.groups = groups;
		inflater = act.getLayoutInflater();
		this.types = types;
		this.liens = liens;
		this.descs = descs;
		this.nivs = nivs;
		this.idGroup = idGroup;
		this.nameGroup = nameGroup;
		this.sousGroup = sousGroup;
		this.isheadGroup = isheadGroup;
		this.ispubGroup = ispubGroup;
		this.lienPub = lienPub;
		this.connecte = connecte;
		this.MODE_PRIVATE = MODE_PRIVATE;
		this.dejaCherche = new boolean[idGroup.length];
		this.mInterstitialAd = mInterstitialAd;
	}

	/**
	 * The group position is used as a SparseArray key, so that key must be present in groups.
	 */
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).children.get(childPosition);
	}

	public Object getChildTypes(int groupPosition, int childPosition) {
		return types.get(groupPosition).children.get(childPosition);
	}

	public Object getChildLiens(int groupPosition, int childPosition) {
		return liens.get(groupPosition).children.get(childPosition);
	}

	public Object getChildDescs(int groupPosition, int childPosition) {
		return descs.get(groupPosition).children.get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	public long getChildTypesId(int groupPosition, int childPosition) {
		return 0;
	}

	/**
	 * Builds a new row on every call without reusing convertView. Type "2" gets the pdf layout,
	 * "1" and "web2" the video layout, "web4" the _u layout, and any other value the default
	 * layout.
	 */
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		final String child = (String) getChild(groupPosition, childPosition);
		final String childTypes = (String) getChildTypes(groupPosition,
				childPosition);
		final String childrenLien = (String) getChildLiens(groupPosition,
				childPosition);
		final String childDescs = (String) getChildDescs(groupPosition,
				childPosition);

		View  v =null;
		if (childTypes.equalsIgnoreCase("2")) {
			v = inflater.inflate(R.layout.listrow_details_pdf, null);
		} else if (childTypes.equalsIgnoreCase("1")) {
			v = inflater.inflate(R.layout.listrow_details_video, null);
		} else if (childTypes.equalsIgnoreCase("web2")) {
			v = inflater.inflate(R.layout.listrow_details_video, null);
		} else if (childTypes.equalsIgnoreCase("web4")) {
			v = inflater.inflate(R.layout.listrow_details_u, null);
		} else {
			v = inflater.inflate(R.layout.listrow_details, null);
		}


		Log.d("TTTTTTTTTTTTTTTT: ","> "+childTypes);
		TextView tv = (TextView) v.findViewById(R.id.textView1);

		tv.setText(child);

		v.setOnClickListener(new View.OnClickListener() {

		 @Override
		        public void onClick(View view) {

			     String lien = "";

                 lien = "http://"+childrenLien;

                 if (childrenLien.length()>4) {
					 if (childrenLien.substring(0, 4).equalsIgnoreCase("http")) {

						 lien = childrenLien;
					 }
				 }

				  Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(lien));
				  activity.startActivity(browserIntent);

		        }

		    });

		return v;

	}

	public int getChildrenCount(int groupPosition) {

		return groups.get(groupPosition).children.size();

	}

	public Object getGroup(int groupPosition) {

		return groups.get(groupPosition);
	}

	public int getGroupCount() {
		return groups.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	// Part rows are headings; an ad row opens its link instead of expanding.
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A new row is built for each call, and the two flag arrays are read at this group's
		// position.
		CheckedTextView row = new CheckedTextView(activity);
		row.setText(groups.get(groupPosition).string);
		row.setPadding(48, 24, 16, 24);
		if (isheadGroup[groupPosition]) {
			row.setTextSize(18);
			row.setTypeface(null, Typeface.BOLD);
			row.setBackgroundColor(0xFFE0F2F1);
		}
		if (ispubGroup[groupPosition]) {
			row.setTextColor(0xFF1565C0);
			row.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(lienPub[groupPosition])));
				}
			});
		}
		return row;
	}

	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
	}

	/**
	 * Passes the group's id and name to Details as strings, so an id of 7 becomes the extra "7",
	 * and shows the interstitial only once it has finished loading.
	 */
	public void onGroupExpanded(int groupPosition) {

		Intent intent = new Intent(activity, Details.class);
		intent.putExtra("num",""+idGroup[groupPosition] );
		intent.putExtra("nameGroup",""+nameGroup[groupPosition] );
		activity.startActivity(intent);

				if (mInterstitialAd.isLoaded()) {
					mInterstitialAd.show();
				}
	}

	/**
	 * Ignores its argument and invalidates the whole list, which redraws the children that
	 * getLienPosition has written.
	 */
	public void setSuperOnGroupExpanded(int groupPosition) {

		super.notifyDataSetInvalidated();
	}


	/**
	 * getPosition must be called before execute. The dialog is shown on the UI thread,
	 * getLienPosition runs on a worker thread, and afterwards the dialog is dismissed and the list
	 * invalidated.
	 */
	private class GetLien extends AsyncTask<Void, Void, Void> {


        public int groupPosition=0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

            // pDialog is an adapter field, so a second task started while one is running replaces
            // the dialog the first task will dismiss.
            pDialog = new ProgressDialog(activity);
            pDialog.setMessage("Chargement ...");
            pDialog.setCancelable(false);
            pDialog.show();
		}

		public void getPosition(int pos) {

            groupPosition=pos;
		}

		@Override
		protected Void doInBackground( Void... unused ) {

			getLienPosition(groupPosition);
			return null;
		}

		@Override
		protected void onPostExecute( Void unused ) {
			super.onPostExecute(unused);

			if (pDialog.isShowing())
                                   pDialog.dismiss();

			setSuperOnGroupExpanded(groupPosition);

		}
	}



	/**
	 * For group id 12, the online path requests url0 + "12.json" and caches the reply as
	 * "12.jsone". The offline path, or any exception while fetching or caching, reads "12.jsone"
	 * instead.
	 */
	public void getLienPosition(int _groupPosition) {

		if (!dejaCherche[_groupPosition]) {
			recherche = 1;
			dejaCherche[_groupPosition] = true;
			ServiceHandler sh = new ServiceHandler();
			String jsonStr = "";

			if (!connecte){

				try {
					jsonStr = this.ReadSettings(activity, idGroup[_groupPosition]
							 + ".jsone");
				} catch (Exception e) {
				    e.printStackTrace();
                }
			}else {

			try {

				jsonStr = sh.makeServiceCall(url0 + idGroup[_groupPosition]
						+ ".json", 1);
				this.WriteSettings(jsonStr, idGroup[_groupPosition]
						+ ".jsone");

			} catch (Exception ef) {


				try {
					jsonStr = this.ReadSettings(activity, idGroup[_groupPosition]
							+ ".jsone");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

			// ReadSettings returns an empty string rather than null, so a missing cache fails JSON
			// parsing and is caught below. Only a null network reply reaches the else branch.
			if (jsonStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);

					arrayliens = jsonObj.getJSONArray("lien");

					// looping through all links of the group
					for (int i = 0; i < arrayliens.length(); i++) {
						JSONObject c = arrayliens.getJSONObject(i);

						// The value is discarded, but a missing "id" still throws JSONException,
						// which stops the loop for this group.
						c.getString(L_ID);

						String titre = c.getString(L_TITRE)
								.replace("u0092", "'");
						String desc = c.getString(L_DESC)
								.replace("u0092", "'");
						String lien = c.getString(L_URL);
						String type = c.getString(L_TYPE);

						// Overwrites slot i instead of appending, so each children list needs an
						// existing slot for every link in the reply.
						groups.get(_groupPosition).children.set(i, titre);
						types.get(_groupPosition).children.set(i, type);
						liens.get(_groupPosition).children.set(i, lien);
						descs.get(_groupPosition).children.set(i, desc);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				Log.e("ServiceHandler", "Couldn't get any data from the url");
			}

			// Reset only on the branch that performed a load.
			recherche = 0;

		}// Fin si pas deja cherch

	}

@SuppressWarnings("deprecation")
public String ReadSettings(Context context, String file){
	
	// Reads in chunks until read returns -1. Any exception, including a missing file, is
	// swallowed, and an empty string is returned in its place.
	char [] inputBuffer=new char[12550];
	 String s =null;
	
	 try{
		 FileInputStream fIn = context.openFileInput(file); 
		  InputStreamReader isr =new InputStreamReader(fIn); 
	      StringBuilder sb = new StringBuilder();
	      for (int n; (n = isr.read(inputBuffer)) > 0; ) { sb.append(inputBuffer, 0, n); }
	      isr.close();
		  s = sb.toString();
	 }
	 catch (Exception e){
		    }
	 
	 if (s==null) {s="";}
	 return s;
	 
}
/**
 * Replaces the whole file with data. Exceptions from opening and writing are swallowed.
 */
public void WriteSettings(String data, String file){  
	   FileOutputStream fOut = null;
	   OutputStreamWriter osw= null;
	   try{       

	fOut = activity.openFileOutput(file,MODE_PRIVATE); 
	        osw = new OutputStreamWriter(fOut);       
	        osw.write(data);      
	        osw.flush();      
	   } catch (Exception e) { 
	   }
        finally{
           try{
             osw.close();
             fOut.close();
           }
           catch (IOException e) {}
        }
	}
}
