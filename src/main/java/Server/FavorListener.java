/*
 * Two callbacks for fetching the user's collection: success or failure.
 */
package Server;

/**
 * Answer of ServerManager.GetHomePage: the user's collection is in favorBookList.
 */
public interface FavorListener {
	void GetFavorSuccess();
	void GetFavorFail();
}
