/*
 * Three callbacks for adding to the collection: added, failed, or already there.
 */
package Server;

/**
 * Answer of ServerManager.addCollect.
 */
public interface FavorAddListener {
	void FavorAddSuccess();
	void FavorAddFail();
	void FavorAlreadyAdd();
}
