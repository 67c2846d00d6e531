package aplus.psychologiedeenfance;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper for tachtquestion1.db with a single table of devoirs. Reads map columns by position
 * through the NUM_COL_ constants.
 */
public class DevoirsBD extends SQLiteOpenHelper{
	
	private static final String TABLE_DEVOIRS = "table_devoirs";
	
	private static final String COL_ID = "id";
	private static final int NUM_COL_ID = 0;
	private static final String COL_FILE = "file";
	private static final int NUM_COL_FILE = 1;
	private static final String COL_TITRE = "titre";
	private static final int NUM_COL_TITRE = 2;
	private static final String COL_DESCRIPTION = "description";
	private static final int NUM_COL_DESCRIPTION = 3;
	private static final String COL_DISCIPLINE = "discipline";
	private static final int NUM_COL_DISCIPLINE = 4;
	private static final String COL_NIVEAU = "niveau";
	private static final int NUM_COL_NIVEAU = 5;
	private static final String COL_SPECIALITE = "specialite";
	private static final int NUM_COL_SPECIALITE = 6;
	private static final String COL_DUREE = "duree";
	private static final int NUM_COL_DUREE = 7;
	private static final String COL_NBRQUESTION = "nbrquestion";
	private static final int NUM_COL_NBRQUESTION = 8;
	private static final String COL_LASTQUESTION = "lastquestion";
	private static final int NUM_COL_LASTQUESTION = 9;
	private static final String COL_SCORETOTAL = "scoretotal";
	private static final int NUM_COL_SCORETOTAL = 10;
	private static final String COL_SCOREELEVE = "scoreeleve";
	private static final int NUM_COL_SCOREELEVE = 11;
	private static final String COL_ETAT = "etat";
	private static final int NUM_COL_ETAT = 12;

	/**
	 * Raising this makes onUpgrade drop the table, so all stored devoirs are lost.
	 */
	private static final int VERSION_BDD = 1;
	private static final String NOM_BDD = "tachtquestion1.db";
 
