package aplus.psychologiedeenfance;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Wrapper for the same table schema, stored in a separate file, tachtquestion0.db, opened through
 * MaBaseSQLite.
 */
public class MessagesBDD {

    private static final String TABLE_MESSAGES = "table_messages";
    /**
     * Written "ID" here and "id" in MessagesBD; SQLite column names ignore case, so both name the
     * same key.
     */
    private static final String COL_ID = "ID";
    private static final int NUM_COL_ID = 0;

    private static final String COL_NUMQST = "Numqst";
    private static final int NUM_COL_NUMQST = 1;

    private static final String COL_ENONCE = "Enonce";
    private static final int NUM_COL_ENONCE = 2;

    private static final String COL_SOLUTION = "Solution";
    private static final int NUM_COL_SOLUTION = 3;

    private static final String COL_TYPEQST = "Typeqst";
    private static final int NUM_COL_TYPEQST = 4;

    private static final String COL_REPONSE = "Reponse";
    private static final int NUM_COL_REPONSE = 5;

    private static final String COL_ETATRESP = "Etatrep";
    private static final int NUM_COL_ETATRESP = 6;

    private static final String COL_RESULTREP = "Resultrep";
    private static final int NUM_COL_RESULTREP = 7;

    private static final String COL_RESULTALL = "Resultall";
    private static final int NUM_COL_RESULTALL = 8;

    private static final String COL_IDDEVOIR = "Iddevoir";
    private static final int NUM_COL_IDDEVOIR = 9;

    private static final String COL_DATE = "Date";
    private static final int NUM_COL_DATE = 10;

    private static final String COL_TYPE = "Type";
    private static final int NUM_COL_TYPE = 11;

    private static final String COL_ETAT = "Etat";
    private static final int NUM_COL_ETAT = 12;

    /**
     * A different database file from MessagesBD, so rows written through one class are never
     * visible to the other.
     */
    private static final String NOM_BDD = "tachtquestion0.db";
    private static final int VERSION_BDD = 1;

    private SQLiteDatabase bdd;
    private MaBaseSQLite maBaseSQLite;

    /**
     * The constructor only creates the helper; open() must be called before any query, or bdd is
     * null.
     */
    public MessagesBDD(Context context){
        //On créer la BDD et sa table
        maBaseSQLite = new MaBaseSQLite(context, NOM_BDD, null, VERSION_BDD);
    }

    public void open(){
        //on ouvre la BDD en écriture
        bdd = maBaseSQLite.getWritableDatabase();
    }

    /**
     * Calling this before open() throws, because bdd is still null.
     */
    public void close(){
        //on ferme l'accès à la BDD
        bdd.close();
    }

    /**
     * Returns null until open() has been called.
     */
    public SQLiteDatabase getBDD(){
        return bdd;
    }

    // ---------------------------------------------------------------------------------------------------------------------

    public long insertMessage(Message msg){
        //Création d'un ContentValues (fonctionne comme une HashMap)
        ContentValues values = new ContentValues();
        //on lui ajoute une valeur associée à une clé (qui est le nom de la colonne dans laquelle on veut mettre la valeur)
        values.put(COL_NUMQST, msg.getNumQst());
        values.put(COL_ENONCE, msg.getEnonce());
        values.put(COL_SOLUTION, msg.getSolution());
        values.put(COL_TYPEQST, msg.getTypeQst());
        values.put(COL_REPONSE, msg.getReponse());
        values.put(COL_ETATRESP, msg.getEtatRep());
        values.put(COL_RESULTREP, msg.getResultRep());
        values.put(COL_RESULTALL, msg.getResultAll());
        values.put(COL_IDDEVOIR, msg.getIdDevoir());
        values.put(COL_DATE, msg.getDate());
        values.put(COL_TYPE, msg.getType());
        values.put(COL_ETAT, msg.getEtat());
        //on insère l'objet dans la BDD via le ContentValues
        return bdd.insert(TABLE_MESSAGES, null, values);
    }

