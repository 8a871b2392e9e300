package com.drarorel.android.cajreader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.drarorel.android.data.ServerAddr;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Stand-in for the CAJ document engine (a native renderer, not rebuilt). It reads a document as
 * UTF-8 text, pages split at form feeds, lays each page out as lines of text on a 60000 x 80000
 * page (units of 1/7200 inch) and draws it as a white page with its lines. An http name is fetched
 * into the DocumentPath folder on a thread of its own, reporting its progress and, through the
 * message callback, each ready page (5) and the end of the download (8).
 */
public class ReaderExLib {
	public static final int ERROR_NOT_FOUND = 1;
	public static final int ERROR_UNREADABLE = 2;
	public static final int ERROR_DOWNLOAD = 3;

	static final int PAGE_WIDTH = 60000;
	static final int PAGE_HEIGHT = 80000;
	static final int MARGIN = 3600;
	static final int LINE_HEIGHT = 1800;
	static final int FONT_SIZE = 1200;
	static final int NARROW = 660;
	static final int WIDE = 1200;

	private static final Map<Long, Doc> DOCS = new HashMap<Long, Doc>();
	private static final Map<Long, Integer> ERRORS = new HashMap<Long, Integer>();
	private static final Map<String, String> METRICS = new HashMap<String, String>();
	private static final Map<Integer, String> BASE_FONTS = new HashMap<Integer, String>();
	private static long sNextHandle = 1;
	private static ReaderMessageObj sCallback;
	private static FontList sFonts = new FontList();

	/** An open document: its text pages so far and, for a fetched one, the download's state. */
	static class Doc {
		String path;
		boolean net;
		volatile int total;
		volatile int fetched;
		volatile boolean complete;
		volatile boolean closed;
		volatile List<String> pages = new ArrayList<String>();
	}

	public static synchronized void Init(String dataDir, String[] fontDirs, String tmpDir) {
		sFonts = new FontList();
		for (String dir : fontDirs) {
			File[] files = new File(dir).listFiles();
			if (files == null) {
				continue;
			}
			for (File f : files) {
				String name = f.getName();
				int dot = name.lastIndexOf('.');
				String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
				if (ext.equals("ttf") || ext.equals("ttc") || ext.equals("otf")) {
					for (int charset : new int[] { 134, 136, 129, 128 }) {
						sFonts.addFont(charset, name.substring(0, dot));
					}
				}
			}
		}
	}

	public static void SetLogPath(String logFile, int cjkTextWrap) {
	}

	public static synchronized void SetSysMetrics(String key, String value) {
		METRICS.put(key, value);
	}

	public static synchronized void Shutdown() {
		DOCS.clear();
		ERRORS.clear();
	}

