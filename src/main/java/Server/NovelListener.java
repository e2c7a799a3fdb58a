/*
 * Callbacks that give the fetched chapter on success, and nothing on failure.
 */
package Server;

import Module.Chapter;

/**
 * Answer of ServerManager.getNovel with the chapter's text.
 */
public interface NovelListener {
	void GetNovelSuccess(Chapter chapter);
	void GetNovelFail();
}