	/**
	 * The order here must match the NUM_COL_ indices; cursor reads use positions, not names.
	 */
	private static final String[] COLONNES={ COL_ID, COL_FILE, COL_TITRE, COL_DESCRIPTION, COL_DISCIPLINE, COL_NIVEAU, COL_SPECIALITE, COL_DUREE, COL_NBRQUESTION, COL_LASTQUESTION, COL_SCORETOTAL, COL_SCOREELEVE, COL_ETAT };
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		//on crée la table des devoirs
	    db.execSQL("CREATE TABLE " + TABLE_DEVOIRS + " (" 
	    + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " 
	    + COL_FILE + " TEXT NOT NULL, " 
	    + COL_TITRE + " TEXT NOT NULL, " 
	    + COL_DESCRIPTION + " TEXT NOT NULL, " 
	    + COL_DISCIPLINE + " TEXT NOT NULL, " 
	    + COL_NIVEAU + " TEXT NOT NULL, " 
	    + COL_SPECIALITE + " TEXT NOT NULL, " 
	    + COL_DUREE + " TEXT NOT NULL, " 
	    + COL_NBRQUESTION + " INTEGER, " 
		+ COL_LASTQUESTION + " INTEGER, " 
	    + COL_SCORETOTAL + " INTEGER, " 
	    + COL_SCOREELEVE + " INTEGER, " 
	    + COL_ETAT	 + " INTEGER" + ");" ); 
	    // Only runs when the database file does not exist yet, or from the upgrade paths.
	    Log.i("SQLite DB Devoir", "Creation"); }
	
	public DevoirsBD(Context context) {
        super(context, NOM_BDD, null, VERSION_BDD);
    }
	
	@Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // on supprime la table et on la recrée
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DEVOIRS + ";");
        onCreate(db);
        Log.i("SQLite DB", "Upgrade");

    }
	
	/**
	 * Manual reset: empties the table by recreating it, whatever the version.
	 */
	public void onUpgrade() {
		SQLiteDatabase db = this.getWritableDatabase();	
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DEVOIRS + ";");
		onCreate(db);
        Log.i("SQLite DB", "Upgrade");

    }
	
	//insertion d'un devoir
	public long insertDevoir(Devoir devoir){
		//ContentValues est une class qui sert à décrire le format     	
		//des données à ajouter à la base
		
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		//j'insère chaque nom de colonne suivit de sa valeur associée
		values.put(COL_FILE, devoir.getFile());
		values.put(COL_TITRE, devoir.getTitre());
		values.put(COL_DESCRIPTION, devoir.getDescription());
		values.put(COL_DISCIPLINE, devoir.getDiscipline());
		values.put(COL_NIVEAU, devoir.getNiveau());
		values.put(COL_SPECIALITE, devoir.getSpecialite());
		values.put(COL_DUREE, devoir.getDuree());
		values.put(COL_NBRQUESTION, devoir.getNbrQuestion());
		values.put(COL_LASTQUESTION, devoir.getLastQuestion());
		values.put(COL_SCORETOTAL, devoir.getScoreTotal());
		values.put(COL_SCOREELEVE, devoir.getScoreEleve());
		values.put(COL_ETAT, devoir.getEtat());
		 return db.insert(TABLE_DEVOIRS, null, values);
	}

	//Mettre à jour un devoir
	 public int updateDevoir(int id, Devoir devoir){
		 
		//mettre à jour 
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COL_FILE, devoir.getFile());
		values.put(COL_TITRE, devoir.getTitre());
		values.put(COL_DESCRIPTION, devoir.getDescription());
		values.put(COL_DISCIPLINE, devoir.getDiscipline());
		values.put(COL_NIVEAU, devoir.getNiveau());
		values.put(COL_SPECIALITE, devoir.getSpecialite());
		values.put(COL_DUREE, devoir.getDuree());
		values.put(COL_NBRQUESTION, devoir.getNbrQuestion());
		values.put(COL_LASTQUESTION, devoir.getLastQuestion());
		values.put(COL_SCORETOTAL, devoir.getScoreTotal());
		values.put(COL_SCOREELEVE, devoir.getScoreEleve());
		values.put(COL_ETAT, devoir.getEtat());
		 // The id is an int, so concatenating it puts only a number in the clause. Returns the
		 // count of rows changed.
		 return db.update(TABLE_DEVOIRS, values, COL_ID + " = " +id, null);
	}
	//supprimer un devoir dans la table
	 public int removeDevoirWithID(int id){
		 
		 //supprimer un devoir
		SQLiteDatabase db = this.getWritableDatabase();
		 return db.delete(TABLE_DEVOIRS, COL_ID + " = " +id, null);
	}
	 
	 //supprimer un devoir dans la table
	 public int removeDevoirWithFile(int file){
		 
		 //supprimer un devoir
		SQLiteDatabase db = this.getWritableDatabase();
		 // The int is written as a bare literal against the TEXT file column.
		 return db.delete(TABLE_DEVOIRS, COL_FILE + " = " + String.valueOf(file), null);
	}

	public List<Devoir> getAllDevoir(){
        SQLiteDatabase db = this.getReadableDatabase(); 
        // SELECT * keeps the creation order of columns, which the NUM_COL_ indices rely on.
        String q = "SELECT  * FROM " + TABLE_DEVOIRS + "";
        Cursor cursor = db.rawQuery(q, null);
        return cursorToListDevoir(cursor);
    }

	public List<Devoir> getAllDevoir2(){
        SQLiteDatabase db = this.getReadableDatabase(); 
        // Newest rows first, since ids autoincrement.
        Cursor cursor = db.query(TABLE_DEVOIRS, COLONNES, null, null, null, null, COL_ID +" DESC");
        return cursorToListDevoir(cursor);
    }

	 //afficher un devoir par son id
	public Devoir showOne(int id) {
		 SQLiteDatabase db = this.getReadableDatabase();
		 Cursor c ;
		 
			 // The id is bound as an argument. Only the first matching row is returned, or null if
			 // none.
			 c = db.query(TABLE_DEVOIRS, COLONNES, COL_ID + " = ?", new  String[] { String.valueOf(id) }, null, null, null, null);
		  return cursorToDevoir(c);  
	}
	
	public Devoir showOneWithFile(String file) {		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor ;
		try{
			//cursor est le point d'entre pour trouver le résultat sur le fichier
			cursor = db.query(TABLE_DEVOIRS, COLONNES, COL_FILE + " = ?", new  String[] { file }, null, null,null, null);
			return cursorToDevoir(cursor);
			
			}catch(Exception e){         //Catch exception if any
				System.out.println("Exception Occured : " + e.toString());
			 }
		 	// Gives null both when the query throws and, via cursorToDevoir, when no row matches.
		 	return null ;
		}
	
	//cette methode permet de convertir un cursor en un devoir
	private Devoir cursorToDevoir(Cursor c) {
		 
		  //si aucun élément n'a été retourné dans la requête, on ferme le cursor et on renvoie null
		  if (c.getCount() == 0) {
		   c.close();
		   return null;
		  }
		 
		  //Sinon on se place sur le premier élément
		  c.moveToFirst();
		  //On créé un devoir
		  
		  Devoir devoir = new Devoir();
		  //on lui affecte toutes les infos grâce aux infos contenues dans le Cursor
		  devoir.setId(c.getInt(NUM_COL_ID));
		  devoir.setFile(c.getString(NUM_COL_FILE));
		  devoir.setTitre(c.getString(NUM_COL_TITRE)); 
		  devoir.setDescription(c.getString(NUM_COL_DESCRIPTION)); 
		  devoir.setDiscipline(c.getString(NUM_COL_DISCIPLINE)); 
		  devoir.setNiveau(c.getString(NUM_COL_NIVEAU)); 
		  devoir.setSpecialite(c.getString(NUM_COL_SPECIALITE)); 
		  devoir.setDuree(c.getString(NUM_COL_DUREE)); 
		  devoir.setNbrQuestion(c.getInt(NUM_COL_NBRQUESTION)); 
		  devoir.setLastQuestion(c.getInt(NUM_COL_LASTQUESTION)); 
		  // Scores are declared INTEGER but read as float.
		  devoir.setScoreTotal(c.getFloat(NUM_COL_SCORETOTAL)); 
		  devoir.setScoreEleve(c.getFloat(NUM_COL_SCOREELEVE)); 
		  devoir.setEtat(c.getInt(NUM_COL_ETAT));
		 		  
		  //on ferme le cursor
		  c.close();
		 
		  //on retourne le devoir
		  return devoir;
	}
	
	/**
	 * Returns null rather than an empty list when there are no rows, so callers must check for
	 * null.
	 */
	private List<Devoir> cursorToListDevoir(Cursor c) {
		  
		  //si aucun élément n'a été retourné dans la requête, on renvoie null
		  if (c.getCount() == 0) {
		   c.close();
		   return null;
		  }
		  List<Devoir> devoirs = new ArrayList<Devoir>() ;
		  c.moveToFirst();
		  //On créé un devoir par ligne
		  do{
		  Devoir devoir = new Devoir();
		  //on lui affecte toutes les infos grâce aux infos contenues dans le Cursor
		  devoir.setId(c.getInt(NUM_COL_ID));
		  devoir.setFile(c.getString(NUM_COL_FILE));
		  devoir.setTitre(c.getString(NUM_COL_TITRE)); 
		  devoir.setDescription(c.getString(NUM_COL_DESCRIPTION)); 
		  devoir.setDiscipline(c.getString(NUM_COL_DISCIPLINE)); 
		  devoir.setNiveau(c.getString(NUM_COL_NIVEAU)); 
		  devoir.setSpecialite(c.getString(NUM_COL_SPECIALITE)); 
		  devoir.setDuree(c.getString(NUM_COL_DUREE)); 
		  devoir.setNbrQuestion(c.getInt(NUM_COL_NBRQUESTION)); 
		  devoir.setScoreTotal(c.getFloat(NUM_COL_SCORETOTAL)); 
		  devoir.setScoreEleve(c.getFloat(NUM_COL_SCOREELEVE)); 
		  devoir.setLastQuestion(c.getInt(NUM_COL_LASTQUESTION)); 
		  devoir.setEtat(c.getInt(NUM_COL_ETAT));
		  devoirs.add(devoir);
		  } while (c.moveToNext());
		  //on ferme le cursor
		  c.close();
		 
		  //on retourne les devoirs
		  return devoirs;
	}
}
