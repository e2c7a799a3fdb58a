/*
 * Two callbacks for the series index fetch: success or failure.
 */
package Server;

/**
 * Answer of ServerManager.getIndex: the series index is in indexList.
 */
public interface IndexListener {
	void GetIndexSuccess();
	void GetIndexFail();
}
