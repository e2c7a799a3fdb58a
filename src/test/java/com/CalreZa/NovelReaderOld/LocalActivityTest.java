package com.CalreZa.NovelReaderOld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import Database.BookDBHandler;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LocalActivityTest extends AppTest {
	@Test
	public void emptyShowsNoLocalBooksToast() {
		ListView lv = list(start(LocalActivity.class, new Intent()));
		assertEquals(app().getString(R.string.localempty), ShadowToast.getTextOfLatestToast());
		assertNull(lv.getAdapter());
	}

	@Test
	public void deleteLeavesTheOtherBookListedAndATapOpensIt() {
		BookDBHandler db = new BookDBHandler(app());
		db.addBook(book("local://1", "第一本", 1));
		db.addBook(book("local://2", "第二本", 1));
		LocalActivity local = start(LocalActivity.class, new Intent());
		ListView lv = list(local);
		assertEquals(2, lv.getAdapter().getCount());

		longPress(lv, 0, 0);

		assertEquals(app().getString(R.string.delectsuccess), ShadowToast.getTextOfLatestToast());
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("第二本", row(lv, 0, R.id.title));
		tap(lv, 0);
		assertEquals("《第二本》", next(local, BookDetailActivity.class).getTitle().toString());
	}
}
