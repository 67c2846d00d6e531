/*
 * Creates and resets two SQLite tables. table_devoirs holds one row per assignment, with its file,
 * title, description, discipline, level, speciality and duration as text and its question counts,
 * scores and state as integers. table_messages holds one row per question or message, with its
 * statement, solution, type, answer, result fields, an Iddevoir integer and a date.
 * SQLiteOpenHelper calls onCreate when the database is new and onUpgrade when the constructor's
 * version is higher than the stored one. onUpgrade and dropTable both drop the two tables and
 * rebuild them empty, so every stored row is lost.
 */
package aplus.psychologiedeenfance;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MaBaseSQLite extends SQLiteOpenHelper {

	private static final String TABLE_DEVOIRS = "table_devoirs";
	private static final String COL_ID = "ID";
	private static final String COL_FILE = "File";
	private static final String COL_TITRE = "Titre";
	private static final String COL_DESCRIPTION = "Description";
	private static final String COL_DISCIPLINE = "Discipline";
	private static final String COL_NIVEAU = "Niveau";
	private static final String COL_SPECIALITE = "Specialite";
	private static final String COL_DUREE = "Duree";
	private static final String COL_NBRQUESTION = "Nbrquestion";
	private static final String COL_LASTQUESTION = "Lastquestion";
	private static final String COL_SCORETOTAL = "Scoretotal";
	private static final String COL_SCOREELEVE = "Scoreeleve";
	private static final String COL_ETAT = "Etat";

	
	/**
	 * Same column name as COL_ETAT; the two live in different tables, so they don't clash.
	 */
	private static final String COL_ETAT_MES = "Etat";
	private static final String TABLE_MESSAGES = "table_messages";
	private static final String COL_ID_MES = "ID";
	private static final String COL_NUMQST = "Numqst";
	private static final String COL_ENONCE = "Enonce";
	private static final String COL_SOLUTION = "Solution";
	private static final String COL_TYPEQST = "Typeqst";
	private static final String COL_REPONSE = "Reponse";
	private static final String COL_ETATRESP = "Etatrep";
	private static final String COL_RESULTREP = "Resultrep";
	private static final String COL_RESULTALL = "Resultall";
	/**
	 * Declared as a plain INTEGER with no foreign key, so nothing in the schema ties a message to
	 * an existing table_devoirs row.
	 */
	private static final String COL_IDDEVOIR = "Iddevoir";
	private static final String COL_DATE = "Date";
	private static final String COL_TYPE = "Type";
	

	/**
	 * Every TEXT column is NOT NULL, so inserts must supply a string for each, while the INTEGER
	 * columns accept null. AUTOINCREMENT keeps SQLite from reusing the ID of a deleted row.
	 */
	private static final String CREATE_BDD = "CREATE TABLE " + TABLE_DEVOIRS + " (" + COL_ID 
												+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + COL_FILE + " TEXT NOT NULL, " 
												+ COL_TITRE + " TEXT NOT NULL, " + COL_DESCRIPTION 
												+ " TEXT NOT NULL, " + COL_DISCIPLINE + " TEXT NOT NULL, " + COL_NIVEAU 
												+ " TEXT NOT NULL, " + COL_SPECIALITE + " TEXT NOT NULL, " + COL_DUREE 
												+ " TEXT NOT NULL, " + COL_NBRQUESTION + " INTEGER, " + COL_LASTQUESTION 
												+ " INTEGER, " + COL_SCORETOTAL + " INTEGER, " + COL_SCOREELEVE 
												+ " INTEGER, " + COL_ETAT + " INTEGER);";
	private static final String CREATE_BDD_MES = "CREATE TABLE " + TABLE_MESSAGES + " (" + COL_ID_MES 
												+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + COL_NUMQST + " TEXT NOT NULL, " 
												+ COL_ENONCE + " TEXT NOT NULL, " + COL_SOLUTION + " TEXT NOT NULL, " 
												+ COL_TYPEQST + " INTEGER, " + COL_REPONSE + " TEXT NOT NULL, " 
												+ COL_ETATRESP + " INTEGER, " + COL_RESULTREP 
												+ " INTEGER, " + COL_RESULTALL + " INTEGER, " + COL_IDDEVOIR 
												+ " INTEGER, " + COL_DATE + " TEXT NOT NULL, " + COL_TYPE 
												+ " INTEGER, " + COL_ETAT_MES + " INTEGER);";
	
	
	/**
	 * name is the database file name, and version decides whether onUpgrade runs on open.
	 */
	public MaBaseSQLite(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		//On crée les tables à partir des requêtes CREATE_BDD et CREATE_BDD_MES
		db.execSQL(CREATE_BDD);
		db.execSQL(CREATE_BDD_MES);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//on efface les tables puis on les recrée
		db.execSQL("DROP TABLE " + TABLE_DEVOIRS + ";");
		db.execSQL("DROP TABLE " + TABLE_MESSAGES + ";");
		onCreate(db);
	}
	
	/**
	 * Same reset as onUpgrade, callable on demand with a writable database; all rows in both
	 * tables are lost.
	 */
	public void dropTable(SQLiteDatabase db){
		db.execSQL("DROP TABLE " + TABLE_DEVOIRS + ";");
		db.execSQL("DROP TABLE " + TABLE_MESSAGES + ";");
		onCreate(db);
	}
}
