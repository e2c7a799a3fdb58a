/*
 * JUnit tests that run the real SQLite handlers on the test application under AppTest's
 * Robolectric runner. Their data comes from AppTest.book, whose chapters each hold 200 generated
 * lines, so full chapter texts go through storage, encryption-free parcels and reads.
 */
package Database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Module.Book;
import Module.BookParcelable;
import Module.Chapter;

import android.os.Parcel;

import java.util.Arrays;

import org.junit.Test;

import com.CalreZa.NovelReaderOld.AppTest;

/** Local books, reading positions and bookmarks, the saved login's encryption, and parcels. */
public class DatabaseTest extends AppTest {
	@Test
	public void aStoredBookComesBackWithItsChaptersTextOnceAndGoesOnDelete() {
		BookDBHandler db = new BookDBHandler(app());
		db.addBook(book("u1", "一", 2));
		db.addBook(book("u2", "二", 1));
		// Storing u1 again replaces it. There are still two books, and the new u1 row is the last
		// inserted, so it is index 1 in id order.
		db.addBook(book("u1", "一", 2));
		assertEquals(2, db.getBooksCount());
		Book back = db.getAllBooks().get(1);
		assertEquals("一", back.name);
		assertEquals("一简介", back.abstruct);
		// book() is deterministic, so a fresh call gives the text that was stored.
		assertEquals(book("u1", "一", 2).chapters.get(1).txt, back.chapters.get(1).txt);
		assertEquals("u1#1", back.chapters.get(1).url);

		db.deleteBook(back);
		assertEquals(1, db.getBooksCount());
		assertEquals("二", db.getAllBooks().get(0).name);
	}

	@Test
	public void aReadingPositionReplacesTheLastWhileBookmarksAddUpPerChapter() {
		BookMarkDBHandler marks = new BookMarkDBHandler(app());
		Chapter a = book("a", "a", 1).chapters.get(0);
		Chapter b = book("b", "b", 1).chapters.get(0);
		// Two positions for a: the second deletes the first, so getProcess returns 0.5.
		for (float p : new float[] { 0.25f, 0.5f }) {
			a.process = p;
			marks.addBookMark(a, 1);
		}
		a.process = 0.1f;
		marks.addBookMark(a, 2);
		a.process = 0.7f;
		marks.addBookMark(a, 2);
		b.process = 0.9f;
		marks.addBookMark(b, 2);
		assertEquals(0.5f, marks.getProcess(a.url), 0);
		// b has only a bookmark, so its position falls back to 0.
		assertEquals(0f, marks.getProcess(b.url), 0);
		assertEquals(Arrays.asList(0.1f, 0.7f), marks.getBookMarks(a.url));
		assertEquals(Arrays.asList(0.9f), marks.getBookMarks(b.url));
	}

	@Test
	public void cryptStoreRoundTripsWithoutStoringThePlainText() throws Exception {
		String stored = CryptStore.getInstance().encrypt("pass密码");
		assertFalse(stored.contains("pass"));
		assertEquals("pass密码", CryptStore.getInstance().decrypt(stored));
		// Even the empty string encrypts to a padded block and comes back empty.
		assertEquals("", CryptStore.getInstance().decrypt(CryptStore.getInstance().encrypt("")));
	}

	@Test
	public void aBookParcelGivesBackTheBookWithItsChapters() {
		Book book = book("u", "书", 2);
		book.views = 42;
		book.chapters.get(1).process = 0.5f;
		BookParcelable out = new BookParcelable();
		out.setBook(book);
		Parcel parcel = Parcel.obtain();
		out.writeToParcel(parcel, 0);
		// Writing leaves the parcel's position at the end, so it is rewound before reading.
		parcel.setDataPosition(0);
		Book back = BookParcelable.CREATOR.createFromParcel(parcel).getBook();
		assertEquals("书简介", back.abstruct);
		assertEquals(42, back.views);
		assertEquals(2, back.chapters.size());
		assertEquals(book.chapters.get(1).txt, back.chapters.get(1).txt);
		assertEquals(0.5f, back.chapters.get(1).process, 0);
		assertTrue(back.chapters.get(0).title.equals("第0章"));
	}
}
