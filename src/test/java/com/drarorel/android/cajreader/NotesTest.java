/*
 * Robolectric tests of the reader's notes. They make a bookmark, highlight, underline and
 * rectangle through the reader's pop-ups, save them on back and load them again, and delete a note
 * from the content navigation list. They also select and copy text, hide notes, and check
 * NoteObject's file format and hit tests. Points are given in page units and turned into content
 * pixels, then into view coordinates by removing the view's scroll, before they are fed to the
 * page view.
 */
package com.drarorel.android.cajreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;

import com.drarorel.android.cajreader.note.NoteObject;
import com.drarorel.android.cajreader.note.PageNoteObjects;
import com.drarorel.android.cajreader.pageview.PageBox;
import com.drarorel.android.cnkilaw.MainActivity;
import com.drarorel.android.testsupport.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotesTest extends AppTest {
	/** The content position, in pixels, of a point on a page given in page units. */
	private static Point onPage(PageRender reader, int page, int x, int y) {
		// For page p, the box at index p - 1 gives the content origin; each coordinate is scaled
		// by the page's scale through PointtoDP and added to it.
		PageBox box = reader.pageRects.get(page - 1);
		return new Point(box.contentLeft() + NoteObject.PointtoDP(x, reader.getScaleF(page)),
				box.contentTop() + NoteObject.PointtoDP(y, reader.getScaleF(page)));
	}

	/** The finger goes down and stays: the touch, then the gesture's long press. */
	private static void longPress(PageRender reader, Point p) {
		touch(reader, MotionEvent.ACTION_DOWN, p);
		long t = SystemClock.uptimeMillis();
		// The long press is called on the view directly, right after its down touch, instead of
		// waiting for the gesture detector's timeout.
		reader.myview.onLongPress(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
	}

	private static void touch(PageRender reader, int action, Point p) {
		long t = SystemClock.uptimeMillis();
		// Subtracting myview1's scroll turns content pixels into the view-relative position a real
		// touch would report.
		reader.myview.touchEvent(MotionEvent.obtain(t, t, action, p.x - reader.myview1.getScrollX(), p.y - reader.myview1.getScrollY(), 0));
	}

	@Test
	public void notesAreMadeSavedAndLoadedAgain() throws Exception {
		Intent intent = ReaderSteps.openFromLibrary(Robolectric.buildActivity(MainActivity.class).setup().get(), "civil_code.caj");
		// The library must open this book with notes enabled; NotePath names the file that is
		// checked after saving.
		assertTrue(intent.getBooleanExtra("EnableNote", false));
		String notePath = intent.getStringExtra("NotePath");
		ActivityController<PageRender> c = Robolectric.buildActivity(PageRender.class, intent).setup();
		PageRender reader = c.get();
		// The condition never holds, so this just lets about 200 ms pass for the first pages to
		// lay out.
		waitFor(() -> false, 200);

		// Bookmark on, off, on.
		reader.btn_bookmark_ocl.onClick(null);
		reader.btn_bookmark_ocl.onClick(null);
		// The second click removes the bookmark the first one added, leaving no notes; the third
		// click adds it back as note 0.
		assertEquals(0, reader.getNote1().size());
		reader.btn_bookmark_ocl.onClick(null);
		assertEquals(NoteObject.XOB_BOOKMARK, reader.getNote1().get(0).type);

		// A long press on a line of text offers the text marks: highlight it.
		longPress(reader, onPage(reader, 1, 4000, 3600 + 900));
		ReaderSteps.latestPopup().getContentView().findViewById(R.id.btn_highlight).performClick();
		// Notes are indexed in the order they were made: bookmark 0, highlight 1, rectangle 2.
		NoteObject highlight = reader.getNote1().get(1);
		assertEquals(NoteObject.XOB_HIGHLIGHT, highlight.type);
		// The highlight's desc holds the text under it.
		assertEquals("General Provisions of the Civil Law", highlight.desc);

		// Elsewhere it offers shapes: a rectangle, which can then be dragged.
		longPress(reader, onPage(reader, 2, 30000, 60000));
		ReaderSteps.latestPopup().getContentView().findViewById(R.id.btn_add_rectangle).performClick();
		NoteObject box = reader.getNote1().get(2);
		assertEquals(NoteObject.XOB_RECTANGLE, box.type);
		assertEquals(2, box.page);
		Rect before = new Rect(box.bounds());
		Point inside = onPage(reader, 2, before.centerX(), before.centerY());
		// A down touch at the rectangle's centre, then a move and an up 20 px right and 10 px
		// down, drag the shape, so its left edge must increase.
		touch(reader, MotionEvent.ACTION_DOWN, inside);
		touch(reader, MotionEvent.ACTION_MOVE, new Point(inside.x + 20, inside.y + 10));
		touch(reader, MotionEvent.ACTION_UP, new Point(inside.x + 20, inside.y + 10));
		assertTrue("dragged", box.bounds().left > before.left);

		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back must return NoteUpdate as true and must have written the note file before the
		// reader is torn down.
		assertTrue(shadowOf(reader).getResultIntent().getBooleanExtra("NoteUpdate", false));
		assertTrue(new File(notePath).isFile());
		c.pause().stop().destroy();

		// A new reader built from the same intent must load all three notes, with the rectangle at
		// its dragged bounds, which shows the drag was saved too.
		PageRender again = Robolectric.buildActivity(PageRender.class, intent).setup().get();
		assertEquals(3, again.getNote1().size());
		assertEquals(NoteObject.XOB_RECTANGLE, again.getNote1().get(2).type);
		assertEquals(box.bounds(), again.getNote1().get(2).bounds());
	}

	@Test
	public void noteListTurnsAndDeletes() throws Exception {
		PageRender reader = Robolectric.buildActivity(PageRender.class, ReaderSteps.openFromLibrary(Robolectric.buildActivity(MainActivity.class).setup().get(), "civil_code.caj")).setup().get();
		waitFor(() -> false, 200);
		longPress(reader, onPage(reader, 1, 4000, 3600 + 1800 + 900));
		ReaderSteps.latestPopup().getContentView().findViewById(R.id.btn_underline).performClick();
		// The navigation activity is built without any intent, yet it lists the open reader's
		// underline, since deleting the row there empties reader.getNote1().
		DocContentNavActivity nav = Robolectric.buildActivity(DocContentNavActivity.class).setup().get();
		nav.findViewById(R.id.btn_note).performClick();
		ListView list = (ListView) nav.findViewById(R.id.lv_content_list);
		assertEquals(1, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_delete).performClick();
		assertEquals(0, reader.getNote1().size());
		// The page's object store is also checked, at the same height as the underline point, so
		// that a deleted note can no longer be hit.
		assertNull("gone from its page too", reader.myview.getPageObjects(1, true).getObject(3600 + 100, 3600 + 1800 + 900));
		reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back after the delete must still report NoteUpdate, so removals are saved as well.
		assertTrue("the delete is saved", shadowOf(reader).getResultIntent().getBooleanExtra("NoteUpdate", false));
	}

	@Test
	public void selectCopyAndHideNotes() throws Exception {
		PageRender reader = Robolectric.buildActivity(PageRender.class, ReaderSteps.openFromLibrary(Robolectric.buildActivity(MainActivity.class).setup().get(), "civil_code.caj")).setup().get();
		waitFor(() -> false, 200);
		longPress(reader, onPage(reader, 1, 60000 - 3000, 70000));
		ReaderSteps.latestPopup().getContentView().findViewById(R.id.btn_select_text).performClick();
		touch(reader, MotionEvent.ACTION_DOWN, onPage(reader, 1, 3700, 3600 + 2 * 1800 + 900));
		// The drag runs from x 3700 to 3700 + 9 × 660 = 9640 page units at y 8100, and must select
		// exactly "Article 2".
		touch(reader, MotionEvent.ACTION_MOVE, onPage(reader, 1, 3700 + 9 * 660, 3600 + 2 * 1800 + 900));
		touch(reader, MotionEvent.ACTION_UP, onPage(reader, 1, 3700 + 9 * 660, 3600 + 2 * 1800 + 900));
		NoteObject selected = reader.myview.getSelectTextObject(1);
		assertNotNull(selected);
		assertEquals("Article 2", selected.desc.trim());
		ReaderSteps.latestPopup().getContentView().findViewById(R.id.btn_copy).performClick();
		ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		// Copy puts the selection on the system clipboard as the first clip item.
		assertEquals("Article 2", clipboard.getPrimaryClip().getItemAt(0).getText().toString().trim());

		ReaderSteps.tapMiddle(reader);
		ReaderSteps.latestPopup().getContentView().findViewById(R.id.btn_display_setting).performClick();
		// From the middle-tap toolbar, the display settings and then hide note turn note drawing
		// off.
		ReaderSteps.latestPopup().getContentView().findViewById(R.id.btn_hide_note).performClick();
		assertFalse(reader.myview.canShowNote());
	}

	@Test
	public void noteRules() throws Exception {
		// Every kind, its colour and text survive the note file.
		List<NoteObject> notes = new ArrayList<NoteObject>();
		// There are eight note kinds, each on page i + 1 with its own colour, text and rect; for i
		// = 3 the rect is (300, 200, 1000, 900).
		int[] types = { NoteObject.XOB_BOOKMARK, NoteObject.XOB_HIGHLIGHT, NoteObject.XOB_CROSSOUT, NoteObject.XOB_UNDERLINE,
				NoteObject.XOB_NOTE, NoteObject.XOB_LINE, NoteObject.XOB_RECTANGLE, NoteObject.XOB_ELLIPSE };
		for (int i = 0; i < types.length; i++) {
			NoteObject n = NoteObject.createNoteObject(types[i]);
			n.page = i + 1;
			n.color = Color.rgb(10 * i, 20, 30);
			n.desc = "note " + i;
			n.rects.add(new Rect(100 * i, 200, 100 * i + 700, 900));
			notes.add(n);
		}
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "note.xml");
		NoteObject.saveNoteList(file, notes);
		List<NoteObject> read = new ArrayList<NoteObject>();
		SparseArray<PageNoteObjects> pages = new SparseArray<PageNoteObjects>();
		NoteObject.getNoteList(file, read, pages);
		assertEquals(types.length, read.size());
		for (int i = 0; i < types.length; i++) {
			assertEquals(types[i], read.get(i).type);
			assertEquals(notes.get(i).color, read.get(i).color);
			assertEquals("note " + i, read.get(i).desc);
			assertEquals(notes.get(i).rects.get(0), read.get(i).rects.get(0));
			// The page index built while reading must return the same note at a point inside its
			// rect, (100i + 350, 500), for example (650, 500) when i = 3.
			assertEquals(read.get(i), pages.get(i + 1).getObject(100 * i + 350, 500));
		}

		// A note never given a description is kept; an item of a kind this reader lacks is passed
		// over, and the others load, from the file and from a stream.
		NoteObject plain = NoteObject.createNoteObject(NoteObject.XOB_HIGHLIGHT);
		plain.page = 9;
		plain.rects.add(new Rect(0, 0, 100, 100));
		List<NoteObject> withPlain = new ArrayList<NoteObject>(notes);
		withPlain.add(plain);
		NoteObject.saveNoteList(file, withPlain);
		String xml = new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
		// Renaming the Line item's type to an unknown "Stamp" makes it unreadable: nine notes are
		// saved, one is skipped and eight are read, with the plain highlight last and its desc
		// null.
		java.nio.file.Files.write(file.toPath(), xml.replace("Type=\"Line\"", "Type=\"Stamp\"").getBytes("UTF-8"));
		List<NoteObject> known = new ArrayList<NoteObject>();
		NoteObject.getNoteList(file, known, new SparseArray<PageNoteObjects>());
		assertEquals(types.length, known.size());
		assertEquals(null, known.get(types.length - 1).desc);
		known.clear();
		// Loading from an open stream must skip the same item.
		NoteObject.loadNoteList(known, new java.io.FileInputStream(file));
		assertEquals(types.length, known.size());

		// Resize boxes: corners and edges by number, inside is 8, away is -1 (page units at 7200 dpi = pixels).
		NoteObject shape = read.get(6);
		Rect r = shape.rects.get(0);
		// The rectangle is note 6, with the rect (600, 200, 1300, 900). Its top-left corner is box
		// 0, its bottom-right corner 4 and the middle of its right edge 3. The point (950, 650),
		// just below the centre, is inside (8), and (1800, 1400) is away (-1).
		assertEquals(0, shape.resizeBoxHitTest(r.left, r.top, 7200));
		assertEquals(4, shape.resizeBoxHitTest(r.right, r.bottom, 7200));
		assertEquals(3, shape.resizeBoxHitTest(r.right, r.centerY(), 7200));
		assertEquals(8, shape.resizeBoxHitTest(r.centerX(), r.centerY() + 100, 7200));
		assertEquals(-1, shape.resizeBoxHitTest(r.right + 500, r.bottom + 500, 7200));

		// A selection's anchors: its start (0) and its end (1).
		SelectedTextObject selection = new SelectedTextObject();
		selection.rects.add(new Rect(100, 100, 900, 300));
		selection.rects.add(new Rect(100, 300, 500, 500));
		// The start anchor is at the first rect's top-left, (100, 100), and the end anchor at the
		// last rect's bottom-right, (500, 500). The point (700, 400) lies in neither rect and hits
		// no anchor.
		assertEquals(0, selection.anchorHitTest(100, 100, 7200));
		assertEquals(1, selection.anchorHitTest(500, 500, 7200));
		assertEquals(-1, selection.anchorHitTest(700, 400, 7200));
	}
}
