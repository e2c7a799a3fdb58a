/*
 * Two callbacks for removing a book from the collection: success or failure.
 */
package Server;

/**
 * Answer of ServerManager.deleteCollect.
 */
public interface FavorDeleteListener {
	void FavorDeleteSuccess();
	void FavorDeleteFail();
}
