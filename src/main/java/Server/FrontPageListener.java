/*
 * Two callbacks for the front page fetch: lists filled, or an error.
 */
package Server;

/**
 * Answer of ServerManager.getFrontPage: the front page lists are filled.
 */
public interface FrontPageListener {
	void FrontPageReceive();
	void FrontPageError();
}
