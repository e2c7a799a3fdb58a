/*
 * Callbacks that carry the finished book on success, and nothing on failure.
 */
package Server;

import Module.Book;

/**
 * Answer of ServerManager.GetAllChapters with the book and every chapter's text.
 */
public interface GetAllChaptersListener {
	void GetAllChaptersSuccess(Book book);
	void GetAllChaptersFail();
}
