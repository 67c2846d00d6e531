/*
 * Keeps question records, each tied to a devoir id, in one SQLite table and maps them to and from
 * Message objects. Every method fetches its own database handle from the helper, so no open call
 * has to come first. Writes copy every Message field except the id into ContentValues. Reads pass
 * the cursor to cursorToMessage or cursorToListMessage, which read columns by fixed index and
 * close the cursor. Lookups return null when no row matches, and raising VERSION_BDD or calling
 * the no-argument onUpgrade empties the table.
 */
package aplus.psychologiedeenfance;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MessagesBD extends SQLiteOpenHelper {

    /**
     * Each NUM_COL_ index must also equal its column's position in the CREATE TABLE statement,
     * because getAllMessage and getDevoirMessage select with * and are read by these same indexes.
     */
    private static final String TABLE_MESSAGES = "table_messages";
    private static final String COL_ID = "id";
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
     * The order here fixes the cursor positions read by cursorToMessage and cursorToListMessage.
     */
    private static final String[] COLONNES = {COL_ID, COL_NUMQST, COL_ENONCE, COL_SOLUTION, COL_TYPEQST, COL_REPONSE,COL_ETATRESP,COL_RESULTREP, COL_RESULTALL, COL_IDDEVOIR,COL_DATE ,COL_TYPE,COL_ETAT};

    private static final String NOM_BDD = "tachtquestion.db";
    /**
     * When this rises above the version on the device, SQLiteOpenHelper calls onUpgrade, which
     * drops every stored row.
     */
    private static final int VERSION_BDD = 1;

    public MessagesBD(Context context){
        super(context, NOM_BDD, null, VERSION_BDD);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Numqst, Enonce, Solution, Reponse and Date are TEXT NOT NULL, so an insert with a null
        // in any of them fails. AUTOINCREMENT keeps the ids of deleted rows from being handed out
        // again.
        String CREATE_TABLE = "CREATE TABLE " + TABLE_MESSAGES + " "
                + "(" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COL_NUMQST + " TEXT NOT NULL, "
                + COL_ENONCE + " TEXT NOT NULL, " + COL_SOLUTION + " TEXT NOT NULL, " + COL_TYPEQST + " INTEGER, "
                + COL_REPONSE + " TEXT NOT NULL, " + COL_ETATRESP + " INTEGER, " + COL_RESULTREP + " INTEGER, "  + COL_RESULTALL + " INTEGER, "  + COL_IDDEVOIR + " INTEGER, " + COL_DATE + " TEXT NOT NULL, " + COL_TYPE + " INTEGER, " + COL_ETAT + " INTEGER);";

        db.execSQL(CREATE_TABLE);
        Log.i("SQLite DB Devoir", "Creation");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both version numbers are ignored: the table is dropped and recreated empty rather than
        // migrated.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGES);
        onCreate(db);
        Log.i("SQLite DB", "Upgrade");
    }

    public void onUpgrade(){
        // getWritableDatabase first creates the database through onCreate if it is missing. The
        // drop and the second onCreate then still leave one empty table.
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGES);
        onCreate(db);
        Log.i("SQLite DB", "Upgrade");
    }

    // ---------------------------------------------------------------------------------------------------------------------

    public long insertMessage(Message msg){
        SQLiteDatabase db = this.getWritableDatabase();
        // The id is left out so SQLite assigns it. The result is the new row id, or -1 when the
        // insert fails, for example on a null in a NOT NULL column.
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
        return db.insert(TABLE_MESSAGES, null, values);
    }

    // ---------------------------------------------------------------------------------------------------------------------

    public int updateMessage(int id, Message msg){
        SQLiteDatabase db = this.getWritableDatabase();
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
        // Every column is overwritten, including Iddevoir and Date. The result counts the changed
        // rows, so 0 means no row has this id.
        return db.update(TABLE_MESSAGES, values, COL_ID + " = " +id, null);
    }

    // ---------------------------------------------------------------------------------------------------------------------

    public int removeMessageWithID(int id){
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns 0 or 1, since id is the primary key.
        return db.delete(TABLE_MESSAGES, COL_ID + " = " +id, null);
    }

    public int removeMessageWithIdDevoir(int id){
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes every question of that devoir at once and returns how many rows went.
        return db.delete(TABLE_MESSAGES, COL_IDDEVOIR + " = " +id, null);
    }

    // ---------------------------------------------------------------------------------------------------------------------

    public Message getMessageWithEnonce(String enonce){
        SQLiteDatabase db = this.getWritableDatabase();
        // enonce acts as a LIKE pattern, so % and _ inside it are wildcards and ASCII letters
        // match regardless of case. When several rows match, only the first is returned. A null
        // enonce is passed as the text "null".
        Cursor cursor = db.query(TABLE_MESSAGES, COLONNES, COL_ENONCE + " LIKE ?", new String[]{String.valueOf(enonce)}, null, null, null);
        return cursorToMessage(cursor);
    }

    public Message getMessageWithId(int id){
        SQLiteDatabase db = this.getWritableDatabase();
        // The decimal text of id is the LIKE pattern. Since digits hold no wildcard characters, it
        // matches the row whose id reads the same.
        Cursor cursor = db.query(TABLE_MESSAGES, COLONNES, COL_ID + " LIKE \"" + id +"\"", null, null, null, null);
        return cursorToMessage(cursor);
    }

    public List<Message> getAllMessage(){
        SQLiteDatabase db = this.getReadableDatabase();
        // There is no ORDER BY, so the list follows whatever order SQLite returns.
        Cursor cursor = db.rawQuery("SELECT  * FROM " + TABLE_MESSAGES , null);
        return cursorToListMessage(cursor);
    }

    public List<Message> getDevoirMessage(int id){
        SQLiteDatabase db = this.getReadableDatabase();
        // The id is quoted as text, but the column's INTEGER affinity turns '12' into 12 before
        // comparing, so id 12 still matches.
        Cursor cursor = db.rawQuery("SELECT  * FROM " + TABLE_MESSAGES + " WHERE " + COL_IDDEVOIR + " = '" + String.valueOf(id) + "'", null);
        return cursorToListMessage(cursor);
    }

    public List<Message> getDevoirMessage(String id){
        SQLiteDatabase db = this.getReadableDatabase();
        // Same query with a bound argument, so a numeric string such as "12" matches the stored
        // integer 12 in the same way.
        Cursor cursor = db.rawQuery("SELECT  * FROM " + TABLE_MESSAGES + " WHERE " + COL_IDDEVOIR + " = ?", new String[]{String.valueOf(id)});
        return cursorToListMessage(cursor);
    }

    // ---------------------------------------------------------------------------------------------------------------------

    private Message cursorToMessage(Cursor cursor){
        // Returns null when nothing matches, after closing the cursor.
        if (cursor.getCount() == 0){
            cursor.close();
            return null;
        }

        cursor.moveToFirst();
        Message message = new Message();
        message.setId(cursor.getInt(NUM_COL_ID));
        message.setNumQst(cursor.getString(NUM_COL_NUMQST));
        message.setEnonce(cursor.getString(NUM_COL_ENONCE));
        message.setSolution(cursor.getString(NUM_COL_SOLUTION));
        message.setTypeQst(cursor.getInt(NUM_COL_TYPEQST));
        message.setReponse(cursor.getString(NUM_COL_REPONSE));
        message.setEtatRep(cursor.getInt(NUM_COL_ETATRESP));
        // Both result columns are read as floats, as in MessagesBDD.
        message.setResultRep(cursor.getFloat(NUM_COL_RESULTREP));
        message.setResultAll(cursor.getFloat(NUM_COL_RESULTALL));
        message.setIdDevoir(cursor.getInt(NUM_COL_IDDEVOIR));
        message.setDate(cursor.getString(NUM_COL_DATE));
        message.setType(cursor.getInt(NUM_COL_TYPE));
        message.setEtat(cursor.getInt(NUM_COL_ETAT));
        cursor.close();
        return message;
    }

    // ---------------------------------------------------------------------------------------------------------------------

    private List<Message> cursorToListMessage(Cursor cursor){
        // Returns null rather than an empty list when nothing matches, so callers must check for
        // null; that cursor is closed first.
        if (cursor.getCount() == 0){
            cursor.close();
            return null;
        }

        List<Message> listMsg = new ArrayList<Message>();
        // The count check above guarantees a first row, so the do-while reads it before advancing.
        // moveToNext returns false after the last row, which ends the loop.
        cursor.moveToFirst();
        do {
            Message message = new Message();
            message.setId(cursor.getInt(NUM_COL_ID));
            message.setNumQst(cursor.getString(NUM_COL_NUMQST));
            message.setEnonce(cursor.getString(NUM_COL_ENONCE));
            message.setSolution(cursor.getString(NUM_COL_SOLUTION));
            message.setTypeQst(cursor.getInt(NUM_COL_TYPEQST));
            message.setReponse(cursor.getString(NUM_COL_REPONSE));
            message.setEtatRep(cursor.getInt(NUM_COL_ETATRESP));
            message.setResultRep(cursor.getFloat(NUM_COL_RESULTREP));
            message.setResultAll(cursor.getFloat(NUM_COL_RESULTALL));
            message.setIdDevoir(cursor.getInt(NUM_COL_IDDEVOIR));
            message.setDate(cursor.getString(NUM_COL_DATE));
            message.setType(cursor.getInt(NUM_COL_TYPE));
            message.setEtat(cursor.getInt(NUM_COL_ETAT));
            listMsg.add(message);
        } while (cursor.moveToNext());
        cursor.close();
        return listMsg;
    }

    // ---------------------------------------------------------------------------------------------------------------------
}
