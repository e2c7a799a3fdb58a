/*
 * Plain holder of one series. books is not created here, so it stays null until something assigns
 * it.
 */
package Module;

import java.util.ArrayList;

/**
 * A series of books. header is its letter in the series index.
 */
public class Serie {
	public String url;
	public String name;
	public String header;
	public ArrayList<Book> books;
}
