package com.CalreZa.NovelReaderOld;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import Server.ServerManager;

import android.app.Activity;
import android.content.Intent;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;

/** The site's lists and where a tap on them leads. */
public class ListsTest extends AppTest {
	private void assertOpensSeries(Class<? extends Activity> screen, int pos, String name, int id) {
		Activity a = start(screen, new Intent());
		ListView lv = list(a);
		waitFor(() -> lv.getAdapter() != null);
		assertEquals(name, lv.getAdapter().getItem(pos));
		tap(lv, pos);
		assertEquals(ServerManager.WEBSITE + "vollist/" + id + ".html",
				shadowOf(a).getNextStartedActivity().getStringExtra("SerieUrl"));
	}

	@Test
	public void newestBooksOpenTheirDetail() {
		NewestActivity newest = start(NewestActivity.class, new Intent());
		ListView lv = list(newest);
		waitFor(() -> lv.getAdapter() != null);
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals("0号列车", row(lv, 1, R.id.title));
		assertEquals("阿七", row(lv, 1, R.id.author));
		tap(lv, 1);
		assertEquals("《0号列车》", next(newest, BookDetailActivity.class).getTitle().toString());
	}

	@Test
	public void topRecommendedAndAnimatedSeriesOpenTheirSeriesPage() {
		assertOpensSeries(TopListActivity.class, 2, "0号列车", 4);
		assertOpensSeries(RecommandListActivity.class, 0, "雨后的图书馆", 2);
		assertOpensSeries(AnimateListActivity.class, 1, "夏夜机关", 3);
	}

	@Test
	public void indexListsSeriesAndALetterJumpsToItsFirstSeries() {
		IndexActivity index = start(IndexActivity.class, new Intent());
		ListView lv = (ListView) index.findViewById(R.id.listView1);
		waitFor(() -> lv.getAdapter() != null);
		Adapter a = lv.getAdapter();
		assertEquals(4, a.getCount());
		assertEquals("0号列车", a.getItem(0));
		assertEquals("星河旅人", a.getItem(1));
		assertEquals("雨后的图书馆", a.getItem(3));
		LinearLayout letters = (LinearLayout) index.findViewById(R.id.linearLayout5);
		assertEquals(27, letters.getChildCount());
		letters.getChildAt(25).performClick(); // Y
		assertEquals(3, lv.getSelectedItemPosition());
		tap(lv, 3);
		assertEquals(ServerManager.WEBSITE + "vollist/2.html",
				shadowOf(index).getNextStartedActivity().getStringExtra("SerieUrl"));
	}

	private ListView search(SearchActivity search, String key) {
		ListView lv = list(search);
		Adapter before = lv.getAdapter();
		((EditText) search.findViewById(R.id.seditText)).setText(key);
		search.findViewById(R.id.sbutton).performClick();
		waitFor(() -> lv.getAdapter() != before);
		return lv;
	}

	@Test
	public void eachSearchListsOnlyItsOwnMatches() {
		SearchActivity search = start(SearchActivity.class, new Intent());
		assertEquals(2, search(search, "星河").getAdapter().getCount());
		ListView lv = search(search, "夏夜");
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("夏夜机关·上", row(lv, 0, R.id.title));
		assertEquals("夏夜机关·下", row(lv, 1, R.id.title));
		tap(lv, 1);
		assertEquals("《夏夜机关·下》", next(search, BookDetailActivity.class).getTitle().toString());
		assertEquals(0, search(search, "不存在").getAdapter().getCount());
	}

	@Test
	public void seriesPageListsItsBooks() {
		Intent intent = new Intent().putExtra("SerieUrl", ServerManager.WEBSITE + "vollist/1.html");
		SerieActivity serie = start(SerieActivity.class, intent);
		ListView lv = list(serie);
		waitFor(() -> lv.getAdapter() != null);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("星河旅人·第二卷", row(lv, 1, R.id.title));
		tap(lv, 1);
		assertEquals("《星河旅人·第二卷》", next(serie, BookDetailActivity.class).getTitle().toString());
	}
}
