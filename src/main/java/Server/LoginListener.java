/*
 * Two callbacks for a login attempt: accepted or refused.
 */
package Server;

/**
 * Answer of ServerManager.loginProcess.
 */
public interface LoginListener {
	void LoginSuccessful();
	void LoginFail();
}
