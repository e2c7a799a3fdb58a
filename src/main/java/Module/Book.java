/*
 * Plain holder filled field by field. BookDBHandler and BookParcelable copy every field by name
 * and position, so a new field has to be added to both.
 */
package Module;

import java.util.ArrayList;

/**
 * One book (a volume) of the site: its detail page fields and its chapters.
 */
public class Book {
	public String url;
	public String serieUrl;
	public String image;
	// ServerManager builds the name with +=, so it starts empty.
	public String name = "";
	public String title;
	public String author;
	public String illustrator;
	public String publisher;
	public int views;
	public String abstruct;
	// The favourite id on the site, set for books of "my collection".
	public String bookid;
	public ArrayList<Chapter> chapters = new ArrayList<Chapter>();
}