    // ---------------------------------------------------------------------------------------------------------------------

    public int updateMessage(int id, Message msg){
        //La mise à jour d'un message dans la BDD fonctionne plus ou moins comme une insertion
        //il faut simple préciser quel message on doit mettre à jour grâce à l'ID
        ContentValues values = new ContentValues();
        values.put(COL_NUMQST, msg.getNumQst());
        values.put(COL_ENONCE, msg.getEnonce());
        values.put(COL_SOLUTION, msg.getSolution());
        values.put(COL_TYPEQST, msg.getTypeQst());
        values.put(COL_REPONSE, msg.getReponse());
        values.put(COL_ETATRESP, msg.getEtatRep());
        values.put(COL_RESULTREP, msg.getResultRep());
        values.put(COL_RESULTALL, msg.getResultAll());
        values.put(COL_IDDEVOIR, msg.getIdDevoir());
        values.put(COL_DATE, msg.getDate());
        values.put(COL_TYPE, msg.getType());
        values.put(COL_ETAT, msg.getEtat());
        return bdd.update(TABLE_MESSAGES, values, COL_ID + " = " +id, null);
    }

    // ---------------------------------------------------------------------------------------------------------------------

    public int removeMessageWithID(int id){
        //Suppression d'un message de la BDD grâce à l'ID
        return bdd.delete(TABLE_MESSAGES, COL_ID + " = " +id, null);
    }

    // ---------------------------------------------------------------------------------------------------------------------

    public Message getMessageWithEnonce(String enonce){
        //Récupère dans un Curseur les valeur correspondant à un message contenu dans la BDD (ici on sélectionne le message grâce à son enonce)
        Cursor c = bdd.query(TABLE_MESSAGES, new String[] {COL_ID, COL_NUMQST, COL_ENONCE, COL_SOLUTION, COL_TYPEQST, COL_REPONSE,COL_ETATRESP,COL_RESULTREP, COL_RESULTALL, COL_IDDEVOIR,COL_DATE ,COL_TYPE,COL_ETAT}, COL_ENONCE + " LIKE ?", new String[]{String.valueOf(enonce)}, null, null, null);
        // Returns the first row whose Enonce matches case-insensitively, or null when there is
        // none.
        return cursorToMessage(c);
    }

    // ---------------------------------------------------------------------------------------------------------------------

    //Cette méthode permet de convertir un cursor en un message
    private Message cursorToMessage(Cursor c){
        //si aucun élément n'a été retourné dans la requête, on renvoie null
        if (c.getCount() == 0) {
            c.close();
            return null;
        }

        //Sinon on se place sur le premier élément
        c.moveToFirst();
        //On créé un message
        Message message = new Message();
        //on lui affecte toutes les infos grâce aux infos contenues dans le Cursor
        message.setId(c.getInt(NUM_COL_ID));
        message.setNumQst(c.getString(NUM_COL_NUMQST));
        message.setEnonce(c.getString(NUM_COL_ENONCE));
        message.setSolution(c.getString(NUM_COL_SOLUTION));
        message.setTypeQst(c.getInt(NUM_COL_TYPEQST));
        message.setReponse(c.getString(NUM_COL_REPONSE));
        message.setEtatRep(c.getInt(NUM_COL_ETATRESP));
        message.setResultRep(c.getFloat(NUM_COL_RESULTREP));
        message.setResultAll(c.getFloat(NUM_COL_RESULTALL));
        message.setIdDevoir(c.getInt(NUM_COL_IDDEVOIR));
        message.setDate(c.getString(NUM_COL_DATE));
        message.setType(c.getInt(NUM_COL_TYPE));
        message.setEtat(c.getInt(NUM_COL_ETAT));
        //On ferme le cursor
        c.close();
        //On retourne le message
        return message;
    }

    // ---------------------------------------------------------------------------------------------------------------------
}
