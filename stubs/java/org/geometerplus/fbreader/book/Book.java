/*
 * Opens only EPUB zips, taking the title from the OPF and the contents entries from the NCX.
 * FBReader's own engine also opens FB2, plain text and other formats through its format plugins.
 */
package org.geometerplus.fbreader.book;

import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

/** Stand-in for the FBReader e-book engine (not rebuilt):  an EPUB book, read from its zip for its title and table of contents (the NCX). */
public class Book {
	/** The error code of a file that is not a readable EPUB. */
	public static final int ERROR_NOT_EPUB = 2;

	private final long mId;
	private final String mPath;
	private String mTitle;
	private final TOCTree mTOC = new TOCTree(null, null, -1);
	private boolean mOk;

	public Book(long id, String path, String title, String encoding, String language) {
		mId = id;
		mPath = path;
		mTitle = title;
		mOk = true;
	}

	/** Reads the EPUB at the path; bookIsOk tells whether it could. */
	public static Book open(String path) {
		Book book = new Book(0, path, null, null, null);
		book.mOk = false;
		try {
			ZipFile zip = new ZipFile(path);
			try {
				Element container = parse(zip, "META-INF/container.xml");
				String opfPath = ((Element) container.getElementsByTagName("rootfile").item(0)).getAttribute("full-path");
				String base = opfPath.contains("/") ? opfPath.substring(0, opfPath.lastIndexOf('/') + 1) : "";
				Element opf = parse(zip, opfPath);
				NodeList titles = opf.getElementsByTagNameNS("*", "title");
				book.mTitle = titles.getLength() > 0 ? titles.item(0).getTextContent().trim() : new java.io.File(path).getName();
				String ncxId = ((Element) opf.getElementsByTagNameNS("*", "spine").item(0)).getAttribute("toc");
				NodeList items = opf.getElementsByTagNameNS("*", "item");
				for (int i = 0; i < items.getLength(); i++) {
					Element item = (Element) items.item(i);
					if (item.getAttribute("id").equals(ncxId)) {
						Element ncx = parse(zip, base + item.getAttribute("href"));
						Node navMap = ncx.getElementsByTagNameNS("*", "navMap").item(0);
						book.addNavPoints(navMap, book.mTOC, new int[] { 0 });
					}
				}
				book.mOk = true;
			} finally {
				zip.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return book;
	}

	private void addNavPoints(Node parent, TOCTree tree, int[] counter) {
		if (parent == null) {
			return;
		}
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && "navPoint".equals(n.getLocalName())) {
				Element point = (Element) n;
				String label = point.getElementsByTagNameNS("*", "text").item(0).getTextContent().trim();
				addNavPoints(point, new TOCTree(tree, label, counter[0]++), counter);
			}
		}
	}

	private static Element parse(ZipFile zip, String name) throws Exception {
		ZipEntry entry = zip.getEntry(name);
		InputStream in = zip.getInputStream(entry);
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document doc = factory.newDocumentBuilder().parse(in);
		in.close();
		return doc.getDocumentElement();
	}

	public long getId() {
		return mId;
	}

	public String getPath() {
		return mPath;
	}

	public String getTitle() {
		return mTitle;
	}

	public TOCTree getTOC() {
		return mTOC;
	}

	public boolean bookIsOk() {
		return mOk;
	}

	public int getRightsErrorCode() {
		return mOk ? 0 : ERROR_NOT_EPUB;
	}
}
