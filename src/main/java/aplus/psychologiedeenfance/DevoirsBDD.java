package aplus.psychologiedeenfance;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper over tachtquestion0.db through MaBaseSQLite. Column names here must match the table that
 * class creates, and the NUM_COL_ order must match its column order.
 */
public class DevoirsBDD {
	private static final int VERSION_BDD = 1;
	private static final String NOM_BDD = "tachtquestion0.db";

	private static final String TABLE_DEVOIRS = "table_devoirs";
	private static final String COL_ID = "ID";
	private static final int NUM_COL_ID = 0;
	private static final String COL_FILE = "File";
	private static final int NUM_COL_FILE = 1;
	private static final String COL_TITRE = "Titre";
	private static final int NUM_COL_TITRE = 2;
	private static final String COL_DESCRIPTION = "Description";
	private static final int NUM_COL_DESCRIPTION = 3;
	private static final String COL_DISCIPLINE = "Discipline";
	private static final int NUM_COL_DISCIPLINE = 4;
	private static final String COL_NIVEAU = "Niveau";
	private static final int NUM_COL_NIVEAU = 5;
	private static final String COL_SPECIALITE = "Specialite";
	private static final int NUM_COL_SPECIALITE = 6;
	private static final String COL_DUREE = "Duree";
	private static final int NUM_COL_DUREE = 7;
	private static final String COL_NBRQUESTION = "Nbrquestion";
	private static final int NUM_COL_NBRQUESTION = 8;
	private static final String COL_LASTQUESTION = "Lastquestion";
	private static final int NUM_COL_LASTQUESTION = 9;
	private static final String COL_SCORETOTAL = "Scoretotal";
	private static final int NUM_COL_SCORETOTAL = 10;
	private static final String COL_SCOREELEVE = "Scoreeleve";
	private static final int NUM_COL_SCOREELEVE = 11;
	private static final String COL_ETAT = "Etat";
	private static final int NUM_COL_ETAT = 12;

	private SQLiteDatabase bdd;

	private MaBaseSQLite maBaseSQLite;

	public DevoirsBDD(Context context) {
		// On crée la BDD et sa table
		//null est une objet CursorFactory (usine curseurs). On met null en général
		maBaseSQLite = new MaBaseSQLite(context, NOM_BDD, null, VERSION_BDD);
	}

	/**
	 * Must be called before any other method; until then `bdd` is null.
	 */
	public void open() {
		// on ouvre la BDD en écriture
		//getWritableDatabase cree la table pour le premier apple à la classe
		bdd = maBaseSQLite.getWritableDatabase();
	}

	/**
	 * After this, the other methods need open() again.
	 */
	public void close() {
		//on ferme l'accès à la BDD
		bdd.close();
	}

	public SQLiteDatabase getBDD() {
		return bdd;
	}

	//insertion d'un devoir
	public long insertDevoir(Devoir devoir) {
		//ContentValues est une class qui sert à décrire le format
		//des données à ajouter à la base
		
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
		return bdd.insert(TABLE_DEVOIRS, null, values);
	}

	//Mettre à jour un devoir
	 public int updateDevoir(int id, Devoir devoir){
		 
		//mettre à jour 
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
		 return bdd.update(TABLE_DEVOIRS, values, COL_ID + " = " +id, null);
	}
	//supprimer un devoir dans la table
	 public int removeDevoirWithID(int id){
		 
		 //supprimer un devoir
		 return bdd.delete(TABLE_DEVOIRS, COL_ID + " = " +id, null);
	}

	public List<Devoir> getAllDevoir(){
        String q = "SELECT  * FROM " + TABLE_DEVOIRS + "";
        Cursor cursor = bdd.rawQuery(q, null);
        return cursorToListDevoir(cursor);
    }

	/**
	 * LIKE treats % and _ in `titre` as wildcards. Only the first matching row is returned.
	 */
	public Devoir getDevoirWithTitre(String titre) {
		 Cursor c = bdd.query(TABLE_DEVOIRS, new String[] {COL_ID, COL_FILE, COL_TITRE
				 , COL_DESCRIPTION, COL_DISCIPLINE, COL_NIVEAU, COL_SPECIALITE, COL_DUREE, COL_NBRQUESTION, COL_LASTQUESTION, COL_SCORETOTAL, COL_SCOREELEVE, COL_ETAT
				 },COL_TITRE+ " LIKE ?", new String[] { titre }, null, null, null);
		  return cursorToDevoir(c);
	}

	//cette methode permet de convertir un cursor en un devoir
	private Devoir cursorToDevoir(Cursor c) {
		 
		  //si aucun élément n'a été retourné dans la requête, on renvoie null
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
		  devoir.setScoreTotal(c.getFloat(NUM_COL_SCORETOTAL)); 
		  devoir.setScoreEleve(c.getFloat(NUM_COL_SCOREELEVE)); 
		  devoir.setEtat(c.getInt(NUM_COL_ETAT));
		 		  
		  //on ferme le cursor
		  c.close();
		 
		  //on retourne le devoir
		  return devoir;
	}

	/**
	 * As in DevoirsBD, no rows gives null, not an empty list.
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
		  devoir.setLastQuestion(c.getInt(NUM_COL_LASTQUESTION)); 
		  devoir.setScoreTotal(c.getFloat(NUM_COL_SCORETOTAL)); 
		  devoir.setScoreEleve(c.getFloat(NUM_COL_SCOREELEVE)); 
		  devoir.setEtat(c.getInt(NUM_COL_ETAT));
		  
		  devoirs.add(devoir);
		  } while (c.moveToNext());
		  //on ferme le cursor
		  c.close();
		 
		//on retourne les devoirs
		  Log.i("SQLite DB : Show All  : ", devoirs.toString());
		  return devoirs;
	}
}
