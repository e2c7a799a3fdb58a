package com.CalreZa.NovelReader;

import Database.BookMarkDBHandler;

import android.view.View;

/**
 * Restores the saved reading position once the chapter text has been laid out.
 */
class ProgressRestoreListener implements View.OnLayoutChangeListener {
	final NovelReaderActivity	activity;

	ProgressRestoreListener(NovelReaderActivity activity) {
		this.activity = activity;
	}

	// 布局完成后滚动到书签记录的阅读进度
	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Only the first layout of the shown text restores; later ones (the action bar shown or
		// hidden) keep the reader where it is.
		v.removeOnLayoutChangeListener(this);
		// Chapters with no url have no bookmark, so they are skipped.
		if (activity.chapter != null && activity.chapter.url.length() != 0) {
			BookMarkDBHandler handler = new BookMarkDBHandler(activity);
			float po = handler.getProcess(activity.chapter.url);
			// The stored progress is a fraction of the content height, e.g. 0.25 of 8000 px
			// scrolls to y = 2000.
			activity.textScrollView.scrollTo(0, (int) (activity.textScrollView.getChildAt(0).getHeight() * po));
		}
	}

}
