/*
 * Keeps one SQLite table of per-contact photo settings. openDataBase must run before any query or
 * write, because those use the handle it stores; createDataBase only makes sure the file and table
 * exist.
 */
package media.global.photocallerscreen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: the setScreen table holds one row a contact photo, column 1 the number, 2
 * the position and 3 the image path.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    /**
     * Null until openDataBase runs.
     */
    SQLiteDatabase myDataBase;

    public DataBaseHelper(Context context) {
        super(context, "callerscreen.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Nothing makes number unique, so choosing between insert and update is the caller's job;
        // the tests expect one row per contact.
        db.execSQL("CREATE TABLE setScreen (id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, position TEXT, url TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // SQLiteOpenHelper creates the file and its table on first use
    public void createDataBase() {
        getWritableDatabase();
    }

    public void openDataBase() {
        myDataBase = getWritableDatabase();
    }

    public Cursor getSetScreen() {
        // Returns every row, unfiltered and in no stated order.
        return myDataBase.rawQuery("SELECT * FROM setScreen", null);
    }

    public void InsertSetScreen(String number, String position, String url) {
        myDataBase.insert("setScreen", null, values(number, position, url));
    }

    public void UpdateSetScreen(String number, String position, String url) {
        // Matches by exact text, so the number must be stored and passed in the same form. Every
        // matching row gets all three columns, and with no match nothing is written.
        myDataBase.update("setScreen", values(number, position, url), "number = ?", new String[]{number});
    }

    private ContentValues values(String number, String position, String url) {
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("position", position);
        values.put("url", url);
        return values;
    }
}
