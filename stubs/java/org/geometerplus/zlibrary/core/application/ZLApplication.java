package org.geometerplus.zlibrary.core.application;

/** Stand-in for the FBReader e-book engine (not rebuilt):  the one running reader application. */
public abstract class ZLApplication {
	private static ZLApplication ourInstance;

	protected ZLApplication() {
		ourInstance = this;
	}

	public static ZLApplication Instance() {
		return ourInstance;
	}
}
