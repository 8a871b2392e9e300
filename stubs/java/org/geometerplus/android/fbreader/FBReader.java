package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.geometerplus.android.fbreader.api.FBReaderIntents;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

import java.io.FileOutputStream;

/**
 * Stand-in for the FBReader e-book engine's reader screen (the engine is not rebuilt): it opens
 * the book named in the intent, shows its title and the table of contents entry being read, and
 * offers the contents list (EpubContentNavActivity) and a bookmark at the current entry.
 */
public class FBReader extends Activity {
	private FBReaderApp mApp;
	private TextView mPlace;

	public static void initFBReader(Context context) {
	}

	public static Book openBook(String path) {
		return Book.open(path);
	}

	/** A white cover with the book's title; false when the book can't be read or written. */
	public static boolean createEpubThumbnail(String inputPath, int width, int height, String outPath) {
		Book book = Book.open(inputPath);
		if (!book.bookIsOk()) {
			return false;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(height / 12f);
		canvas.drawText(book.getTitle(), width / 10f, height / 3f, paint);
		try {
			FileOutputStream out = new FileOutputStream(outPath);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Book book = openBook(FBReaderIntents.getBookPathExtra(getIntent()));
		mApp = new FBReaderApp(book);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText(book.getTitle());
		mPlace = new TextView(this);
		Button contents = new Button(this);
		contents.setText("Contents");
		contents.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(FBReader.this, EpubContentNavActivity.class));
			}
		});
		Button bookmark = new Button(this);
		bookmark.setText("Bookmark");
		bookmark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int paragraph = mApp.BookTextView.getStartCursor().ParagraphIndex;
				mApp.Bookmarks.add(new Bookmark(paragraph, currentEntry()));
			}
		});
		layout.addView(title);
		layout.addView(mPlace);
		layout.addView(contents);
		layout.addView(bookmark);
		setContentView(layout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mPlace.setText(currentEntry());
	}

	/** The title of the contents entry at the reading place, or "" before the first. */
	private String currentEntry() {
		int paragraph = mApp.BookTextView.getStartCursor().ParagraphIndex;
		TOCTree toc = mApp.Model.TOCTree;
		String text = "";
		for (int i = 1; toc.getTreeByParagraphNumber(i) != null; i++) {
			TOCTree entry = toc.getTreeByParagraphNumber(i);
			if (entry.getReference() != null && entry.getReference().ParagraphIndex <= paragraph) {
				text = entry.getText();
			}
		}
		return text;
	}
}
