package com.drarorel.android.cajreader;

/** Hears the hits of a full-text search as they are found; stop() true ends the search. */
public interface TextFindListener {
	/** text holds the hit between <H> and </H>. */
	void newResult(String text, int page);

	boolean stop();
}
