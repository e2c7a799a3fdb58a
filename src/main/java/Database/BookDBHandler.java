/*
 * Stores whole books in SQLite: one books row per book and one chapters row per chapter, linked by
 * the book's url in chapters.bookUrl rather than by row id. addBook deletes any rows under the
 * same url and inserts the new ones in one transaction. getAllBooks reads every book and then runs
 * one chapter query per book, and deleteBook removes both sets of rows. Every public method opens
 * the database itself and closes it before it returns, so no connection is kept between calls.
 */
package Database;

import Module.Book;
import Module.Chapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Keeps downloaded books and all their chapters' text, for reading offline. A book is known by
 * its url: downloading it again replaces the earlier copy.
 */
public class BookDBHandler extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "books.db";
	private static final int DATABASE_VERSION = 1;

	public BookDBHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The AUTOINCREMENT ids of both tables record insertion order, which getAllBooks sorts by.
		// Column names follow Book's and Chapter's fields as they are spelled.
		db.execSQL("CREATE TABLE books (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, serieUrl TEXT, image TEXT,"
				+ " name TEXT, title TEXT, author TEXT, illustrator TEXT, publisher TEXT, views INTEGER,"
				+ " abstruct TEXT, bookid TEXT)");
		db.execSQL("CREATE TABLE chapters (id INTEGER PRIMARY KEY AUTOINCREMENT, bookUrl TEXT, url TEXT,"
				+ " title TEXT, txt TEXT, process REAL, num INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Storing a url twice leaves one book, the later one, with its chapters in list order. The
	 * transaction makes the delete and every insert land together. If anything throws before
	 * setTransactionSuccessful, endTransaction rolls all of it back, so the earlier copy stays.
	 */
	public void addBook(Book book) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// Deleting first, inside the same transaction, is what keeps url unique, because
			// neither table has a unique constraint.
			delete(db, book);
			ContentValues values = new ContentValues();
			values.put("url", book.url);
			values.put("serieUrl", book.serieUrl);
			values.put("image", book.image);
			values.put("name", book.name);
			values.put("title", book.title);
			values.put("author", book.author);
			values.put("illustrator", book.illustrator);
			values.put("publisher", book.publisher);
			values.put("views", book.views);
			values.put("abstruct", book.abstruct);
			values.put("bookid", book.bookid);
			db.insert("books", null, values);
			for (Chapter c : book.chapters) {
				values = new ContentValues();
				// Chapters carry the book's url, not the new row id, so the link does not depend
				// on which id the replaced book gets.
				values.put("bookUrl", book.url);
				values.put("url", c.url);
				values.put("title", c.title);
				values.put("txt", c.txt);
				values.put("process", c.process);
				values.put("num", c.num);
				db.insert("chapters", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			// The database is closed only after endTransaction has committed or rolled back.
			db.close();
		}
	}

	/**
	 * The books in the order they were stored, each with its chapters in book order.
	 */
	public ArrayList<Book> getAllBooks() {
		ArrayList<Book> books = new ArrayList<Book>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT url, serieUrl, image, name, title, author, illustrator, publisher,"
				+ " views, abstruct, bookid FROM books ORDER BY id", null);
		while (cursor.moveToNext()) {
			Book book = new Book();
			book.url = cursor.getString(0);
			book.serieUrl = cursor.getString(1);
			book.image = cursor.getString(2);
			book.name = cursor.getString(3);
			book.title = cursor.getString(4);
			book.author = cursor.getString(5);
			book.illustrator = cursor.getString(6);
			book.publisher = cursor.getString(7);
			book.views = cursor.getInt(8);
			book.abstruct = cursor.getString(9);
			book.bookid = cursor.getString(10);
			// Runs once per book while the outer cursor is still open. Chapters come back in id
			// order, which is the order of book.chapters when the book was added.
			Cursor c = db.rawQuery("SELECT url, title, txt, process, num FROM chapters WHERE bookUrl = ? ORDER BY id",
					new String[] { book.url });
			while (c.moveToNext()) {
				Chapter chapter = new Chapter();
				chapter.url = c.getString(0);
				chapter.title = c.getString(1);
				chapter.txt = c.getString(2);
				// process is stored as REAL and read back as a float, so 0.5f round-trips exactly.
				chapter.process = c.getFloat(3);
				chapter.num = c.getInt(4);
				book.chapters.add(chapter);
			}
			c.close();
			books.add(book);
		}
		cursor.close();
		db.close();
		return books;
	}

	public int getBooksCount() {
		SQLiteDatabase db = getReadableDatabase();
		// COUNT(*) always yields exactly one row, so moveToFirst succeeds even on an empty table,
		// and the count is then 0.
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM books", null);
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		db.close();
		return count;
	}

	public void deleteBook(Book book) {
		SQLiteDatabase db = getWritableDatabase();
		delete(db, book);
		db.close();
	}

	/**
	 * The chapters go first and both deletes match on url. The caller decides whether this runs
	 * inside a transaction: addBook's does, and deleteBook's does not.
	 */
	private void delete(SQLiteDatabase db, Book book) {
		db.delete("chapters", "bookUrl = ?", new String[] { book.url });
		db.delete("books", "url = ?", new String[] { book.url });
	}
}
