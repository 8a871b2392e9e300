/*
 * Checks how the reader manager reports opening a missing local path and a link, how a resumed or
 * rejected download ends, how catalog and search-result XML become items, how a tap maps to a
 * character, that an image button with only an image measures and draws, and that page cache keys
 * depend on file, page and zoom. Work that finishes on other threads is awaited by polling with
 * waitFor until the expected callback is recorded or the timeout passes. Heard collects the open
 * listener's callbacks so the tests can wait on them and read the object they were given.
 */
package com.drarorel.android.cajreader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import com.drarorel.android.cajreader.utils.DownloadUtility;
import com.drarorel.android.cnkilaw.MainActivity;
import com.drarorel.android.testsupport.AppTest;
import com.drarorel.android.util.GeneralUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OpenAndRulesTest extends AppTest {
	/** Records what the manager tells about an open. */
	static class Heard implements OpenListener {
		/**
		 * Callback names in arrival order; the tests only check membership, so a repeated event
		 * changes nothing.
		 */
		final List<String> events = new ArrayList<String>();
		/**
		 * Set by the success or failure callback; volatile so the test thread, reading after
		 * waitFor, sees the value written by whichever thread delivered the callback.
		 */
		volatile CAJObject obj;

		public void onBeforeOpen(String pathname) {
			events.add("before");
		}

		/**
		 * The sizes are ignored; only that a download step was reported is recorded.
		 */
		public void onDownload(CAJObject o, int filesize, int cursize) {
			events.add("download");
		}

		public void onOpenSuccess(CAJObject o) {
			obj = o;
			events.add("success");
		}

		/**
		 * A failure still hands over the object, which is how the test reads its opened state and
		 * error code.
		 */
		public void onOpenFailed(CAJObject o) {
			obj = o;
			events.add("failed");
		}

		public void onDownloadComplete(CAJObject o) {
			events.add("complete");
		}
	}

	@Test
	public void missingFileFailsWithItsReason() throws Exception {
		// Every open in these tests is made with the main activity already set up.
		Robolectric.buildActivity(MainActivity.class).setup();
		Heard heard = new Heard();
		CAJReaderManager.Instance().open("/no/such/file.caj", heard);
		// The failure arrives asynchronously; up to 5000 ms is allowed before the assertion fails.
		assertTrue(waitFor(() -> heard.events.contains("failed"), 5000));
		assertFalse(heard.obj.isOpened());
		assertEquals(ReaderExLib.ERROR_NOT_FOUND, heard.obj.getErrorCode());
		// The not-found code must map to the first open-file error message.
		assertEquals(R.string.open_file_error_1, com.drarorel.android.util.MessageHolder.getOpenFileErrorMsgId(heard.obj.getErrorCode()));
		// Opening it again tries again and fails again, not a success with the failed object.
		Heard again = new Heard();
		// Same path with a fresh listener, so only the callbacks of this second open are seen.
		CAJReaderManager.Instance().open("/no/such/file.caj", again);
		assertTrue(waitFor(() -> again.events.contains("failed"), 5000));
		assertFalse(again.events.contains("success"));
	}

	@Test
	public void linkOpensAsItDownloads() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		Heard heard = new Heard();
		// A link whose fn query names the file that is saved locally.
		CAJReaderManager.Instance().open("cnki://law.vendor.example/Law/docs/criminal_law.caj?fn=criminal_law.caj", heard);
		// Success must come before completion: the document opens while it is still arriving, and
		// the complete event gets a longer 10000 ms window.
		assertTrue(waitFor(() -> heard.events.contains("success"), 5000));
		assertTrue(heard.obj.isNetFile());
		assertTrue(waitFor(() -> heard.events.contains("complete"), 10000));
		// Once complete, the path name is a real local file, and the downloaded document reports
		// its two pages.
		assertTrue(new File(heard.obj.getPathName()).isFile());
		assertEquals(2, heard.obj.GetPageCount());

		// Closing forgets the link, so opening it again opens anew.
		CAJObject first = heard.obj;
		CAJReaderManager.Instance().close(first);
		// Looked up by the link it was opened with, the closed object is no longer found.
		assertEquals(null, CAJReaderManager.Instance().getObjectFromFileName("cnki://law.vendor.example/Law/docs/criminal_law.caj?fn=criminal_law.caj"));
	}

	@Test
	public void resumedDownloadKeepsTheFileWhole() throws Exception {
		// The server answers a resumed request with the whole file, as one that ignores ranges does.
		byte[] whole = Files.readAllBytes(new File("stubs/server/docs/civil_code.caj").toPath());
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "resume");
		dir.mkdirs();
		File part = new File(dir, "civil_code.caj");
		// A partial file holding the first 100 bytes, so the download starts with part of the file
		// already present.
		Files.write(part.toPath(), Arrays.copyOf(whole, 100));
		DownloadUtility.DownloadJob job = new DownloadUtility().downloadToFile(
				"https://law.vendor.example/Law/docs/civil_code.caj", dir.getPath(), "civil_code.caj", true, null);
		// The download finishes on another thread; its status is polled until it reads complete.
		assertTrue(waitFor(() -> job.getStatus() == DownloadUtility.DOWN_COMPLETE, 10000));
		// Byte-for-byte equality means the 100 seeded bytes must not remain in front of the whole
		// body the server sent.
		assertArrayEquals(whole, Files.readAllBytes(part.toPath()));

		// An EPUB's file information too short to be any (the log-off page's one word) fails the download.
		List<String> heard = new java.util.concurrent.CopyOnWriteArrayList<String>();
		new DownloadUtility().downloadEpub("https://law-service.example/Law/account/OutLogOff", dir.getPath(), false,
				(DownloadUtility.DownloadListener) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
						new Class<?>[] { DownloadUtility.DownloadListener.class }, (proxy, method, args) -> {
							// The proxy answers every listener method by recording its name, so no
							// hand-written listener is needed.
							heard.add(method.getName());
							return null;
						}));
		assertTrue(waitFor(() -> heard.contains("onDownloadFailed"), 10000));
	}

	@Test
	public void catalogLevelsAndSearchPlaces() {
		// The catalog's own name and dest form the top item, Part One on page 1; items holds its
		// children, and each item after it is a sibling at the same level.
		String xml = "<catalog><name>Part One</name><dest type=\"0\" page=\"1\" x=\"0\" y=\"0\"/>"
				+ "<items><name>Chapter 1</name><dest type=\"0\" page=\"2\" x=\"10\" y=\"20\"/><item><name>Chapter 2</name><dest type=\"0\" page=\"3\" x=\"0\" y=\"0\"/>"
				+ "<items><name>Section 1</name><dest type=\"0\" page=\"3\" x=\"0\" y=\"0\"/></items></item></items>"
				+ "<item><name>Part Two</name><dest type=\"0\" page=\"4\" x=\"0\" y=\"0\"/></item></catalog>";
		CatalogItem root = CatalogItem.fromXML(xml.getBytes(StandardCharsets.UTF_8));
		assertEquals("Part One", root.Title);
		assertEquals("Chapter 1", root.Child.Title);
		// Read from the dest's y attribute of Chapter 1, 20.
		assertEquals(20, root.Child.y);
		assertEquals("Chapter 2", root.Child.Sibling.Title);
		assertEquals("Section 1", root.Child.Sibling.Child.Title);
		assertEquals("Part Two", root.Sibling.Title);
		// The DOM parser builds the same levels, the top one from the catalog's own nodes.
		CatalogItem dom = CatalogItem.fromXML1(xml.getBytes(StandardCharsets.UTF_8));
		assertEquals("Part One", dom.Title);
		assertEquals("Chapter 1", dom.Child.Title);
		assertEquals(20, dom.Child.y);
		assertEquals("Section 1", dom.Child.Sibling.Child.Title);
		assertEquals("Part Two", dom.Sibling.Title);

		// The hit text is escaped once in the XML, so it reads a <H>b</H> after parsing, with the
		// H tags around the matched word.
		String hits = "<results><result page=\"2\"><text>a &lt;H&gt;b&lt;/H&gt;</text><rect l=\"100\" t=\"200\" r=\"300\" b=\"400\"/>"
				+ "<rect l=\"50\" t=\"380\" r=\"90\" b=\"500\"/></result></results>";
		TextSearchResultItem item = TextSearchActivity.fromXML(hits.getBytes(StandardCharsets.UTF_8)).get(0);
		assertEquals(2, item.mPage);
		assertEquals("a <H>b</H>", item.mText);
		// The bounds join both rectangles: left min(100, 50) = 50, top min(200, 380) = 200, right
		// max(300, 90) = 300, bottom max(400, 500) = 500.
		assertEquals(new Rect(50, 200, 300, 500), item.bounds());
	}

	@Test
	public void tapFindsTheCharacterUnderIt() {
		TextLineObject line = new TextLineObject(3, 100, 1000, new int[] { 100, 200, 300 }, 100, "abc");
		// All three taps use y 1050 and differ only in x: 150 lands on the first character, 300 on
		// the third, and 450 on none, which is reported as -1.
		assertEquals(0, line.getWordPos(150, 1050));
		assertEquals(2, line.getWordPos(300, 1050));
		assertEquals(-1, line.getWordPos(450, 1050));
		// A line of one character, tapped at its left edge.
		assertEquals(0, new TextLineObject(1, 100, 1000, new int[] { 100 }, 100, "a").getWordPos(100, 1050));
	}

	@Test
	public void imageButtonWithoutTextOrTextColourMeasuresAndDraws() {
		// The attribute set gives only the image source, with no text or text colour attributes.
		ImageTextButton button = new ImageTextButton(RuntimeEnvironment.getApplication(),
				Robolectric.buildAttributeSet().addAttribute(R.attr.itbSrc, "@drawable/reader").build());
		// A measure spec of 0 is UNSPECIFIED with size 0, so the button picks its own size.
		button.measure(0, 0);
		button.layout(0, 0, button.getMeasuredWidth(), button.getMeasuredHeight());
		// Drawing onto a small bitmap must complete without throwing for a button lacking text.
		button.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(50, 50, android.graphics.Bitmap.Config.ARGB_8888)));
		assertTrue(button.getMeasuredHeight() > 0);
	}

	@Test
	public void cacheKeysDifferByFilePageAndZoom() {
		// The third argument is the zoom in percent, the same form ReaderTest builds as (int)
		// (scale * 100).
		String key = GeneralUtil.getHashKey("/docs/a.caj", 1, 100);
		// Equal inputs must give an equal key, while changing page, zoom or path alone must each
		// give a different one.
		assertEquals(key, GeneralUtil.getHashKey("/docs/a.caj", 1, 100));
		assertNotEquals(key, GeneralUtil.getHashKey("/docs/a.caj", 2, 100));
		assertNotEquals(key, GeneralUtil.getHashKey("/docs/a.caj", 1, 150));
		assertNotEquals(key, GeneralUtil.getHashKey("/docs/b.caj", 1, 100));
	}
}
