/*
 * Parses two kinds of XML response and keeps the results. readData turns a segmentation response
 * into an ordered list of distinct words, each backed by a Word. readInterpretation turns a
 * dictionary response into the interpretations of one Word and merges the attributes of "more"
 * elements into a map shared by all words. The getInteretation methods then render one word's
 * entries and append that map's "url" value as a link.
 */
package com.drarorel.android.util.words;

import java.io.CharArrayReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Words {
	
	// Resolves every external entity to empty content so responses cannot pull in outside resources
	private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}
	};
	
	/**
	 * mWordList keeps the words in first-seen order, and mWordMap holds one Word per distinct
	 * word; readData adds to both together, so the list indexes used by WordsTool resolve through
	 * the map.
	 */
	List<String> mWordList;
	Map<String, Word> mWordMap;
	/**
	 * One map for the whole instance rather than per word, so a later response's "url" overrides
	 * an earlier one for every word.
	 */
	Map<String, Object> moreMap;
	
	public Words () {
		mWordMap = new HashMap<String, Word>();
		moreMap = new HashMap<String, Object>();
		mWordList = new ArrayList<String>();
	}
	
	public List<String> getWordsList() {
		return this.mWordList;
	}
	
	public Word getWord(String word) {
		return mWordMap.get(word);
	}
	
	/**
	 * Throws a NullPointerException when the word is not in the map, so callers index only words
	 * taken from the segmentation list.
	 */
	public String getInteretation(String word) {
		String interpretation = mWordMap.get(word).getInteretation();
		Object object = moreMap.get("url");
		if (object != null) {
			interpretation += "\n\n更多:\n" + object.toString();
		}
		return interpretation;
	}
	
	public String getInteretationXml(String word) {
		// Same lookup rule as getInteretation, and the result is the word's HTML wrapped in an
		// inline-styled BODY element, with the more link escaped.
		String xml = "<BODY STYLE=\"BACKGROUND-COLOR:#3e3e3e;color:#ffffff\">" + mWordMap.get(word).getXml();
		Object object = moreMap.get("url");
		if (object != null)
			xml += "<br/><a href='" + escapeHtml(object.toString()) + "'> 更多...</a>";
		return xml;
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
	
	public boolean readInterpretation(String word, String result) {
		// Creates the Word on first lookup and clears it before parsing, so a repeated lookup
		// replaces the earlier interpretations instead of appending to them.
		Word mWord = mWordMap.get(word);
		if (mWord == null) {
			mWordMap.put(word, new Word(word));
			mWord = mWordMap.get(word);
		}
		mWord.clear();
		mWord.setXml(result);
		try {
			DocumentBuilder domBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			domBuilder.setEntityResolver(NO_EXTERNAL_ENTITIES);
			// Reads the string's characters directly, so no byte encoding step is involved before
			// parsing.
			InputSource is = new InputSource(new CharArrayReader(result.toCharArray()));
			Document doc = domBuilder.parse(is);
			return readInterpretation(doc, mWord);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	private boolean readInterpretation(Document doc, Word mWord) {
		// Only direct children of the root are examined: "more" elements feed moreMap, "tab"
		// elements give interpretations, and any other node is ignored.
		NodeList nodeslist = doc.getDocumentElement().getChildNodes();
		int length = nodeslist.getLength();
		for (int i = 0; i < length; i++) {
			Node node = nodeslist.item(i);
			String nodename = node.getNodeName();
			if (nodename.equals("more")) {
				NamedNodeMap attributes = node.getAttributes();
				int alength = attributes.getLength();
				for (int j = 0; j < alength; j++) {
					Node attribute = attributes.item(j);
					String attributename = attribute.getNodeName();
					// An attribute name seen before overwrites its earlier value in the shared
					// map.
					String attributevalue = attribute.getTextContent();
					moreMap.put(attributename, attributevalue);
				}
			} else if (nodename.equals("tab")) {
				NamedNodeMap attributes = node.getAttributes();
				// A tab with no name attribute gives null here, and the next call then throws a
				// NullPointerException that none of the catches in the public overload handle.
				Node namedItem = attributes.getNamedItem("name");
				String itemvalue = namedItem.getTextContent();
				int type = 0;
				if (itemvalue.equals("百科")) {
					type = Interpretation.E;
				} else if (itemvalue.equals("语词")) {
					type = Interpretation.C;
				} else if (itemvalue.equals("翻译")) {
					type = Interpretation.F;
				} else {
					// A tab with an unrecognised name contributes nothing.
					continue;
				}
				Element element = (Element)node;
				// getElementsByTagName searches all descendants, so only the first "word" element
				// anywhere under the tab is used, and every "item" beneath it becomes one
				// Interpretation.
				NodeList wordsList = element.getElementsByTagName("word");
				Node wordNode = wordsList.item(0);
				
				if (wordNode != null) {
					element = (Element)wordNode;
					NodeList itemsList = element.getElementsByTagName("item");
					int ilength = itemsList.getLength();
					for (int j = 0; j < ilength; j++) {
						Interpretation interpretation = new Interpretation(type);
						Node itemNode = itemsList.item(j);
						NodeList itemNodesList = itemNode.getChildNodes();
						int inlength = itemNodesList.getLength();
						for (int k = 0; k < inlength; k++) {
							Node fieldNode = itemNodesList.item(k);
							String fieldNodeName = fieldNode.getNodeName();
							// Text nodes such as whitespace between fields are skipped; each
							// element child's name becomes a key and its full text the value, so a
							// repeated field name keeps its last value.
							if (fieldNodeName.equals("#text"))
								continue;
							String nodeValue = fieldNode.getTextContent();
							interpretation.put(fieldNodeName, nodeValue);
						}
						mWord.add(interpretation);
					}
				}
				
			}
		}
		return false;
	}
	
	public boolean readData(String result) {
		try {
			DocumentBuilder domBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			domBuilder.setEntityResolver(NO_EXTERNAL_ENTITIES);
			InputSource is = new InputSource(new CharArrayReader(result.toCharArray()));
			Document doc = domBuilder.parse(is);
			return readData(doc, mWordMap, mWordList);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Each grandchild node of the root, of any node type, gives a word from its text content. A
	 * word already in the map is skipped, so texts "a", "b", "a" add [a, b]. Nothing is cleared
	 * first, so successive responses accumulate.
	 */
	private boolean readData(Document doc, Map<String, Word> mWordMap, List<String> mWordList) {
		NodeList nodeslist = doc.getDocumentElement().getChildNodes();
		int length = nodeslist.getLength();
		for (int i = 0; i < length; i++) {
			Node node = nodeslist.item(i);
			NodeList wlist = node.getChildNodes();
			int wlength = wlist.getLength();
			for (int j = 0; j < wlength; j ++) {
				String word = wlist.item(j).getTextContent();
				if (null == mWordMap.get(word)) {
					mWordMap.put(word, new Word(word));
					mWordList.add(word);
				}
			}
		}

		// Reached only when parsing succeeded; every failure path in the public overload returns
		// false instead.
		return true;
	}
	
}
