/*
 * Plain holder copied field by field by BookDBHandler, BookMarkDBHandler and ChapterParcelable.
 */
package Module;

/**
 * One chapter of a book. process is the reading position as a fraction of the text's height.
 */
public class Chapter {
	public String url;
	public String title;
	public String txt;
	public float process;
	public int num;
}
