/*
 * Keeps a local SQLite store with two tables: weighing records tagged with a sync value, and
 * reminders. Records go in through insertData with every numeric field stored as text, are read
 * back by their sync value, and have that value rewritten by folio. Reminder rows are read by id
 * or final date and updated either in whole or field by field. Cursors returned by the query
 * methods stay open and must be closed by the caller. Any schema version change drops both tables.
 */
package com.tormedor.fuelcontrol.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Owns the local database holding weighing records with their sync status, and the reminders.
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * Changing this name opens a separate, new database file, so rows in the old file would no
     * longer be read.
     */
    public static final String DATABASE_NAME = "devinnsync.db";
    public static final String TABLE_NAME_SYNC = "SyncStatus";
    /**
     * Column names for SyncStatus; onCreate, insertData and the sync query and update build their
     * SQL from these, so a renamed column needs a version bump for existing installs.
     */
    String ID="sync_id";
    String COL_PACKING_PLAT="packingPlant";
    String COL_FOLIO="folio";
    String COL_HARVESTING="harvestingPlant";
    String COL_GREEN="greenhouse";
    String COL_BOXES="boxes";
    String COL_TIME="timeStamp";
    String COL_INIHR="iniHr";
    String COL_INIMIN="iniMin";
    String COL_ENDHR="endHr";
    String COL_ENDMIN="endMin";
    String COL_TEAM="team";
    String COL_SECTION="section";
    String COL_INTER="interplant";
    String COL_GROSS="gross";
    String COL_TARA="tara";
    String COL_NET="net";
    String COL_SYNC="sync";
    String COL_WEIGHT="weight";
    String COL_TIPOCOS="tipocos";
    String COL_PRODUCTO="product";
    public DBHelper(Context context) {
        // Schema version 3; raising it makes onUpgrade run on existing installs, which drops both
        // tables and their rows.
        super(context, DATABASE_NAME, null, 3);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every SyncStatus column except the key is TEXT, so gross, tara and net compare and sort
        // as strings in SQL, e.g. "10.0" sorts before "9.5".
        db.execSQL("create table "+TABLE_NAME_SYNC+" (" +
                ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
                COL_PACKING_PLAT+" TEXT,"+
                COL_FOLIO+" TEXT,"+
                COL_HARVESTING+" TEXT,"+
                COL_GREEN+" TEXT,"+
                COL_BOXES+" TEXT,"+
                COL_TIME+" TEXT,"+
                COL_INIHR+" TEXT,"+
                COL_INIMIN+" TEXT,"+
                COL_ENDHR+" TEXT,"+
                COL_ENDMIN+" TEXT,"+
                COL_TEAM+" TEXT,"+
                COL_SECTION+" TEXT,"+
                COL_INTER+" TEXT,"+
                COL_GROSS+" TEXT ,"+
                COL_TARA+" TEXT,"+
                COL_NET+" TEXT,"+
                COL_SYNC+" TEXT,"+
                COL_WEIGHT+" TEXT,"+
                COL_TIPOCOS+" TEXT,"+
                COL_PRODUCTO+" TEXT)");
        // The reminder table uses literal column names that the reminder methods below repeat;
        // times is the counter read by getreminder_from_id and reset to 0 by
        // update_noti_repeatereminder.
        db.execSQL("create table reminder (reminder_id INTEGER PRIMARY KEY AUTOINCREMENT, reminder_name TEXT," +
                " reminder_check INTEGER, reminder_time TEXT, reminder_finaldate TEXT, reminder_day TEXT," +
                " reminder_repeate INTEGER, reminder_speekcount INTEGER, reminder_lastkey INTEGER," +
                " reminder_choose INTEGER, reminderdc INTEGER, reminder_notification INTEGER," +
                " reminder_displaytime TEXT, deleted_reminder INTEGER, times INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Upgrades keep no data: the tables are dropped and rebuilt empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_SYNC);
        db.execSQL("DROP TABLE IF EXISTS reminder");

        // Rebuilding through onCreate gives an upgraded database the same schema as a fresh
        // install.
        onCreate(db);
    }


    /**
     * Numeric arguments are turned into strings to match the TEXT columns.
     */
    public boolean insertData(String plantID,String folio,int harvesting,String green,int boxes,String time,int inihr,int inimin,int endhr,int endmin,String team,String section,int inter,double gross,double tara,double net,String sync,String weight,String tipoCos,String Producto){
        SQLiteDatabase db=getWritableDatabase();
        ContentValues contentValues=new ContentValues();
        contentValues.put(COL_PACKING_PLAT,plantID);
        contentValues.put(COL_FOLIO,folio);
        // Integers become plain decimal strings, e.g. harvesting 7 is stored as "7".
        contentValues.put(COL_HARVESTING,Integer.toString(harvesting));
        contentValues.put(COL_GREEN,green);
        contentValues.put(COL_BOXES,Integer.toString(boxes));
        contentValues.put(COL_TIME,time);
        contentValues.put(COL_INIHR,Integer.toString(inihr));
        contentValues.put(COL_INIMIN,Integer.toString(inimin));
        contentValues.put(COL_ENDHR,Integer.toString(endhr));
        contentValues.put(COL_ENDMIN,Integer.toString(endmin));
        contentValues.put(COL_TEAM,team);
        contentValues.put(COL_SECTION,section);
        contentValues.put(COL_INTER,Integer.toString(inter));
        // Doubles go through Double.toString, so 12.5 is stored as "12.5" but 1e7 is stored as
        // "1.0E7".
        contentValues.put(COL_GROSS,Double.toString(gross));
        contentValues.put(COL_TARA,Double.toString(tara));
        contentValues.put(COL_NET,Double.toString(net));
        contentValues.put(COL_SYNC,sync);
        contentValues.put(COL_WEIGHT,weight);
        contentValues.put(COL_TIPOCOS,tipoCos);
        contentValues.put(COL_PRODUCTO,Producto);

        // insert returns the new sync_id, or -1 when the row could not be written; only that -1
        // makes the method return false.
        Long result=db.insert(TABLE_NAME_SYNC,null,contentValues);

        if (result == -1){
            return false;
        }
        return true;

    }

    public Cursor getNotSyncData(String sync){
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns every row whose sync column equals the given text exactly; the cursor is left
        // open for the caller to close.
        Cursor res = db.rawQuery("select * from " + TABLE_NAME_SYNC + " WHERE "+ COL_SYNC + "= ?", new String[]{String.valueOf(sync)});
        return res;
    }



    public boolean delete_reminder(int posi) {
        SQLiteDatabase db = this.getWritableDatabase();
        long isdeleted = db.delete("reminder", "reminder_id = ?", new String[]{String.valueOf(posi)});
        if (isdeleted == -1) {
            return false;
        } else {
            return true;
        }
    }

    public Cursor getAllData_reminder_keywise(int pos) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The id is compared as quoted text; the INTEGER affinity of reminder_id turns '5' into 5,
        // so pos 5 finds the row with reminder_id 5.
        Cursor res = db.rawQuery("select * from reminder where reminder_id='" + pos + "'", null);
        return res;
    }

    public Cursor getAllData_reminder_datewise(String pos) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Matches reminder_finaldate as stored text, so the date string must use exactly the same
        // format it was written with.
        Cursor res = db.rawQuery("select * from reminder WHERE reminder_finaldate=?", new String[]{pos});
        return res;
    }


    public int getreminder_from_id(String pos) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Reads only the times column of the reminder with this id.
        Cursor res = db.rawQuery("select times from reminder WHERE reminder_id=?", new String[]{pos});
        try {
            // With no matching row moveToFirst is false and control falls through to return 0, the
            // same value returned when reading throws, so 0 cannot tell a missing reminder from a
            // zero count.
            if (res.moveToFirst()) {
                return res.getInt(0);
            }
        } catch (Exception e) {

            return 0;
        } finally {
            // Runs after the value for the return above has been read, so the cursor is closed on
            // every path.
            res.close();
        }
        return 0;
    }


    public boolean updatedata_reminder(String remindername, int mincheck, String fixtime, String finaldate, String day, int repeate, int speakcount, int lastkey, int choose, int rc, int notification, String displaytime, int deletereminder, int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("reminder_name", remindername);
        contentValues.put("reminder_check", mincheck);
        contentValues.put("reminder_time", fixtime);
        contentValues.put("reminder_finaldate", finaldate);
        contentValues.put("reminder_day", day);
        contentValues.put("reminder_repeate", repeate);
        contentValues.put("reminder_speekcount", speakcount);
        contentValues.put("reminder_lastkey", lastkey);
        contentValues.put("reminder_choose", choose);
        contentValues.put("reminderdc", rc);
        contentValues.put("reminder_notification", notification);
        contentValues.put("reminder_displaytime", displaytime);
        contentValues.put("deleted_reminder", deletereminder);
        // Every editable reminder column is overwritten from the arguments; times is not among
        // them, so its stored count is kept.
        long i = db.update("reminder", contentValues, "reminder_id = ?", new String[]{String.valueOf(id)});

        if (i != -1) {
            return true;
        } else {
            return false;
        }
    }


    public boolean updateTheSync(String id,String sync){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues=new ContentValues();
        contentValues.put(COL_SYNC,sync);
        // Rows are matched by folio rather than sync_id, so every record that shares this folio
        // gets the new sync value.
        long j=db.update(TABLE_NAME_SYNC,contentValues,COL_FOLIO + " = ?",new String[]{id});
        if(j!=-1){
            return true;
        }else{
            return false;
        }
    }

    public boolean update_noti_reminder( int deletereminder, int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("deleted_reminder", deletereminder);
        // Changes only deleted_reminder and leaves the schedule fields as they are.
        long i = db.update("reminder", contentValues, "reminder_id = ?", new String[]{String.valueOf(id)});

        if (i != -1) {
            return true;
        } else {
            return false;
        }
    }

    public boolean update_noti_repeatereminder( String finaldate, String display, int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("reminder_finaldate", finaldate);
        contentValues.put("reminder_time", display);
        // Moving the reminder to its next date and time also resets the times counter to 0, while
        // the other columns stay unchanged.
        contentValues.put("times", 0);
        long i = db.update("reminder", contentValues, "reminder_id = ?", new String[]{String.valueOf(id)});

        if (i != -1) {
            return true;
        } else {
            return false;
        }
    }

}
