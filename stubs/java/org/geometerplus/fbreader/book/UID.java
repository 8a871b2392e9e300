package org.geometerplus.fbreader.book;

/** Stand-in for the FBReader e-book engine (not rebuilt):  a book's unique id. */
public class UID {
	public final String Type;
	public final String Id;

	public UID(String type, String id) {
		Type = type;
		Id = id;
	}
}
