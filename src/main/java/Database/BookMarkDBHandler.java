/*
 * Keeps reading positions and bookmarks in one SQLite table, keyed by chapter url and a type,
 * PROCESS or BOOKMARK. addBookMark writes a row. For PROCESS it first deletes the earlier row for
 * that url, so at most one position remains. getProcess and getBookMarks both go through query,
 * which returns a url's values of one type in the order they were inserted.
 */
package Database;

import Module.Chapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Keeps, per chapter url, the reading position (type 1, one a chapter) and the bookmarks
 * (type 2, in the order they were added), each as a fraction of the text's height.
 */
public class BookMarkDBHandler extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "bookmarks.db";
	private static final int DATABASE_VERSION = 1;
	public static final int PROCESS = 1;
	public static final int BOOKMARK = 2;

	public BookMarkDBHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE bookmarks (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, type INTEGER, process REAL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Only PROCESS triggers the delete. Any other type is inserted as it is, so bookmarks build
	 * up, equal values included.
	 */
	public void addBookMark(Chapter chapter, int type) {
		SQLiteDatabase db = getWritableDatabase();
		if (type == PROCESS) {
			// type is bound as text. The column's INTEGER affinity makes SQLite compare it as the
			// number 1.
			db.delete("bookmarks", "url = ? AND type = ?", new String[] { chapter.url, String.valueOf(PROCESS) });
		}
		ContentValues values = new ContentValues();
		values.put("url", chapter.url);
		values.put("type", type);
		values.put("process", chapter.process);
		db.insert("bookmarks", null, values);
		db.close();
	}

	public float getProcess(String url) {
		ArrayList<Float> found = query(url, PROCESS);
		// With no stored position the result is 0, the top of the text. In the test, a chapter
		// that has only bookmarks gets 0.
		return found.isEmpty() ? 0 : found.get(0);
	}

	public ArrayList<Float> getBookMarks(String url) {
		return query(url, BOOKMARK);
	}

	private ArrayList<Float> query(String url, int type) {
		ArrayList<Float> list = new ArrayList<Float>();
		SQLiteDatabase db = getReadableDatabase();
		// ORDER BY id returns the values in the order they were added, e.g. 0.1 then 0.7.
		Cursor cursor = db.rawQuery("SELECT process FROM bookmarks WHERE url = ? AND type = ? ORDER BY id",
				new String[] { url, String.valueOf(type) });
		while (cursor.moveToNext()) {
			list.add(cursor.getFloat(0));
		}
		cursor.close();
		db.close();
		return list;
	}
}
