/*
 * Robolectric tests of NovelReaderActivity, reached the way a user reaches it. A local book is
 * stored through BookDBHandler and opened from LocalActivity. An online book comes from a series
 * detail served by the NovelSite server that AppTest starts. reader() builds each reader from the
 * Intent the previous activity started, so every move between chapters also checks which activity
 * was launched. Online tests wait with waitFor, because the text arrives from other threads.
 */
package com.CalreZa.NovelReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Database.BookDBHandler;

import Server.ServerManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.CalreZa.NovelReaderOld.AppTest;
import com.CalreZa.NovelReaderOld.BookDetailActivity;
import com.CalreZa.NovelReaderOld.ConfigActivity;
import com.CalreZa.NovelReaderOld.LocalActivity;
import com.CalreZa.NovelReaderOld.R;

/** Reading a local or online chapter, moving between chapters, bookmarks. */
public class ReaderTest extends AppTest {
	/**
	 * Takes the last Intent started from from and fails if it is not for the reader. setup runs
	 * the reader through create, start and resume.
	 */
	private ActivityController<NovelReaderActivity> reader(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(NovelReaderActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(NovelReaderActivity.class, intent).setup();
	}

	/** Taps chapter number chapter in the book detail. */
	private ActivityController<NovelReaderActivity> openChapter(BookDetailActivity detail, int chapter) {
		// The detail list has three rows before the chapters, so chapter 0 is row 3.
		tap((ListView) detail.findViewById(R.id.booklist), 3 + chapter);
		return reader(detail);
	}

	private BookDetailActivity localDetail() {
		// A three-chapter book, so chapters 0 and 2 are the ends. It is opened from the first row
		// of LocalActivity's list.
		new BookDBHandler(app()).addBook(book("local://1", "本地书", 3));
		return openFromList(start(LocalActivity.class, new Intent()), 0, BookDetailActivity.class);
	}

	private static String shown(NovelReaderActivity r) {
		// The reader's scroll view holds one TextView, and that view's text is what the reader
		// shows.
		return ((TextView) r.textScrollView.getChildAt(0)).getText().toString();
	}

	@Test
	public void theReadingPositionIsRestoredAndATapTogglesTheBarWithoutMovingTheText() {
		BookDetailActivity detail = localDetail();
		ActivityController<NovelReaderActivity> first = openChapter(detail, 0);
		NovelReaderActivity r = first.get();
		// 第0章 第199行 is the last of book()'s 200 lines for chapter 0, so the whole text is shown,
		// not just a first page.
		assertTrue(shown(r).contains("第0章 第199行"));
		assertFalse(r.actionBar.isShowing());
		r.textScrollView.scrollTo(0, 1000);
		// The first reader goes through pause, stop and destroy before the chapter is reopened, so
		// the scroll checked below must outlive the activity. It must match 1000 to within 2
		// pixels.
		first.pause().stop().destroy();

		r = openChapter(detail, 0).get();
		// Runs what the reopened reader queued on the main looper before the scroll is read.
		idle();
		assertEquals(1000, r.textScrollView.getScrollY(), 2);
		r.textScrollView.scrollTo(0, 1500);
		// Two taps show and then hide the action bar. The scroll must still be 1500 afterwards, so
		// a tap changes only the bar.
		r.textScrollView.getChildAt(0).performClick();
		idle();
		assertTrue(r.actionBar.isShowing());
		r.textScrollView.getChildAt(0).performClick();
		idle();
		assertFalse(r.actionBar.isShowing());
		assertEquals(1500, r.textScrollView.getScrollY());
	}

	@Test
	public void previousAndNextMoveBetweenChaptersAndStopAtTheEnds() {
		BookDetailActivity detail = localDetail();
		NovelReaderActivity r = openChapter(detail, 0).get();
		// The checks below show that menu item 2 goes back and item 3 goes forward. Back from
		// chapter 0 only toasts firstone. Forward finishes this reader and starts one on chapter
		// 1.
		shadowOf(r).clickMenuItem(2);
		waitForToast(R.string.firstone);
		shadowOf(r).clickMenuItem(3);
		assertTrue(r.isFinishing());
		// 第1章 第0行 is the first line of chapter 1's text.
		assertTrue(shown(reader(r).get()).contains("第1章 第0行"));

		// Chapter 2 is the last of three: forward toasts lastone, and back opens chapter 1.
		r = openChapter(detail, 2).get();
		shadowOf(r).clickMenuItem(3);
		waitForToast(R.string.lastone);
		shadowOf(r).clickMenuItem(2);
		assertTrue(shown(reader(r).get()).contains("第1章 第0行"));
	}

	@Test
	public void aBookmarkIsListedAndJumpsBackToItsPosition() {
		NovelReaderActivity r = openChapter(localDetail(), 1).get();
		r.textScrollView.scrollTo(0, 2000);
		// Menu item 4 opens a dialog. Its positive button adds a bookmark at the current scroll,
		// 2000 here. Its items list the saved bookmarks, named by the bookmark string and a count
		// starting at 1.
		shadowOf(r).clickMenuItem(4);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Scrolling back to the top makes the jump below visible.
		r.textScrollView.scrollTo(0, 0);

		shadowOf(r).clickMenuItem(4);
		AlertDialog marks = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(1, shadowOf(marks).getItems().length);
		assertEquals(r.getString(R.string.bookmark) + " 1", shadowOf(marks).getItems()[0].toString());
		shadowOf(marks).clickOnItem(0);
		assertEquals(2000, r.textScrollView.getScrollY(), 2);
	}

	private NovelReaderActivity openOnline(int chapter) {
		// Opens a chapter of the first book of series 1 and waits until its text is no longer
		// empty.
		NovelReaderActivity r = openChapter(detail(1, 0), chapter).get();
		waitFor(() -> shown(r).length() > 0);
		return r;
	}

	@Test
	public void anOnlineChapterShowsItsIllustrationInlineOrAsALinkInTheChosenSize() {
		// commit writes the preferences synchronously, so the reader sees ShowImage and FontSize
		// when it starts.
		app().getSharedPreferences(ConfigActivity.PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean("ShowImage", true).putInt("FontSize", 20).commit();
		List<Runnable> fetches = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(fetches::add); // the text is laid out before the picture comes
		NovelReaderActivity r = openOnline(0);
		TextView text = (TextView) r.textScrollView.getChildAt(0);
		assertTrue(shown(r).contains("风从山顶吹过，观星台的铁门吱呀作响。"));
		Spanned spanned = (Spanned) text.getText();
		assertEquals(1, spanned.getSpans(0, spanned.length(), ImageSpan.class).length);
		// FontSize is in sp. Converted with the display metrics, 20 must equal the TextView's size
		// in pixels.
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, r.getResources().getDisplayMetrics()),
				text.getTextSize(), 0.01);
		ImageSpan picture = spanned.getSpans(0, spanned.length(), ImageSpan.class)[0];
		// The one queued fetch is the picture. Running it only after layout checks that a picture
		// arriving late still makes its line tall enough.
		waitFor(() -> text.getLayout() != null && fetches.size() == 1);
		fetches.get(0).run();
		waitFor(() -> picture.getDrawable().getBounds().height() > 0);
		Layout layout = text.getLayout();
		int line = layout.getLineForOffset(((Spanned) text.getText()).getSpanStart(picture));
		assertTrue(layout.getLineBottom(line) - layout.getLineTop(line) >= picture.getDrawable().getBounds().height());

		// With ShowImage off, the picture is shown as a link with the 插画 marker text instead of an
		// ImageSpan.
		app().getSharedPreferences(ConfigActivity.PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean("ShowImage", false).commit();
		r = openOnline(0);
		spanned = (Spanned) ((TextView) r.textScrollView.getChildAt(0)).getText();
		assertEquals(0, spanned.getSpans(0, spanned.length(), ImageSpan.class).length);
		URLSpan[] links = spanned.getSpans(0, spanned.length(), URLSpan.class);
		assertEquals(1, links.length);
		assertTrue(links[0].getURL().endsWith("illustration/image/1.png"));
		assertTrue(shown(r).contains("[插画]"));
	}

	@Test
	public void aChapterTheSiteNoLongerHasIsToldAsFailed() {
		BookDetailActivity detail = detail(1, 0);
		// Changes chapter 0's url in the already loaded series to a page the site gives no chapter
		// for, after detail() has loaded the series and before the chapter opens.
		ServerManager.getInstance().storeSerie.books.get(0).chapters.get(0).url = ServerManager.WEBSITE + "view/999.html";
		NovelReaderActivity r = openChapter(detail, 0).get();
		waitForToast(R.string.chapterfail);
		// A failed chapter gives only the chapterfail toast and leaves the text empty.
		assertEquals("", shown(r));
	}

	@Test
	public void onlineNextAndPreviousOpenTheNeighbouringChapters() {
		// Starts from chapter 1. Forward must reach the next chapter's text, and back must return
		// to chapter 1's.
		NovelReaderActivity r = openOnline(1);
		assertTrue(shown(r).contains("飞船的舱门缓缓打开。"));
		shadowOf(r).clickMenuItem(3);
		NovelReaderActivity next = reader(r).get();
		waitFor(() -> shown(next).contains("感谢读到这里的你。"));
		shadowOf(next).clickMenuItem(2);
		NovelReaderActivity previous = reader(next).get();
		waitFor(() -> shown(previous).contains("飞船的舱门缓缓打开。"));
	}
}
