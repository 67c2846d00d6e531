/*
 * Runs one homework quiz as a chat. Questions read from a stored JSON file are posted one by one
 * as message rows, the pupil answers inside the row, and each answer is graded, saved and scored.
 * Every step inserts a Message through MessagesBD, reloads all messages for the homework id and
 * replaces the list adapter, so the database, not the list, decides what is shown. The index iq
 * counts questions already posted and is saved on the Devoir after each post, so a reopened quiz
 * can resume and answer handlers grade against index iq - 1. Posting, grading and the next
 * question are chained with Handler delays of pause milliseconds, and the adapter picks each row's
 * layout from the message type and the question type.
 */
package aplus.psychologiedeenfance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Picasso.LoadedFrom;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Tchat extends CustomWindow {
	/**
	 * Interstitial ad loaded once in onCreate; the adapter shows it whenever a result or end row
	 * is drawn while an ad is ready.
	 */
	InterstitialAd mInterstitialAd;
	private ListView maListViewPerso;

	/**
	 * Homework id taken from the "iddev" extra. It names the JSON file and is parsed to int for
	 * every stored message, so it must hold digits.
	 */
	String iddevoir = "0";

	DevoirsBD dbd;
	Devoir devoir;

	List<Message> listem;
	MessagesBD dbm;
	Message newMessage = new Message("", "", "", 0, "", 0, 0, 2, 0, "00:00:00", 0,0);
	String jsonStr = "";
	JSONArray questions = null;
	/**
	 * T is the number of questions parsed from the JSON file. The question arrays below all have
	 * length T and share index i for one question.
	 */
	int T = 0, ijson = 0, ibd = 0, iqmax = 0;
	String[] numQst;
	String[] enonce;
	String[] solution;
	String[] typeQst;
	String[] pt;
	int[] afficheImage;
	/**
	 * iq is the index of the next question to post. pause is the delay in milliseconds between an
	 * answer, its grade and the next question.
	 */
	int iq = 0, pause = 1500;
	boolean begin = true, begin_continu = true, beginAffiche = true,
			premierAffichage = true, afficherAuMoinsUneFois = false;
	/**
	 * Database id of the latest question row, used to update that row once it is answered.
	 */
	long idQstEnCour = 0;
	long idRepEnCour = 0;
	Message QstEnCour;
	Message RepEnCour;
	/**
	 * Running totals recomputed from all stored messages by afficheScore.
	 */
	Float score = 0.0f, total = 0.0f;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tchat);
		menuOptions = R.menu.tchat;
		maListViewPerso = (ListView) findViewById(R.id.listviewperso);
		
		dbd = new DevoirsBD(this);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			iddevoir = extras.getString("iddev");
			// Loads the homework record, which is later needed for its title, saved progress and
			// scores. Without extras devoir stays null and iddevoir stays "0".
			devoir = dbd.showOneWithFile(iddevoir);
		}

		title = (TextView) findViewById(R.id.titleTchat);
		// Fixes the score title width at 74 dp, converted to pixels for this screen's density.
		title.getLayoutParams().width = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 74, getResources()
						.getDisplayMetrics());
		
		// Only the course and home buttons stay visible on this screen.
		ButtonCours.setVisibility(View.VISIBLE);
		ButtonMesQuiz.setVisibility(View.GONE);
		ButtonQuiz.setVisibility(View.GONE);
		ButtonHome.setVisibility(View.VISIBLE);
		
		mInterstitialAd = new InterstitialAd(this);
	    mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
	    // Closing the ad needs no action, because the chat continues from its pending Handler
	    // callbacks.
	    mInterstitialAd.setAdListener(new AdListener() {
	        @Override
	        public void onAdClosed() {

	        }
	    });
	    AdRequest adRequest = new AdRequest.Builder().build();
	    // The ad loads in the background; isLoaded checks in the adapter decide whether it is
	    // shown.
	    mInterstitialAd.loadAd(adRequest);

		// Creates the local quiz folder where downloaded question images are kept.
		creeSdcardDossier("APLUS/Quiz");
		
		try {
			// The questions come from an app-private file named after the homework id, e.g.
			// "12.json".
			jsonStr = ReadSettings(this, iddevoir + ".json");
			JSONObject c = new JSONObject(jsonStr);
			questions = c.getJSONArray("questions");

			T = questions.length();
			numQst = new String[T];
			enonce = new String[T];
			solution = new String[T];
			typeQst = new String[T];
			pt = new String[T];
			afficheImage = new int[T];
			// Each question supplies a number, text, solution, question type and points. "@name@"
			// in the text and the solution is replaced with the pupil name held in hpseudo.
			for (int i = 0; i < questions.length(); i++) {
				JSONObject cj = questions.getJSONObject(i);
				numQst[i] = cj.getString("numQst");
				enonce[i] = decode(cj.getString("enonce"));
				enonce[i] = enonce[i].replace("@name@", hpseudo);
				solution[i] = decode(cj.getString("solution"));
				solution[i] = solution[i].replace("@name@", hpseudo);
				typeQst[i] = cj.getString("typeQst");
				pt[i] = cj.getString("pt");
				afficheImage[i] = 0;
			}
			Log.d("Alex ", "> " + enonce[2]);
			Log.d("Alex Martin ",
					"> et oui sa donne tres tres bien cool " + Integer.toString(T));
		} catch (Exception e) {
			Log.d("Alex Martin2 ", "> et oui sa donne tres tres bien cool");
			e.printStackTrace();
		}
		

		// Insertion du premier Titre du devoir.
		dbm = new MessagesBD(this);

		if (newMessage.getEnonce().equalsIgnoreCase("") == false) {
			idQstEnCour = dbm.insertMessage(newMessage);
		}

		// Whether messages are already stored decides between a new run and a resume.
		listem = dbm.getDevoirMessage(iddevoir);
		// No stored messages means a new run: a title row (type -1) with the homework title is
		// inserted and shown, then the first question is posted after the delay, if the questions
		// file gave any.
		if (listem == null) {
			Log.d("Alex Martin3 ", "> et oui sa donne tres tres bien cool");
			QstEnCour = new Message("", devoir.getTitre(), "", 0, "", 0, 0, 2,
					Integer.parseInt(iddevoir), "00:15:00", -1,0);
			idQstEnCour = dbm.insertMessage(QstEnCour);
			listem = dbm.getDevoirMessage(iddevoir);
			MessageAdapter adapter = new MessageAdapter(this, iddevoir, listem);
			maListViewPerso.setAdapter(adapter);
			if (T > 0) afficheNewQuestion0();
		} else {

			// Resume: the last stored message is taken as the current question and iq comes from
			// the saved last-question index. The list scrolls to the end and the title shows the
			// saved score.
			begin = false;
			beginAffiche = false;
			QstEnCour = listem.get(listem.size() - 1);
			idQstEnCour = QstEnCour.getId();
			iq = devoir.getLastQuestion();
			MessageAdapter adapter = new MessageAdapter(this, iddevoir, listem);
			maListViewPerso.setAdapter(adapter);
			maListViewPerso.setSelection(listem.size() - 1);
			beginAffiche = true;
			title.setText(Float.toString(devoir.getScoreEleve()) + " / "
					+ Float.toString(devoir.getScoreTotal()));

		}
	}

	/**
	 * Posts question iq after pause ms and saves progress. It repeats itself for question types 0
	 * and 1, which need no answer, so text and image rows appear one by one until a question waits
	 * for input. Example: types 0, 1, 2 are posted at 1.5 s, 3 s and 4.5 s, then the chain stops
	 * with iq = 3. When such a question is the last one, the end row follows.
	 */
	public void afficheNewQuestion0() {
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The question row carries its number, text, type and points. Its points are what
				// afficheScore adds to the total.
				QstEnCour = new Message("" + numQst[iq], enonce[iq], "",
						Integer.parseInt(typeQst[iq]), "", 0,
						Float.parseFloat(pt[iq]), 2, Integer.parseInt(iddevoir),
						"00:15:00", 0,0);
				idQstEnCour = dbm.insertMessage(QstEnCour);
				List<Message> listem = dbm.getDevoirMessage(iddevoir);
				MessageAdapter adapter = new MessageAdapter(Tchat.this, iddevoir,
						listem);
				maListViewPerso.setAdapter(adapter);
				iq++;

				// Saving iq after each post is what lets onCreate resume at the right question.
				devoir.setLastQuestion(iq);
				dbd.updateDevoir(devoir.getId(), devoir);

				// Only non-interactive types continue the chain. For the other types, the next
				// post waits for an answer handler to call afficheNewQuestion.
				if (QstEnCour.getTypeQst() == 1 || QstEnCour.getTypeQst() == 0) {
					if (iq < T) afficheNewQuestion0(); else adapter.afficheNewQuestion();
				}

			}
		}, pause);
	}

	

	@Override
	public String ReadSettings(Context context, String file) {
		FileInputStream fIn;
		InputStreamReader isr;
		char[] inputBuffer = new char[100000];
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
		return data;
	}

	/**
	 * Calcul et affiche les scores (total et reel)
	 * 
	 * @param listem2
	 */
	public void afficheScore(List<Message> listem2) {
		// Recomputes both sums from scratch over every message: question rows (type 0) add their
		// points to total, and rows of type 2, 22 and 3 add to score. Example: two 2-point
		// questions with one right give total 4.0 and score 2.0, shown as "2.0 / 4.0"; type 3 rows
		// are inserted with 0 and add nothing.
		score = 0.0f;
		total = 0.0f;
		for (int i = 0; i < listem2.size(); i++) {
			Message m = listem2.get(i);
			if (m.getType() == 0) {
				total = total + m.getResultRep();
			} else if (m.getType() == 2 || m.getType() == 22 || m.getType() == 3) {
				score = score + m.getResultRep();
			}
		}
		title.setText(Float.toString(score) + " / " + Float.toString(total));
		// Once every question has been posted, the homework is marked with state 1.
		if (iq == T) {
			devoir.setEtat(1);
		}
		// The time of this scoring is saved in the niveau field in the form "(dd-MM-yyyy
		// HH:mm:ss)".
		SimpleDateFormat spdf = new SimpleDateFormat("dd-MM-yyyy");
		String date = spdf.format(new Date());
		spdf = new SimpleDateFormat("HH:mm:ss");
		String heure = spdf.format(new Date());
		devoir.setNiveau("(" + date + "  " + heure + ")");
		devoir.setScoreEleve(score);
		devoir.setScoreTotal(total);
		// Saves scores and progress so the homework list and a later resume can see them.
		dbd.updateDevoir(devoir.getId(), devoir);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// quitter closes the screen, menu_tchat1 offers to restart and menu_tchat2 offers to
		// delete.
		switch (item.getItemId()) {
		case R.id.quitter:
			finish();
			return true;
		case R.id.option:
			return true;
		case (R.id.menu_tchat1):
			AlertDialog.Builder confirmation0 = new AlertDialog.Builder(
					new ContextThemeWrapper(Tchat.this,
							R.style.AlertDialogCustom));
			confirmation0.setIcon(R.drawable.ic_launcher);
			confirmation0.setMessage(getString(R.string.info9));
			confirmation0.setPositiveButton(getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// Restart deletes every message of this homework and opens a new Tchat
							// on the same id. Its empty message list triggers a fresh run from the
							// title row.
							dbm.removeMessageWithIdDevoir(Integer
									.parseInt(iddevoir));
							Intent activite = new Intent(Tchat.this,
									Tchat.class);
							activite.putExtra("iddev", iddevoir);
							startActivity(activite);
						}
					});
			confirmation0.setNegativeButton(getString(R.string.no),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.cancel();
						}
					});
			confirmation0.show();
			return false;
		case (R.id.menu_tchat2):
			AlertDialog.Builder confirmation = new AlertDialog.Builder(
					new ContextThemeWrapper(Tchat.this,
							R.style.AlertDialogCustom));
			confirmation.setIcon(R.drawable.ic_launcher);
			confirmation.setMessage(getString(R.string.info10));
			confirmation.setPositiveButton(getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// Deletion removes the messages and the homework record with its file,
							// then opens the MesDevoirs list.
							dbm.removeMessageWithIdDevoir(Integer
									.parseInt(iddevoir));
							dbd.removeDevoirWithFile(Integer.parseInt(iddevoir));
							Intent activite = new Intent(Tchat.this,
									MesDevoirs.class);
							startActivity(activite);
						}
					});
			confirmation.setNegativeButton(getString(R.string.no),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.cancel();
						}
					});
			confirmation.show();
			return false;
		default:
			return false;
		}
	}

	/**
	 * Builds one row view per stored message. The answer buttons inside the rows drive grading and
	 * the next question, so this adapter holds most of the quiz logic. It is recreated with a new
	 * list after every database change instead of being notified.
	 */
	public class MessageAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<Message> mList;
		private Context mContext;
		private String iddevoir = "";
		/**
		 * Height of one checkbox row, 60 dp in pixels, used to size the nested choice list.
		 */
		int heightCheck =  (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 60, getResources()
						.getDisplayMetrics());

		public MessageAdapter(Context context, String i, List<Message> list) {
			mContext = context;
			mList = list;
			mInflater = LayoutInflater.from(context);
			iddevoir = i;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The item id is the list position, not the database id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			LinearLayout layoutView;

			// Every branch below inflates its own layout, so the recycled view is replaced.
			if (convertView == null) {
				layoutView = (LinearLayout) mInflater.inflate(R.layout.affichageitem_tchat0, parent, false);
			} else {
				layoutView = (LinearLayout) convertView;
			}

			// Type -1 is the homework title row.
			if (mList.get(position).getType() == -1) {
				layoutView = (LinearLayout) mInflater.inflate(R.layout.enonce_titre, parent, false);
				final TextView enonce = (TextView) layoutView.findViewById(R.id.enonce);
				enonce.setText(mList.get(position).getEnonce());

			} else if ((mList.get(position).getType() == 0)) {
				// typeQst 0 is plain text, and afficheReponse turns answered questions into type 0
				// as well. So a multiple-choice text stored as "stem@-@choice1@-@choice2" shows
				// only "stem" here.
				if (mList.get(position).getTypeQst() == 0) {
					layoutView = (LinearLayout) mInflater.inflate(R.layout.enonce_0, parent, false);
					final TextView enonce = (TextView) layoutView.findViewById(R.id.enonce);
					String e = mList.get(position).getEnonce();
					String[] decode = e.split("@-@");
					if (decode != null) {
						e = decode[0];
					}
					String nq = mList.get(position).getNumQst();
					// An empty question number shows the text alone, without the question heading.
					if (nq.equalsIgnoreCase("")) {
						enonce.setText(e);
					} else {
						enonce.setText(getString(R.string.question) + " " + nq + "\n" + e);
					}

				} else if (mList.get(position).getTypeQst() == 1) {

					layoutView = (LinearLayout) mInflater.inflate(R.layout.enonce_1, parent, false);
					mv = (ImageView) layoutView.findViewById(R.id.image11);
					// 140 here is in pixels; the download branch later resets it to 140 dp.
					mv.getLayoutParams().height = 140;
					final String nImg = mList.get(position).getEnonce();

					// The enonce of an image question is a file name under APLUS/Quiz on external
					// storage.
					final File file = new File(Environment.getExternalStorageDirectory().getPath() + "/APLUS/Quiz/" + nImg);
					final boolean dansQuiz = estDansDossierQuiz(file);

					// A local copy is used only if it exists and its canonical path lies inside
					// the quiz folder; otherwise the image comes from the server.
					if (!file.exists() || !dansQuiz) {
						// With storage available and a name inside the folder, the image is
						// fetched twice: once into a Target that saves it, and once into the view.
						if (sdcardExistante && dansQuiz) {
							// Enregistre l'image telechargee sur la carte SD
							final Target target = new Target() {

								@Override
								public void onBitmapFailed(Drawable errorDrawable) {
								}

								@Override
								public void onBitmapLoaded(final Bitmap bitmap,
										LoadedFrom from) {
									// The JPEG compression at quality 100 and the file write run
									// on a new thread, off the main thread.
									new Thread(new Runnable() {

										@Override
										public void run() {
											try {
												file.createNewFile();
												FileOutputStream ostream = new FileOutputStream(
														file);
												bitmap.compress(
														CompressFormat.JPEG,
														100, ostream);
												ostream.close();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}).start();
								}

								@Override
								public void onPrepareLoad(Drawable placeHolderDrawable) {
								}
							};

							// The remote path is urlQuizI, then images/devoir/, then the file
							// name.
							RequestCreator request = Picasso.with(mContext)
									.load(urlQuizI + "images/devoir/" + nImg);
							request.into(target);
							// Picasso holds the target only weakly; the row's image keeps it until it is saved.
							mv.setTag(target);

							mv.getLayoutParams().height = (int) TypedValue.applyDimension(
											TypedValue.COMPLEX_UNIT_DIP, 140,getResources()
											.getDisplayMetrics());

							request.placeholder(R.drawable.progress);
							request.fit().centerCrop().into(mv);

						} else {
							// Without storage, or with a name outside the folder, the image is
							// only displayed and never saved.
							RequestCreator request = Picasso.with(mContext).load(urlQuizI + "images/devoir/" + nImg);
							request.placeholder(R.drawable.progress);
							request.fit().centerCrop().into(mv);
						}

					} else {
						Uri uri = Uri.fromFile(file);
						Picasso.with(mContext).load(uri).fit().centerCrop().into(mv);
					}
					

					// Tapping the image opens AfficheImage with the local path, the same path the
					// download saves to.
					mv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,
									AfficheImage.class);
							intent.putExtra(
									"chImage",
									Environment
											.getExternalStorageDirectory()
											.getPath()
											+ "/APLUS/Quiz/" + nImg);
							mContext.startActivity(intent);
						}
					});

				} else if (mList.get(position).getTypeQst() == 2) {

					// True/false question. Each button first posts the pupil's answer, then after
					// pause grades it against solution[iq - 1]. That is the question posted last,
					// because iq was already advanced when it was posted.
					layoutView = (LinearLayout) mInflater.inflate(R.layout.enonce_2, parent, false);

					final TextView numq = (TextView) layoutView
							.findViewById(R.id.numq);
					numq.setText(getString(R.string.question) + " "
							+ mList.get(position).getNumQst());

					final TextView enonce = (TextView) layoutView
							.findViewById(R.id.enonce);
					enonce.setText(mList.get(position).getEnonce());

					Button bouton = (Button) layoutView
							.findViewById(R.id.button21);
					bouton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							afficheReponse(getString(R.string.vrai));
							final Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									// Solution "1" means true. A right answer inserts a type 2 row
									// worth the question's points; a wrong one inserts a type 3
									// row with 0 points that shows the right answer.
									if (solution[iq - 1]
											.equalsIgnoreCase("1")) {
										dbm.insertMessage(new Message(
												"", "", "", 0, "", 0, Float
														.parseFloat(pt[iq - 1]),
												2, Integer
														.parseInt(iddevoir),
												"00:15:00", 2,0));
									} else {
										dbm.insertMessage(new Message(
												"", getString(R.string.faux),
												"", 0, "", 0, 0, 2, Integer
														.parseInt(iddevoir),
												"00:15:00", 3,0));
									}
									// The score is recomputed from the full list, the list is
									// rebuilt and scrolled to the end, then the next question or
									// the end row is posted.
									List<Message> listem = dbm.getDevoirMessage(iddevoir);

									afficheScore(listem);
									MessageAdapter adapter = new MessageAdapter(
											Tchat.this, iddevoir, listem);
									premierAffichage = false;
									maListViewPerso.setAdapter(adapter);
									maListViewPerso
											.setSelection(listem.size() - 1);
									afficheNewQuestion();
								}
							}, pause);
						}
					});

					bouton = (Button) layoutView.findViewById(R.id.button22);
					bouton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							afficheReponse(getString(R.string.faux));
							final Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									// Mirror of the first button: here solution "0" is the right
									// answer.
									if (solution[iq - 1]
											.equalsIgnoreCase("0")) {
										dbm.insertMessage(new Message(
												"", "", "", 0, "", 0,
												Float.parseFloat(pt[iq - 1]),
												2, Integer
														.parseInt(iddevoir),
												"00:15:00", 2,0));
									} else {
										dbm.insertMessage(new Message(
												"", getString(R.string.vrai),
												"", 0, "", 0, 0, 2, Integer
														.parseInt(iddevoir),
												"00:15:00", 3,0));
									}
									List<Message> listem = dbm.getDevoirMessage(iddevoir);
									MessageAdapter adapter = new MessageAdapter(
											Tchat.this, iddevoir, listem);
									afficheScore(listem);
									premierAffichage = false;
									maListViewPerso.setAdapter(adapter);
									maListViewPerso
											.setSelection(listem.size() - 1);
									afficheNewQuestion();
								}
							}, pause);
						}
					});
				} else if (mList.get(position).getTypeQst() == 3) {
					// Yes/no question, graded exactly like true/false, with solution "1" for yes
					// and "0" for no.
					layoutView = (LinearLayout) mInflater.inflate(R.layout.enonce_3, parent, false);

					final TextView numq = (TextView) layoutView.findViewById(R.id.numq);
					numq.setText(getString(R.string.question) + " " + mList.get(position).getNumQst());


					final TextView enonce = (TextView) layoutView.findViewById(R.id.enonce);
					enonce.setText(mList.get(position).getEnonce());

					Button bouton = (Button) layoutView.findViewById(R.id.button31);
					bouton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							afficheReponse(getString(R.string.yes));
							final Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (solution[iq - 1]
											.equalsIgnoreCase("1")) {
										dbm.insertMessage(new Message(
												"", "", "", 0, "", 0, Float
														.parseFloat(pt[iq - 1]),
												2, Integer
														.parseInt(iddevoir),
												"00:15:00", 2,0));
									} else {
										dbm.insertMessage(new Message(
												"", getString(R.string.no),
												"", 0, "", 0, 0, 2, Integer
														.parseInt(iddevoir),
												"00:15:00", 3,0));
									}
									List<Message> listem = dbm.getDevoirMessage(iddevoir);
									MessageAdapter adapter = new MessageAdapter(
											Tchat.this, iddevoir, listem);
									afficheScore(listem);
									premierAffichage = false;
									maListViewPerso.setAdapter(adapter);
									maListViewPerso
											.setSelection(listem.size() - 1);
									afficheNewQuestion();
								}
							}, pause);
						}
					});

					bouton = (Button) layoutView.findViewById(R.id.button32);
					bouton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							afficheReponse(getString(R.string.no));
							final Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (solution[iq - 1]
											.equalsIgnoreCase("0")) {
										dbm.insertMessage(new Message(
												"", "", "", 0, "", 0,
												Float.parseFloat(pt[iq - 1]),
												2, Integer
														.parseInt(iddevoir),
												"00:15:00", 2,0));
									} else {
										dbm.insertMessage(new Message(
												"", getString(R.string.yes),
												"", 0, "", 0, 0, 2, Integer
														.parseInt(iddevoir),
												"00:15:00", 3,0));
									}
									List<Message> listem = dbm.getDevoirMessage(iddevoir);
									MessageAdapter adapter = new MessageAdapter(
											Tchat.this, iddevoir, listem);
									afficheScore(listem);
									premierAffichage = false;
									maListViewPerso.setAdapter(adapter);
									maListViewPerso
											.setSelection(listem.size() - 1);
									afficheNewQuestion();
								}
							}, pause);
						}
					});

				} else if (mList.get(position).getTypeQst() == 4) {
					layoutView = (LinearLayout) mInflater.inflate(R.layout.enonce_4, parent, false);

					final TextView numq = (TextView) layoutView
							.findViewById(R.id.numq);
					numq.setText(getString(R.string.question) + " "
							+ mList.get(position).getNumQst());

					final TextView enonce = (TextView) layoutView
							.findViewById(R.id.enonce);
					// The text holds the stem, then each choice, all separated by "@-@". Choice
					// part i gets index i - 1 and starts unchecked.
					String[] decode = mList.get(position).getEnonce()
							.split("@-@");

					String e = "";

					if (decode != null) {
						e = decode[0];
						// The array is stored in the adapter field modelItems, so the button reads
						// the array built by the last multiple-choice row this adapter drew.
						modelItems = new Model[decode.length - 1];
						for (int i = 1; i < decode.length; i++) {
							modelItems[i - 1] = new Model(decode[i], 0);
						}

					}

					enonce.setText(e);

					ListView lv = (ListView) layoutView
							.findViewById(R.id.listView41);
					CustomAdapterListCheck adapterList = new CustomAdapterListCheck(
							mContext, modelItems);
					// The nested list gets a fixed height of one 60 dp row per choice plus 40 px,
					// so all choices show inside the chat row. Example: 3 choices give three row
					// heights plus 40.
					lv.getLayoutParams().height = heightCheck
							* modelItems.length + 40;
					lv.setAdapter(adapterList);

					Button bouton = (Button) layoutView
							.findViewById(R.id.button41);
					bouton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Builds the displayed answer as one "\n- choice" line per ticked box.
							String rep = "";
							for (int i = 0; i < modelItems.length; i++) {
								if (modelItems[i].getValue() == 1) {
									String m = modelItems[i].getName();
									rep = rep + "\n- " + m;
								}
							}
							afficheReponse(rep);
							final Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									// Indices des choix coches, au format de la solution
									String rep = "";
									// Example: ticks on choices 0 and 2 give rep "@-@0@-@2".
									for (int i = 0; i < modelItems.length; i++) {
										if (modelItems[i].getValue() == 1) {
											rep = rep + "@-@"+i;
										}
									}
									// For that rep, three solution forms are accepted: "@-@0@-@2"
									// as is, "0@-@2" once prefixed with the separator, and
									// "0@-@2@-@" when matched against rep with a trailing
									// separator.
									String rep0 = "@-@"+solution[iq - 1];
									if (solution[iq - 1]
											.equalsIgnoreCase(rep) || rep.equalsIgnoreCase(rep0) || rep0.equalsIgnoreCase(rep+"@-@")) {
										dbm.insertMessage(new Message(
												"", "", "", 0, "", 0, Float
														.parseFloat(pt[iq - 1]),
												2, Integer
														.parseInt(iddevoir),
												"00:15:00", 2,0));
									} else {
										
										// On a wrong answer the solution indices are turned back
										// into choice names, skipping the empty part that a
										// leading "@-@" produces. Example: "@-@1" gives "\n- "
										// followed by the name of choice 1.
										String[] decode = solution[iq - 1]
												.split("@-@");

										String e = "";

										if (decode != null) {
											e = "";
											for(int i=0;i<decode.length;i++){
												if(decode[i].equalsIgnoreCase("")==false){
													int index = Integer.parseInt(decode[i]);
													e = e+ "\n- "+modelItems[index].getName();
												}												
											}
										}
										
										dbm.insertMessage(new Message(
												"", e, "",
												0, "", 0, 0, 2, Integer
														.parseInt(iddevoir),
												"00:15:00", 3,0));
									}
									List<Message> listem = dbm.getDevoirMessage(iddevoir);
									MessageAdapter adapter = new MessageAdapter(
											Tchat.this, iddevoir, listem);
									afficheScore(listem);
									premierAffichage = false;
									maListViewPerso.setAdapter(adapter);
									maListViewPerso
											.setSelection(listem.size() - 1);
									afficheNewQuestion();
								}
							}, pause);
						}
					});
				} else if (mList.get(position).getTypeQst() == 5) {

					// Free-text question: the answer and the solution both pass through
					// cleanChaine and are compared ignoring case, so "Le Chat" matches "lechat".
					layoutView = (LinearLayout) mInflater.inflate(R.layout.enonce_5, parent, false);
					final TextView numq = (TextView) layoutView.findViewById(R.id.numq);
					numq.setText(getString(R.string.question) + " " + mList.get(position).getNumQst());
					final TextView enonce = (TextView) layoutView.findViewById(R.id.enonce);
					enonce.setText(mList.get(position).getEnonce());
					final EditText text51 = (EditText) layoutView.findViewById(R.id.editText51);
					Button bouton = (Button) layoutView.findViewById(R.id.button52);
					bouton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							afficheReponse(text51.getText().toString());
							final Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									String rep = text51.getText().toString();
									String rep0 = solution[iq - 1];
									String rep1 = cleanChaine(rep);
									String rep2 = cleanChaine(rep0);
									if (rep2
											.equalsIgnoreCase(rep1)) {
										dbm.insertMessage(new Message(
												"", "", "", 0, "", 0, Float
														.parseFloat(pt[iq - 1]),
												2, Integer
														.parseInt(iddevoir),
												"00:15:00", 2,0));
									} else {
										// A wrong text answer stores the raw solution as the row
										// text.
										dbm.insertMessage(new Message(
												"", solution[iq - 1],
												"", 0, "", 0, 0, 2, Integer
														.parseInt(iddevoir),
												"00:15:00", 3,0));
									}
									List<Message> listem = dbm.getDevoirMessage(iddevoir);
									MessageAdapter adapter = new MessageAdapter(
											Tchat.this, iddevoir, listem);
									afficheScore(listem);
									premierAffichage = false;
									maListViewPerso.setAdapter(adapter);
									maListViewPerso
											.setSelection(listem.size() - 1);
									afficheNewQuestion();
								}
							}, pause);
							// The keyboard is hidden right after the click, before the delayed
							// grading runs.
							hideKeyboard();
						}
					});
				} else if (mList.get(position).getTypeQst() == 6) {

					// Self-assessed question. Both buttons set the question's points to 1, so the
					// total always grows by exactly 1.
					layoutView = (LinearLayout) mInflater.inflate(R.layout.enonce_7, parent, false);

					final TextView numq = (TextView) layoutView
							.findViewById(R.id.numq);

					numq.setText(getString(R.string.question) + " "
							+ mList.get(position).getNumQst());

					final TextView enonce = (TextView) layoutView
							.findViewById(R.id.enonce);
					enonce.setText(mList.get(position).getEnonce());

					Button bouton = (Button) layoutView
							.findViewById(R.id.button31);
					bouton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							afficheReponse("Je connais la rponse");
							final Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									// Both the stored question row and pt[iq - 1] are set to 1, so
									// the stored points and the in-memory points agree.
									QstEnCour.setResultRep(1.0f);
									dbm.updateMessage((int) idQstEnCour,
											QstEnCour);
									pt[iq - 1] = "1";
									dbm.insertMessage(new Message(
											"", "", "", 0, "", 0, 1, 2, Integer
													.parseInt(iddevoir),
											"00:15:00", 22,0));
									List<Message> listem = dbm.getDevoirMessage(iddevoir);
									MessageAdapter adapter = new MessageAdapter(
											Tchat.this, iddevoir, listem);
									afficheScore(listem);
									premierAffichage = false;
									maListViewPerso.setAdapter(adapter);
									maListViewPerso
											.setSelection(listem.size() - 1);
									afficheNewQuestion();
								}
							}, pause);

						}
					});

					bouton = (Button) layoutView.findViewById(R.id.button32);
					bouton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							afficheReponse(getString(R.string.jeveuxvoir));
							final Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									QstEnCour.setResultRep(1.0f);
									dbm.updateMessage((int) idQstEnCour,
											QstEnCour);
									pt[iq - 1] = "1";
									// Asking to see the answer inserts a type 33 row with the
									// solution and 0 points; afficheScore does not count type 33.
									dbm.insertMessage(new Message(
											"", solution[iq - 1],
											"", 0, "", 0, 0, 2, Integer
													.parseInt(iddevoir),
											"00:15:00", 33,0));
									List<Message> listem = dbm.getDevoirMessage(iddevoir);
									MessageAdapter adapter = new MessageAdapter(
											Tchat.this, iddevoir, listem);
									afficheScore(listem);
									premierAffichage = false;
									maListViewPerso.setAdapter(adapter);
									maListViewPerso
											.setSelection(listem.size() - 1);
									afficheNewQuestion();
								}
							}, pause);
						}
					});

				} else if (mList.get(position).getTypeQst() == 7) {

					// Typed answer with several accepted solutions; the input type is plain text
					// with the no-suggestions flag.
					layoutView = (LinearLayout) mInflater.inflate(R.layout.enonce_6, parent, false);

					final TextView numq = (TextView) layoutView
							.findViewById(R.id.numq);
					numq.setText(getString(R.string.question) + " "
							+ mList.get(position).getNumQst());

					final TextView enonce = (TextView) layoutView
							.findViewById(R.id.enonce);
					enonce.setText(mList.get(position).getEnonce());
					final EditText text61 = (EditText) layoutView
							.findViewById(R.id.editText61);
					text61.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

					Button bouton = (Button) layoutView
							.findViewById(R.id.button62);
					bouton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							afficheReponse(text61.getText().toString());
							final Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									String rep1 = text61.getText().toString();
									String rep = cleanChaine(rep1);

									String rep0 = solution[iq - 1];
									String rep2 = solution[iq - 1];

									// Plusieurs reponses acceptees, separees par ";"
									String[] decode = rep0.split(";");
									Boolean vrai = false;
									if (decode != null) {
										// Each alternative is normalized before the comparison.
										// Example: solution "chien;chiot" accepts "Chiot".
										for (int i = 0; i < decode.length; i++) {
											decode[i] = cleanChaine(decode[i]);
											if (decode[i]
													.equalsIgnoreCase(rep)) {
												vrai = true;
												break;
											}
										}
									}
									// For a wrong answer the alternatives are shown joined by " ou
									// ", e.g. "chien ou chiot".
									String rep3 = rep0.replaceAll(";", " ou ");

									rep0 = cleanChaine(rep0);

									// The whole cleaned solution is accepted too, which covers a
									// solution with no ";".
									if (rep0.equalsIgnoreCase(rep) || vrai) {
										
										dbm.insertMessage(new Message(
												"", "", "", 0, "", 0, Float
														.parseFloat(pt[iq - 1]),
												2, Integer
														.parseInt(iddevoir),
												"00:15:00", 2,0));
									} else {
										dbm.insertMessage(new Message(
												"", rep3, "",
												0, "", 0, 0, 2, Integer
														.parseInt(iddevoir),
												"00:15:00", 3,0));
									}
									List<Message> listem = dbm.getDevoirMessage(iddevoir);
									MessageAdapter adapter = new MessageAdapter(
											Tchat.this, iddevoir, listem);
									afficheScore(listem);
									premierAffichage = false;
									maListViewPerso.setAdapter(adapter);
									maListViewPerso
											.setSelection(listem.size() - 1);
									afficheNewQuestion();
								}
							}, pause);
							hideKeyboard();
						}
					});

				} else {
					// Unknown question types fall back to a row that shows the text, solution,
					// question type and message type.
					layoutView = (LinearLayout) mInflater.inflate(R.layout.affichageitem_tchat2, parent, false);

					final TextView titre = (TextView) layoutView
							.findViewById(R.id.titre);
					final TextView desc = (TextView) layoutView
							.findViewById(R.id.desc);
					final TextView niveau = (TextView) layoutView
							.findViewById(R.id.niveau);
					final TextView qst = (TextView) layoutView
							.findViewById(R.id.qst);
					titre.setText(mList.get(position).getEnonce());
					desc.setText(mList.get(position).getSolution());
					niveau.setText(String.valueOf(mList.get(position)
							.getTypeQst()));
					qst.setText(String.valueOf(mList.get(position).getType()));
				}
			} else if (mList.get(position).getType() == 1) {
				// Type 1 is the pupil's own answer row.
				layoutView = (LinearLayout) mInflater.inflate(R.layout.reponse, parent, false);

				final TextView reponse = (TextView) layoutView
						.findViewById(R.id.reponse);
				reponse.setText(mList.get(position).getReponse());

			} else if (mList.get(position).getType() == 2) {
				// Type 2 is a right answer and shows the points gained, e.g. "+ 2.0 pt".
				layoutView = (LinearLayout) mInflater.inflate(R.layout.rep_bonne, parent, false);
				final TextView ptrep = (TextView) layoutView.findViewById(R.id.pt_rep);
				ptrep.setText("+ " + mList.get(position).getResultRep() + " pt");

				// This check runs each time the row is drawn, including redraws of older rows
				// after the list is rebuilt.
				if (mInterstitialAd.isLoaded()) {
			        mInterstitialAd.show();
			    } 

			} else if (mList.get(position).getType() == 3) {

				// Type 3 is a wrong answer and shows the right answer text.
				layoutView = (LinearLayout) mInflater.inflate(R.layout.rep_fausse, parent, false);
				final TextView enonce = (TextView) layoutView.findViewById(R.id.enonce);
				enonce.setText(mList.get(position).getEnonce());
				if (mInterstitialAd.isLoaded()) {
			        mInterstitialAd.show();
			    } 
			} else if (mList.get(position).getType() == 22) {

				// Type 22 is a self-declared right answer.
				layoutView = (LinearLayout) mInflater.inflate(R.layout.rep_bonnes, parent, false);

				final TextView ptrep = (TextView) layoutView.findViewById(R.id.pt_rep);
				ptrep.setText("+ " + mList.get(position).getResultRep() + " pt");

				if (mInterstitialAd.isLoaded()) {
			        mInterstitialAd.show();
			    } 

			} else if (mList.get(position).getType() == 33) {

				// Type 33 shows the solution the pupil asked to see.
				layoutView = (LinearLayout) mInflater.inflate(R.layout.rep_demande, parent, false);

				final TextView enonce = (TextView) layoutView.findViewById(R.id.enonce);
				enonce.setText(mList.get(position).getEnonce());

				if (mInterstitialAd.isLoaded()) {
			        mInterstitialAd.show();
			    } 
			} else {
				// Any other type ends up here. In practice this is the type 4 row posted after the
				// last question, with the saved score and the restart and delete buttons.
				layoutView = (LinearLayout) mInflater.inflate(R.layout.enonce_termine, parent, false);

				final TextView enonce = (TextView) layoutView.findViewById(R.id.enonce);
				final TextView note = (TextView) layoutView.findViewById(R.id.noteTchat);
				// Reads the score saved on devoir by afficheScore, not the live fields.
				note.setText(Float.toString(devoir.getScoreEleve()) + " / "+ Float.toString(devoir.getScoreTotal()));

				Button bouton = (Button) layoutView.findViewById(R.id.buttont1);
				bouton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Same restart and delete flows as the menu items, built without the
						// custom dialog theme.
						AlertDialog.Builder confirmation0 = new AlertDialog.Builder(
								Tchat.this);
						confirmation0.setIcon(R.drawable.ic_launcher);
						confirmation0
								.setMessage(getString(R.string.info9));
						confirmation0.setPositiveButton(getString(R.string.yes),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dbm.removeMessageWithIdDevoir(Integer
												.parseInt(iddevoir));
										Intent activite = new Intent(Tchat.this,
												Tchat.class);
										activite.putExtra("iddev",
												iddevoir);
										startActivity(activite);
									}
								});
						confirmation0.setNegativeButton(getString(R.string.no),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								});
						confirmation0.show();
					}
				});

				bouton = (Button) layoutView.findViewById(R.id.buttont2);
				bouton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						AlertDialog.Builder confirmation = new AlertDialog.Builder(
								Tchat.this);
						confirmation.setIcon(R.drawable.ic_launcher);
						confirmation
								.setMessage(getString(R.string.info10));
						confirmation.setPositiveButton(getString(R.string.yes),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dbm.removeMessageWithIdDevoir(Integer
												.parseInt(iddevoir));
										dbd.removeDevoirWithFile(Integer
												.parseInt(iddevoir));
										Intent activite = new Intent(Tchat.this,
												MesDevoirs.class);
										startActivity(activite);
									}
								});
						confirmation.setNegativeButton(getString(R.string.no),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								});
						confirmation.show();
					}
				});
				
				if (mInterstitialAd.isLoaded()) {
			        mInterstitialAd.show();
			    } 
				

			}

			return layoutView;
		}

		private boolean estDansDossierQuiz(File f) {
			// Canonical paths resolve "..", so a name such as "../x.jpg" yields a path outside the
			// folder and fails the prefix check. Any I/O error also counts as outside.
			try {
				File base = new File(Environment.getExternalStorageDirectory().getPath() + "/APLUS/Quiz").getCanonicalFile();
				File cible = f.getCanonicalFile();
				// The trailing separator keeps a sibling folder such as "Quiz2" from passing as
				// inside.
				return cible.getPath().startsWith(base.getPath() + File.separator);
			} catch (IOException e) {
				return false;
			}
		}

		private void hideKeyboard() {
			// Without a focused view there is no window token and nothing to hide.
			View view = Tchat.this.getCurrentFocus();
			if (view != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}

		

		ProgressBar progressBar;

		public void afficheReponse(String rep) {
			// Stores the pupil's answer as a type 1 row. This runs before grading, so the answer
			// appears above its result.
			RepEnCour = new Message("", "", "", 0, rep, 0, 0, 2,
					Integer.parseInt(iddevoir), "00:15:00", 1,0);
			idRepEnCour = dbm.insertMessage(RepEnCour);
			// Marking the answered question as type 0 makes its row redraw as plain text without
			// buttons; image rows keep type 1.
			if (QstEnCour.getTypeQst() != 1) {
				QstEnCour.setTypeQst(0);
				dbm.updateMessage((int) idQstEnCour, QstEnCour);
			}
			listem = dbm.getDevoirMessage(iddevoir);
			MessageAdapter adapter = new MessageAdapter(mContext, iddevoir, listem);
			premierAffichage = false;
			maListViewPerso.setAdapter(adapter);
			maListViewPerso.setSelection(listem.size() - 1);
		}

		public void afficheNewQuestion() {
			// While questions remain, posts question iq after pause and chains over types 0 and 1
			// like afficheNewQuestion0. After the last question it inserts a type 4 end row at
			// once.
			if (iq < T) {
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						QstEnCour = new Message("" + numQst[iq], enonce[iq], "",
								Integer.parseInt(typeQst[iq]), "", 0,
								Float.parseFloat(pt[iq]), 2,
								Integer.parseInt(iddevoir), "00:15:00", 0,0);
						idQstEnCour = dbm.insertMessage(QstEnCour);
						List<Message> listem = dbm.getDevoirMessage(iddevoir);
						MessageAdapter adapter = new MessageAdapter(Tchat.this,
								iddevoir, listem);
						premierAffichage = false;
						maListViewPerso.setAdapter(adapter);
						maListViewPerso.setSelection(listem.size() - 1);
						iq++;
						devoir.setLastQuestion(iq);
						dbd.updateDevoir(devoir.getId(), devoir);
						if (QstEnCour.getTypeQst() == 1
								|| QstEnCour.getTypeQst() == 0) {
							afficheNewQuestion();
						}
					}
				}, pause);
			} else {
				dbm.insertMessage(new Message("", "", "", 0, "", 0, 0, 2, Integer.parseInt(iddevoir),"00:15:00", 4,0));

				List<Message> listem = dbm.getDevoirMessage(iddevoir);
				MessageAdapter adapter = new MessageAdapter(Tchat.this, iddevoir, listem);
				premierAffichage = false;
				maListViewPerso.setAdapter(adapter);
				maListViewPerso.setSelection(listem.size() - 1);
			}
		}

		// Normalise une reponse : sans espaces, sans retours a la ligne, sans accents
		public String cleanChaine(String c) {
			// Example: "à bientôt\n" becomes "abientot". Only the lowercase letters listed here
			// are mapped; case is left to the callers' equalsIgnoreCase.
			c = c.replaceAll(" ", "");
			c = c.replaceAll("\n", "");
			c = c.replaceAll("\u00e9", "e");
			c = c.replaceAll("\u00e8", "e");
			c = c.replaceAll("\u00eb", "e");
			c = c.replaceAll("\u00ea", "e");
			c = c.replaceAll("\u00e0", "a");
			c = c.replaceAll("\u00f9", "u");
			c = c.replaceAll("\u00fc", "u");
			c = c.replaceAll("\u00ef", "i");
			c = c.replaceAll("\u00ee", "i");
			c = c.replaceAll("\u00f4", "o");
			c = c.replaceAll("\u00f6", "o");
			c = c.replaceAll("\u00e7", "c");
			return c;
		}

		// Traitement image
		public boolean StoreByteImage(Bitmap mBitmap, int quality, String expName) {

			File sdCardDirectory = Environment.getExternalStorageDirectory();
			File dir = new File(sdCardDirectory + "/APLUS/Quiz");
			if (!dir.exists()) {
				dir.mkdir();
			}

			File imageFile = new File(sdCardDirectory, "APLUS/Quiz/" + expName
					+ ".jpg");
			
			try {
				OutputStream fout = new FileOutputStream(imageFile);
				OutputStream bufferedOutputStream = new BufferedOutputStream(
						fout);
				mBitmap.compress(CompressFormat.JPEG, quality,
						bufferedOutputStream);
				bufferedOutputStream.flush();
				bufferedOutputStream.close();

			} catch (FileNotFoundException e) {
				Log.i("EXCP FNF", e.getMessage());
			} catch (IOException e) {
				Log.i("EXCP IO", e.getMessage());
			}

			return true;
		}

		Model[] modelItems = new Model[5];
		ImageView mv;

		/**
		 * Adapter for the choice list of a multiple-choice row. It keeps the same Model array the
		 * grading button reads, so ticks are recorded directly there.
		 */
		public class CustomAdapterListCheck extends ArrayAdapter<Model> {
			Context context;
			Model[] modelItems = null;

			public CustomAdapterListCheck(Context context, Model[] modelItems) {
				super(context, R.layout.row, modelItems);
				this.context = context;
				this.modelItems = modelItems;
			}

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				LayoutInflater inflater = ((Activity) context)
						.getLayoutInflater();
				// Rows are inflated fresh each time, and the checkbox state is restored from the
				// model value.
				View row = inflater.inflate(R.layout.row, parent, false);
				TextView label = (TextView) row.findViewById(R.id.textView41);
				CheckBox check = (CheckBox) row.findViewById(R.id.checkBox41);
				label.setText(modelItems[position].getName());

				if (modelItems[position].getValue() == 1) {
					check.setChecked(true);
				} else {
					check.setChecked(false);
				}

				check.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						CheckBox cb = (CheckBox) v;
						if (cb.isChecked()) {
							// value is written directly on the shared Model: 1 when ticked, 0 when
							// not.
							modelItems[position].value = 1;
						} else {
							modelItems[position].value = 0;
						}
					}
				});

				return row;
			}
		}

		private class DownloadImageTask extends AsyncTask {
			ImageView bmImage;
			int w = 0, h = 0;
			String idim = "0_0";

			public DownloadImageTask(ImageView bmImage) {
				this.bmImage = bmImage;
			}

			public void getIdIm(String id) {
				idim = id;
			}

			@Override
			protected Bitmap doInBackground(Object... urls) {
				String urldisplay = (String) urls[0];
				Bitmap mIcon11 = null;
				try {
					InputStream in = new URL(urldisplay).openStream();
					mIcon11 = BitmapFactory.decodeStream(in);
				} catch (Exception e) {
					Log.e("Error", e.getMessage());
					e.printStackTrace();
				}
				h = mIcon11.getHeight();
				return mIcon11;
			}

			@Override
			protected void onPostExecute(Object result) {
				bmImage.setImageBitmap((Bitmap) result);
				StoreByteImage((Bitmap) result, 100, idim);

				progressBar.setVisibility(View.INVISIBLE);
				progressBar.getLayoutParams().height = 0;
				mv.getLayoutParams().height = 140;

				List<Message> listem = dbm.getDevoirMessage(iddevoir);

				maListViewPerso.setSelection(listem.size() - 1);
			}

			public int getH() {
				return h;
			}
		}
	}
}
