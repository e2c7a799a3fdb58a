/*
 * Wraps a Book as a Parcelable. writeToParcel writes the book's fields in a fixed order, then the
 * chapter count, then each chapter through ChapterParcelable.write. CREATOR reads them back in the
 * same order into a new Book. A Parcel holds no field names, so the two orders must stay in step.
 */
package Module;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries a book with all its chapters, their text included, in an Intent, so that a local book
 * opens in the reader with no network.
 */
public class BookParcelable implements Parcelable {
	private Book book;

	public Book getBook() {
		return book;
	}

	public void setBook(Book book) {
		this.book = book;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// book must have been set first, whether by setBook or by CREATOR.
		dest.writeString(book.url);
		dest.writeString(book.serieUrl);
		dest.writeString(book.image);
		dest.writeString(book.name);
		dest.writeString(book.title);
		dest.writeString(book.author);
		dest.writeString(book.illustrator);
		dest.writeString(book.publisher);
		dest.writeInt(book.views);
		dest.writeString(book.abstruct);
		dest.writeString(book.bookid);
		// The count comes before the chapters so the reader knows how many follow. With 0
		// chapters, none are read back.
		dest.writeInt(book.chapters.size());
		for (Chapter c : book.chapters) {
			ChapterParcelable.write(c, dest);
		}
	}

	public static final Parcelable.Creator<BookParcelable> CREATOR = new Parcelable.Creator<BookParcelable>() {
		public BookParcelable createFromParcel(Parcel source) {
			Book b = new Book();
			b.url = source.readString();
			b.serieUrl = source.readString();
			b.image = source.readString();
			b.name = source.readString();
			b.title = source.readString();
			b.author = source.readString();
			b.illustrator = source.readString();
			b.publisher = source.readString();
			b.views = source.readInt();
			b.abstruct = source.readString();
			b.bookid = source.readString();
			// Counts down from the written size, e.g. 2 reads two chapters. Each one is appended,
			// so order is kept.
			for (int i = source.readInt(); i > 0; i--) {
				b.chapters.add(ChapterParcelable.read(source));
			}
			BookParcelable p = new BookParcelable();
			p.book = b;
			return p;
		}

		public BookParcelable[] newArray(int size) {
			return new BookParcelable[size];
		}
	};
}
