/*
 * Parcels a Chapter. The static write and read hold the one field order: url, title, txt, process,
 * num. BookParcelable shares them, so a chapter inside a book is laid out exactly as a chapter on
 * its own.
 */
package Module;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries a chapter, its text included, in an Intent.
 */
public class ChapterParcelable implements Parcelable {
	private Chapter chapter;

	public Chapter getChapter() {
		return chapter;
	}

	public void setChapter(Chapter chapter) {
		this.chapter = chapter;
	}

	/**
	 * Package-private, so BookParcelable can write a book's chapters inline without a wrapper
	 * object per chapter.
	 */
	static void write(Chapter c, Parcel dest) {
		dest.writeString(c.url);
		dest.writeString(c.title);
		dest.writeString(c.txt);
		dest.writeFloat(c.process);
		dest.writeInt(c.num);
	}

	static Chapter read(Parcel source) {
		Chapter c = new Chapter();
		c.url = source.readString();
		c.title = source.readString();
		c.txt = source.readString();
		c.process = source.readFloat();
		c.num = source.readInt();
		return c;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// chapter must be set before the parcel is written.
		write(chapter, dest);
	}

	public static final Parcelable.Creator<ChapterParcelable> CREATOR = new Parcelable.Creator<ChapterParcelable>() {
		public ChapterParcelable createFromParcel(Parcel source) {
			ChapterParcelable p = new ChapterParcelable();
			p.chapter = read(source);
			return p;
		}

		public ChapterParcelable[] newArray(int size) {
			return new ChapterParcelable[size];
		}
	};
}
