/*
 * Two callbacks for fetching one series: stored, or failed.
 */
package Server;

/**
 * Answer of ServerManager.getSerie: the series is in storeSerie.
 */
public interface SerieListener {
	void GetSerieSuccess();
	void GetSerieFail();
}
