/*
 * Two callbacks for a search: results ready, or it failed.
 */
package Server;

/**
 * Answer of ServerManager.search: the books found are in searchResultList.
 */
public interface SearchListener {
	void SearchSuccess();
	void SearchFail();
}
