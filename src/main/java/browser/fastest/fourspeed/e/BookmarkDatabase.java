/*
 * Stores bookmarks in a single SQLite table through SQLiteOpenHelper, which runs onCreate the
 * first time the file is opened. The url is kept unique only by the check in addBookmark; the
 * schema itself allows repeated urls.
 */
package browser.fastest.fourspeed.e;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The saved bookmarks: one row each, with a unique url, in the order they were added. */
public class BookmarkDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "bookmarks.db";
    private static final String TABLE = "bookmarks";

    public BookmarkDatabase(Context context) {
        // Schema version 1 with the default cursor factory; raising the version would run
        // onUpgrade, which changes nothing.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Returns false, and saves nothing, when the url is already saved. */
    public boolean addBookmark(String title, String url) {
        SQLiteDatabase db = getWritableDatabase();
        if (DatabaseUtils.queryNumEntries(db, TABLE, "url = ?", new String[]{url}) > 0) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("url", url);
        // insert returns -1 on a failed write, so false can also mean an error, not only a repeat.
        return db.insert(TABLE, null, values) != -1;
    }

    /** Columns id, title, url, oldest first. */
    public Cursor getAllBookmarks() {
        // Ordered by the autoincrement id, so older rows come first; the caller owns the cursor
        // and must close it.
        return getReadableDatabase().query(TABLE, new String[]{"id", "title", "url"}, null, null, null, null, "id");
    }

    public void deleteBookmark(String id) {
        // Deleting an id with no row changes nothing and raises no error.
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{id});
    }
}
