/*
 * Represents one looked-up term with an ordered list of interpretations, and renders them as plain
 * text or as an HTML fragment headed by the escaped term. Words creates the instances, then clears
 * and refills the list on each dictionary response for the term.
 */
package com.drarorel.android.util.words;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Word {
	
	private String mWord;
	private String mXml;
	private List<Interpretation> mInterpretations;
	
	Word (String word) {
		mInterpretations = new ArrayList<Interpretation>();
		this.mWord = word;
	}
	
	public void setWord(String word) {
		this.mWord = word;
	}
	
	public String getWord() {
		return this.mWord;
	}
	
	public void setXml(String xml) {
		this.mXml = xml;
	}
	
	/**
	 * Builds the HTML fresh on each call from the term and the current interpretations: the
	 * escaped term, then "<br/>", then "<br/>" before each entry, so term "a" with one entry gives
	 * "a<br/><br/><div>...".
	 */
	public String getXml() {
		String xml = escapeHtml(mWord) + "<br/>";
		Iterator<Interpretation> iterator = mInterpretations.iterator();
		while (iterator.hasNext()) {
			xml += "<br/>" + iterator.next().getContentXml();
		}
		return xml;
	}
	
	public void add(Interpretation interpretation) {
		this.mInterpretations.add(interpretation);
	}
	
	/**
	 * Compares terms by exact string equality; a null argument, or one whose term is null, throws
	 * a NullPointerException.
	 */
	public boolean equal(Word word) {
		return word.getWord().equals(mWord);
	}
	
	/**
	 * Plain-text counterpart of getXml: the unescaped term followed by each entry's text on a new
	 * line; a null term throws here.
	 */
	public String getInteretation() {
		String interpretation = new String(mWord);
		Iterator<Interpretation> iterator = mInterpretations.iterator();
		while (iterator.hasNext()) {
			interpretation += "\n" + iterator.next().getContent();
		}
		return interpretation;
	}
	
	public void clear() {
		this.mInterpretations.clear();
	}
	
	public int size() {
		return this.mInterpretations.size();
	}
	
	private static String escapeHtml(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
}
