package com.CalreZa.NovelReaderOld;

import static org.junit.Assert.assertEquals;

import Database.BookDBHandler;

import Module.Book;

import Server.FavorAddListener;
import Server.ServerManager;

import android.widget.ListView;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/** My collection, with delete and download from the long-press menu. */
public class CollectTest extends AppTest {
	@Test
	public void collectionListsOpensDeletesAndDownloads() throws Exception {
		HomeActivity home = login();
		final AtomicInteger added = new AtomicInteger();
		for (int id : new int[] { 1, 3 }) {
			Book book = new Book();
			book.url = ServerManager.WEBSITE + "book/" + id + ".html";
			ServerManager.getInstance().addCollect(book, new FavorAddListener() {
				public void FavorAddSuccess() {
					added.incrementAndGet();
				}

				public void FavorAddFail() {
				}

				public void FavorAlreadyAdd() {
				}
			});
			int expected = added.get() + 1;
			waitFor(() -> added.get() == expected);
		}
		CollectActivity collect = openFromList(home, 0, CollectActivity.class);
		ListView lv = list(collect);
		waitFor(() -> lv.getAdapter() != null);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("雨后的图书馆", row(lv, 1, R.id.title));
		tap(lv, 1);
		assertEquals("《雨后的图书馆》", next(collect, BookDetailActivity.class).getTitle().toString());

		longPress(lv, 0, 0);
		waitForToast(R.string.deletesuccess);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("雨后的图书馆", row(lv, 0, R.id.title));

		longPress(lv, 0, 1);
		waitForToast(R.string.savetolocalsuccess);
		Book stored = new BookDBHandler(app()).getAllBooks().get(0);
		assertEquals("雨后的图书馆", stored.name);
		assertEquals("\n雨点敲在图书馆高高的窗户上。\n她抽出那本没有书名的书，借阅卡从书页里滑落。", stored.chapters.get(0).txt);

		withSiteDown(() -> {
			longPress(lv, 0, 0);
			waitForToast(R.string.deletefail);
		});
		assertEquals(1, lv.getAdapter().getCount());
	}
}
