/*
 * Robolectric test of opening an EPUB through the app's favourites and browsing its contents.
 * epub() writes a minimal EPUB whose container points to an OPF file, which names an NCX table of
 * contents with one nested level. The test adds the book, opens it, and checks that FBReader is
 * started for it. It then builds FBReader with that intent and reads the FBReaderApp it leaves as
 * ZLApplication.Instance(). EpubContentNavActivity then lists the table flattened, switches to a
 * bookmarks tab, and jumps the view to a clicked entry.
 */
package org.geometerplus.android.fbreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.drarorel.android.cajreader.R;
import com.drarorel.android.cnkilaw.MainActivity;
import com.drarorel.android.cnkilaw.MyFavorites;
import com.drarorel.android.data.UserData;
import com.drarorel.android.testsupport.AppTest;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class EpubTest extends AppTest {
	/** A small EPUB: a title and a two-level table of contents. */
	static File epub(File dir) throws Exception {
		dir.mkdirs();
		File file = new File(dir, "guide.epub");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
		// Formation holds Offer and Acceptance as children, and Breach follows at the top level,
		// so flattening in document order gives four rows.
		String[][] entries = {
				{ "META-INF/container.xml", "<container xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
						+ "<rootfile full-path=\"OEBPS/content.opf\"/></rootfiles></container>" },
				{ "OEBPS/content.opf", "<package xmlns=\"http://www.idpf.org/2007/opf\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
						+ "<metadata><dc:title>Contract Guide</dc:title></metadata><manifest><item id=\"ncx\" href=\"toc.ncx\"/></manifest>"
						+ "<spine toc=\"ncx\"/></package>" },
				{ "OEBPS/toc.ncx", "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\"><navMap>"
						+ "<navPoint><navLabel><text>Formation</text></navLabel>"
						+ "<navPoint><navLabel><text>Offer</text></navLabel></navPoint>"
						+ "<navPoint><navLabel><text>Acceptance</text></navLabel></navPoint></navPoint>"
						+ "<navPoint><navLabel><text>Breach</text></navLabel></navPoint></navMap></ncx>" } };
		for (String[] e : entries) {
			zip.putNextEntry(new ZipEntry(e[0]));
			zip.write(e[1].getBytes(StandardCharsets.UTF_8));
		}
		// Closing writes the zip's central directory, without which the file cannot be read as a
		// zip.
		zip.close();
		return file;
	}

	@Test
	public void epubOpensInTheEpubReaderWithItsContents() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		File book = epub(new File(UserData.getDocumentsDir()));
		// Returns the record map that openBook takes.
		Map<String, Object> record = MyFavorites.GetBooksManager().addBookToList(book.getAbsolutePath(), true);
		MyFavorites.getInstance().openBook(record, MyFavorites.READDOWNLOAD.READ);
		// peek waits without consuming the intent, and the line after takes it.
		assertTrue(waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null, 10000));
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(FBReader.class.getName(), intent.getComponent().getClassName());

		Robolectric.buildActivity(FBReader.class, intent).setup();
		FBReaderApp app = (FBReaderApp) ZLApplication.Instance();

		// The contents activity is built with no intent and reads the book from the FBReaderApp
		// set up by FBReader above.
		EpubContentNavActivity nav = Robolectric.buildActivity(EpubContentNavActivity.class).setup().get();
		ListView rows = (ListView) nav.findViewById(R.id.lv_content_list);
		assertEquals(4, rows.getAdapter().getCount());
		String[] order = { "Formation", "Offer", "Acceptance", "Breach" };
		for (int i = 0; i < order.length; i++) {
			TextView text = (TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.tv_text);
			assertEquals(order[i], text.getText().toString());
		}
		// The contents tab stays selected after its delayed selection; the bookmark tab lists the bookmarks.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
		assertTrue(nav.findViewById(R.id.btn_day).isSelected());
		// After this bookmark is added, the bookmarks tab lists exactly one row.
		app.Bookmarks.add(new org.geometerplus.fbreader.book.Bookmark(2, "Acceptance"));
		nav.findViewById(R.id.btn_bookmark).performClick();
		assertEquals(1, rows.getAdapter().getCount());
		nav.findViewById(R.id.btn_day).performClick();
		// The fourth row, Breach, is clicked. This closes the contents screen and moves the book
		// view.
		rows.performItemClick(rows.getAdapter().getView(3, null, rows), 3, 3);
		assertTrue(nav.isFinishing());
		assertEquals(3, app.BookTextView.getStartCursor().ParagraphIndex);
	}
}