	/** Extracts the entries under prefix into outDir, the prefix dropped; true when all went. */
	public static boolean UnZip(String zip, String prefix, String outDir) {
		try {
			ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				if (!entry.getName().startsWith(prefix) || entry.isDirectory()) {
					continue;
				}
				File out = new File(outDir, entry.getName().substring(prefix.length()));
				out.getParentFile().mkdirs();
				OutputStream os = new FileOutputStream(out);
				copy(in, os, null);
				os.close();
			}
			in.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static synchronized void SetNotifyMessageCallback(ReaderMessageObj callback) {
		sCallback = callback;
	}

	public static synchronized void ReleaseNotifyMessageCallback(ReaderMessageObj callback) {
		if (sCallback == callback) {
			sCallback = null;
		}
	}

	public static synchronized void SetBaseFontEx(String face, int charset) {
		BASE_FONTS.put(charset, face);
	}

	public static synchronized FontList GetFontList() {
		return sFonts;
	}

	public static CAJObject OpenEx(String name) {
		String lower = name.toLowerCase();
		if (lower.startsWith("http://") || lower.startsWith("https://")) {
			return openNet(name);
		}
		File file = new File(name);
		if (!file.isFile()) {
			return failed(name, ERROR_NOT_FOUND);
		}
		Doc doc = new Doc();
		doc.path = file.getAbsolutePath();
		try {
			FileInputStream in = new FileInputStream(file);
			byte[] data = readAll(in);
			in.close();
			doc.total = doc.fetched = data.length;
			doc.pages = splitPages(data, true);
			doc.complete = true;
		} catch (Exception e) {
			return failed(name, ERROR_UNREADABLE);
		}
		if (doc.pages.isEmpty()) {
			return failed(name, ERROR_UNREADABLE);
		}
		return new CAJObject(name, register(doc), 0);
	}

	/** The key of a protected download opens it as any document: the stand-in server sends them plain. */
	public static CAJObject OpenExPwd(String path, int cam, int block, String key) {
		return OpenEx(path);
	}

	private static CAJObject openNet(final String url) {
		String dir = METRICS.get("DocumentPath");
		String fileName = url.replaceAll("[?#].*$", "");
		fileName = fileName.substring(fileName.lastIndexOf('/') + 1);
		if (dir == null || fileName.isEmpty()) {
			return failed(url, ERROR_DOWNLOAD);
		}
		final HttpURLConnection conn;
		try {
			// A document the server cannot send fails the open, as the engine's does.
			conn = (HttpURLConnection) new URL(ServerAddr.redirect(url)).openConnection();
			if (conn.getResponseCode() / 100 != 2) {
				conn.disconnect();
				return failed(url, ERROR_DOWNLOAD);
			}
		} catch (java.io.IOException e) {
			return failed(url, ERROR_DOWNLOAD);
		}
		final Doc doc = new Doc();
		doc.net = true;
		doc.path = new File(dir, fileName).getAbsolutePath();
		final long handle = register(doc);
		new Thread("ReaderExLib-fetch") {
			@Override
			public void run() {
				fetch(handle, doc, conn);
			}
		}.start();
		return new CAJObject(url, handle, 0);
	}

	private static void fetch(long handle, Doc doc, HttpURLConnection conn) {
		try {
			doc.total = conn.getContentLength();
			File file = new File(doc.path);
			file.getParentFile().mkdirs();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			copy(in, out, new Object[] { doc, buffer });
			out.close();
			in.close();
			conn.disconnect();
			if (doc.closed) {
				return; // a closed handle stops its download
			}
			doc.total = doc.fetched;
			doc.pages = splitPages(buffer.toByteArray(), true);
			doc.complete = true;
			for (int page = 1; page <= doc.pages.size(); page++) {
				notify(5, handle, page);
			}
			notify(8, handle, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void notify(int type, long handle, int result) {
		ReaderMessageObj callback;
		synchronized (ReaderExLib.class) {
			callback = sCallback;
		}
		if (callback != null) {
			callback.onReaderMessage(type, handle, result);
		}
	}

	private static synchronized long register(Doc doc) {
		long handle = sNextHandle++;
		DOCS.put(handle, doc);
		return handle;
	}

	private static synchronized CAJObject failed(String name, int code) {
		long err = sNextHandle++;
		ERRORS.put(err, code);
		return new CAJObject(name, 0, err);
	}

	private static synchronized Doc doc(long h) {
		return DOCS.get(h);
	}

	public static synchronized void CloseEx(long h, int flag) {
		Doc doc = DOCS.remove(h);
		if (doc != null) {
			doc.closed = true;
		}
	}

	public static synchronized void ReleaseErrorObject(long err) {
		ERRORS.remove(err);
	}

	public static synchronized int GetErrorCode(long err) {
		Integer code = ERRORS.get(err);
		return code == null ? 0 : code;
	}

	/** 10 total size, 11 fetched size (4-byte little-endian ints), 13 the local path (UTF-8). */
	public static byte[] GetDocInfoEx(long h, int what) {
		Doc doc = doc(h);
		if (doc == null) {
			return null;
		}
		switch (what) {
		case 10:
			return int2byte(doc.total);
		case 11:
			return int2byte(doc.fetched);
		case 13:
			return doc.path.getBytes(StandardCharsets.UTF_8);
		default:
			return null;
		}
	}

	public static boolean IsFileComplete(long h) {
		Doc doc = doc(h);
		return doc != null && doc.complete;
	}

	public static int GetPageCount(long h) {
		Doc doc = doc(h);
		return doc == null ? 0 : Math.max(1, doc.pages.size());
	}

	public static int[] GetPageSize(long h, int page) {
		return new int[] { PAGE_WIDTH, PAGE_HEIGHT };
	}

	/** 3 when the page's text is there. */
	public static int PreparePage(long h, int page, boolean allowDummy) {
		Doc doc = doc(h);
		return doc != null && page >= 1 && page <= doc.pages.size() ? 3 : 0;
	}

	public static PixmapObject DrawPageSlice1(long h, int page, int a, int b, int zoomPct, int c, int d,
			int width, int height, int e, int f, int dpi) {
		PageTextObject text = GetTextInfo(h, page);
		if (text == null || width <= 0 || height <= 0) {
			return null;
		}
		float scale = zoomPct / 100f * dpi / 7200f;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setTextSize(FONT_SIZE * scale);
		for (TextLineObject line : text.lines) {
			for (int i = 0; i < line.chars; i++) {
				canvas.drawText(line.text, i, i + 1, line.xLeft[i] * scale, (line.yMax + FONT_SIZE) * scale, paint);
			}
		}
		PixmapObject pix = new PixmapObject();
		pix.setBitmap(bitmap);
		return pix;
	}

	/** The stand-in has no automatic layout files, so the XML handle is unused. */
	public static PixmapObject DrawPageSlice2(long h, long xmlH, int page, int a, int b, int zoomPct, int c,
			int d, int width, int height, int e, int f, int dpi) {
		return DrawPageSlice1(h, page, a, b, zoomPct, c, d, width, height, e, f, dpi);
	}

	/** Automatic layout files are not understood here: none opens. */
	public static long OpenXML(String path) {
		return 0;
	}

	public static void CloseXML(long xmlH) {
	}

	public static int[] GetPageSize1(long xmlH, int page) {
		return new int[] { PAGE_WIDTH, PAGE_HEIGHT };
	}

	/** The page's lines, each character placed; null for a page that is not there. */
	public static PageTextObject GetTextInfo(long h, int page) {
		Doc doc = doc(h);
		if (doc == null || page < 1 || page > doc.pages.size()) {
			return null;
		}
		PageTextObject result = new PageTextObject(page);
		int y = MARGIN;
		for (String paragraph : doc.pages.get(page - 1).split("\n", -1)) {
			String rest = paragraph.replace("\r", "");
			do {
				int x = MARGIN;
				int n = 0;
				List<Integer> lefts = new ArrayList<Integer>();
				while (n < rest.length() && (n == 0 || x + advance(rest.charAt(n)) <= PAGE_WIDTH - MARGIN)) {
					lefts.add(x);
					x += advance(rest.charAt(n));
					n++;
				}
				if (n > 0) {
					int[] xLeft = new int[n];
					for (int i = 0; i < n; i++) {
						xLeft[i] = lefts.get(i);
					}
					result.lines.add(new TextLineObject(n, LINE_HEIGHT, y, xLeft, advance(rest.charAt(n - 1)), rest.substring(0, n)));
				}
				rest = rest.substring(n);
				y += LINE_HEIGHT;
			} while (!rest.isEmpty());
		}
		return result;
	}

	private static int advance(char c) {
		return c < 0x2E80 ? NARROW : WIDE;
	}

	/**
	 * The characters from (x1, y1) to (x2, y2), in reading order whichever comes first: their
	 * count, text (lines joined by newlines) and one rectangle a line.
	 */
	public static SelectTextObject SelectTextEx(long h, int page, int x1, int y1, int x2, int y2, int format) {
		PageTextObject text = GetTextInfo(h, page);
		SelectTextObject result = new SelectTextObject();
		if (text == null || text.lines.isEmpty()) {
			return result;
		}
		int[] a = position(text, x1, y1);
		int[] b = position(text, x2, y2);
		if (a[0] > b[0] || (a[0] == b[0] && a[1] > b[1])) {
			int[] t = a;
			a = b;
			b = t;
		}
		StringBuilder sb = new StringBuilder();
		for (int l = a[0]; l <= b[0]; l++) {
			TextLineObject line = text.lines.get(l);
			int from = l == a[0] ? a[1] : 0;
			int to = l == b[0] ? b[1] : line.chars - 1;
			if (from > to) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('\n');
			}
			sb.append(line.text, from, to + 1);
			result.Found += to - from + 1;
			int right = to + 1 < line.chars ? line.xLeft[to + 1] : line.xLeft[to] + line.xSize;
			result.Rects.add(new Rect(line.xLeft[from], line.yMax, right, line.yMax + line.ySize));
		}
		result.FoundText = sb.toString();
		return result;
	}

	/** {line, character} nearest to the point. */
	private static int[] position(PageTextObject text, int x, int y) {
		int l = 0;
		while (l < text.lines.size() - 1 && y >= text.lines.get(l).yMax + text.lines.get(l).ySize) {
			l++;
		}
		TextLineObject line = text.lines.get(l);
		int c = 0;
		while (c < line.chars - 1 && x >= line.xLeft[c + 1]) {
			c++;
		}
		return new int[] { l, c };
	}

	/**
	 * Every line holding the key (case ignored): reported to the listener as it is found, the hit
	 * between <H> and </H>, and returned as XML with each hit's rectangle. Stops when the listener
	 * says so.
	 */
	public static byte[] FindAll(long h, String key, TextFindListener listener) {
		StringBuilder xml = new StringBuilder("<results>");
		String needle = key.toLowerCase();
		int count = GetPageCount(h);
		for (int page = 1; page <= count && !needle.isEmpty(); page++) {
			PageTextObject text = GetTextInfo(h, page);
			if (text == null) {
				continue;
			}
			for (TextLineObject line : text.lines) {
				int at = line.text.toLowerCase().indexOf(needle);
				while (at >= 0) {
					if (listener != null && listener.stop()) {
						return xml.append("</results>").toString().getBytes(StandardCharsets.UTF_8);
					}
					int end = at + needle.length();
					String marked = line.text.substring(0, at) + "<H>" + line.text.substring(at, end) + "</H>" + line.text.substring(end);
					if (listener != null) {
						listener.newResult(marked, page);
					}
					int right = end < line.chars ? line.xLeft[end] : line.xLeft[end - 1] + line.xSize;
					xml.append("<result page=\"").append(page).append("\"><text>").append(escape(marked))
							.append("</text><rect l=\"").append(line.xLeft[at]).append("\" t=\"").append(line.yMax)
							.append("\" r=\"").append(right).append("\" b=\"").append(line.yMax + line.ySize)
							.append("\"/></result>");
					at = line.text.toLowerCase().indexOf(needle, end);
				}
			}
		}
		return xml.append("</results>").toString().getBytes(StandardCharsets.UTF_8);
	}

	/** One entry a page, named by the page's first line, at the page's top. */
	public static byte[] GetCatalogXML(long h) {
		Doc doc = doc(h);
		if (doc == null || doc.pages.isEmpty()) {
			return null;
		}
		StringBuilder xml = new StringBuilder("<catalog>");
		for (int page = 1; page <= doc.pages.size(); page++) {
			String first = doc.pages.get(page - 1).trim();
			int nl = first.indexOf('\n');
			String name = nl < 0 ? first : first.substring(0, nl).trim();
			String entry = "<name>" + escape(name) + "</name><dest type=\"0\" page=\"" + page + "\" x=\"0\" y=\"0\"/>";
			xml.append(page == 1 ? entry : "<item>" + entry + "</item>");
		}
		return xml.append("</catalog>").toString().getBytes(StandardCharsets.UTF_8);
	}

	/** Document information comes plain (encoding 0) from the stand-in server; other encodings are not known. */
	public static byte[] DecodeDocInfo(byte[] data, int enc, String key, int block) {
		return enc == 0 ? data : null;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static List<String> splitPages(byte[] data, boolean complete) {
		List<String> pages = new ArrayList<String>();
		String text = new String(data, StandardCharsets.UTF_8);
		if (text.indexOf('\0') >= 0) {
			return pages;
		}
		for (String page : text.split("\f", -1)) {
			pages.add(page);
		}
		return pages;
	}

	private static byte[] int2byte(int v) {
		return new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) };
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out, null);
		return out.toByteArray();
	}

	/** Copies in to out; with progress {doc, buffer} it also counts the bytes and keeps them. */
	private static void copy(InputStream in, OutputStream out, Object[] progress) throws java.io.IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0 && !(progress != null && ((Doc) progress[0]).closed)) {
			out.write(buffer, 0, n);
			if (progress != null) {
				((ByteArrayOutputStream) progress[1]).write(buffer, 0, n);
				((Doc) progress[0]).fetched += n;
			}
		}
	}
}
