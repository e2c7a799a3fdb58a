package com.CalreZa.NovelReaderOld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Database.BookDBHandler;

import Module.Book;

import Server.ServerManager;

import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/** Book detail, collecting a book and downloading it. */
public class BookDetailTest extends AppTest {
	private void select(BookDetailActivity detail, int id) {
		RoboMenu menu = new RoboMenu(detail);
		detail.onCreateOptionsMenu(menu);
		detail.onOptionsItemSelected(menu.findItem(id));
	}

	@Test
	public void showsTheBooksFieldsAbstractAndChaptersAndItsSeries() {
		BookDetailActivity detail = detail(1, 0);
		assertEquals("《星河旅人·第一卷》", detail.getTitle().toString());
		assertEquals(detail.getString(R.string.showtitle) + "启程之夜", text(detail.findViewById(R.id.booktitle)));
		assertEquals(detail.getString(R.string.showauthor) + "林澈", text(detail.findViewById(R.id.bookauthor)));
		assertEquals(detail.getString(R.string.showillutor) + "苍岚", text(detail.findViewById(R.id.bookillustor)));
		assertEquals(detail.getString(R.string.showpublisher) + "星光文库", text(detail.findViewById(R.id.bookpublisher)));
		assertEquals(detail.getString(R.string.showviews) + "15230", text(detail.findViewById(R.id.bookview)));
		ListAdapter rows = ((ListView) detail.findViewById(R.id.booklist)).getAdapter();
		assertEquals("少年在废弃的观星台上捡到一张星图。\n星图上标出的航线，通向早已被遗忘的港口。\n那一夜，他登上了开往银河的旧飞船。",
				rows.getItem(1));
		assertEquals(6, rows.getCount());
		assertEquals("正文 序章 观星台", rows.getItem(3));
		assertEquals("番外 后记", rows.getItem(5));
		ImageView cover = (ImageView) detail.findViewById(R.id.bookimg);
		waitFor(() -> shadowOf(cover.getDrawable()).getCreatedFromResId() != R.drawable.empty_image);

		select(detail, 5);
		assertEquals(ServerManager.WEBSITE + "vollist/1.html",
				shadowOf(detail).getNextStartedActivity().getStringExtra("SerieUrl"));
	}

	private static void press(BookDetailActivity detail, int key) {
		detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		idle();
	}

	@Test
	public void theDpadSkipsTheSectionHeadersAndOpensAChapter() {
		BookDetailActivity detail = detail(1, 0);
		ListView lv = (ListView) detail.findViewById(R.id.booklist);
		lv.requestFocus();
		idle();
		press(detail, KeyEvent.KEYCODE_DPAD_DOWN);
		press(detail, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(ServerManager.WEBSITE + "/view/101.html",
				shadowOf(detail).getNextStartedActivity().getStringExtra("ChapterUrl"));
	}

	@Test
	public void collectingIsForLoggedInUsersAndToldWhenDoneAlreadyDoneOrFailed() throws Exception {
		RoboMenu guestMenu = new RoboMenu(app());
		detail(2, 0).onCreateOptionsMenu(guestMenu);
		assertNull(guestMenu.findItem(2));

		login();
		BookDetailActivity detail = detail(2, 0);
		select(detail, 2);
		waitForToast(R.string.collectsuccess);
		select(detail, 2);
		waitForToast(R.string.alreadycollect);
		// a session the site does not know any more
		ServerManager.getInstance().Logout();
		ServerManager.getInstance().status = true;
		select(detail, 2);
		waitForToast(R.string.collectfail);
		withSiteDown(() -> {
			select(detail, 2);
			waitForToast(R.string.collectfail);
		});
	}

	@Test
	public void downloadStoresEveryChaptersTextForTheLocalList() {
		BookDetailActivity detail = detail(1, 0);
		select(detail, 3);
		waitForToast(R.string.savetolocalsuccess);

		Book stored = new BookDBHandler(app()).getAllBooks().get(0);
		assertEquals("星河旅人·第一卷", stored.name);
		assertEquals(3, stored.chapters.size());
		assertTrue(stored.chapters.get(0).txt.contains("风从山顶吹过"));
		assertTrue(stored.chapters.get(0).txt.contains("<img src=\"" + ServerManager.MAINSERVER + "illustration/image/1.png\""));
		assertTrue(stored.chapters.get(2).txt.contains("下一卷，我们在环形港口见。"));
		ListView local = list(start(LocalActivity.class, new android.content.Intent()));
		assertNotNull(local.getAdapter());
		assertEquals("星河旅人·第一卷", row(local, 0, R.id.title));
	}

	@Test
	public void aChapterTheSiteNoLongerHasFailsTheDownloadAndStoresNothing() throws Exception {
		BookDetailActivity detail = detail(1, 0);
		Book book = ServerManager.getInstance().storeSerie.books.get(0);
		book.chapters.get(0).url = ServerManager.WEBSITE + "view/999.html";
		select(detail, 3);
		waitForToast(R.string.savetolocalfail);
		Thread.sleep(500);
		idle();
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(0, new BookDBHandler(app()).getBooksCount());
		assertEquals(3, book.chapters.size());
	}
}
