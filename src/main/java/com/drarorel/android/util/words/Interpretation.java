/*
 * Holds one dictionary entry as a free-form key/value map plus an int type code, and renders three
 * known keys (bookname, summary, detailurl) either as newline-joined plain text or as escaped HTML
 * divs. Words fills the map from the child elements of one XML item and tags it with a code from
 * the constants below. Word then concatenates the rendered entries of all its interpretations.
 */
package com.drarorel.android.util.words;

import java.util.HashMap;
import java.util.Map;

public class Interpretation {
	
	public static final int E = 0;
	public static final int C = 1;
	public static final int F = 2;
	
	private int mType;
	private Map<String, Object> dataMap;
	
	Interpretation(int type) {
		this.dataMap = new HashMap<String, Object>();
		this.mType = type;
	}
	
	public void setType(int type) {
		mType = type;
	}
	
	public void put(String key, Object value) {
		this.dataMap.put(key, value);
	}
	
	public Object get(String key) {
		return this.dataMap.get(key);
	}
	
	/**
	 * Appends bookname, summary and detailurl in that fixed order, each after a newline, and skips
	 * absent keys; for example bookname "A" and summary "B" give "\nA\nB", and an empty map gives
	 * "".
	 */
	public String getContent() {
		String content = "";
		Object bookname = dataMap.get("bookname");
		if (bookname != null)
			content += "\n" + bookname.toString();
		Object summary = dataMap.get("summary");
		if (summary != null)
			content += "\n" + summary.toString();
		Object detailurl = dataMap.get("detailurl");
		if (detailurl != null)
			content += "\n" + detailurl.toString();
		return content;
	}
	
	/**
	 * Uses the same key order as getContent, but escapes each value and wraps it in a div, turning
	 * detailurl into a link, so text from the response cannot inject markup.
	 */
	public String getContentXml() {
		String content = "";
		Object bookname = dataMap.get("bookname");
		if (bookname != null)
			content += "<div>" + escapeHtml(bookname.toString()) + "</div>";
		Object summary = dataMap.get("summary");
		if (summary != null)
			content += "<div>" + escapeHtml(summary.toString()) + "</div>";
		Object detailurl = dataMap.get("detailurl");
		if (detailurl != null)
			content += "<div><a href='" + escapeHtml(detailurl.toString()) + "'>查看详细</a></div>" ;
		return content;
	}
	
	/**
	 * Escapes the five HTML-special characters, for example "a<b" becomes "a&lt;b"; a null text
	 * throws.
	 */
	private static String escapeHtml(String text) {
		// The capacity is only a starting size, because each escape grows the text, and the
		// builder expands as needed.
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
