/*
 * Forwards each engine message, either a type with a handle and result or a type with text,
 * unchanged to the listener given at construction.
 */
package com.drarorel.android.cajreader;

/** The engine's message callback: hands its messages on to the listener. */
public class ReaderMessageObj {
	public interface ReaderMessageListener {
		void onReaderMessage(int type, long handle, int result);

		void onReaderMessage(int type, String chars);
	}

	/**
	 * Set once. A null listener fails only when a message arrives.
	 */
	private final ReaderMessageListener mListener;

	public ReaderMessageObj(ReaderMessageListener listener) {
		mListener = listener;
	}

	public void onReaderMessage(int type, long handle, int result) {
		mListener.onReaderMessage(type, handle, result);
	}

	public void onReaderMessage(int type, String chars) {
		mListener.onReaderMessage(type, chars);
	}
}
