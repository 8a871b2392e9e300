/*
 * Wraps a DOM NodeList as a fixed copy that drops text nodes made only of whitespace, and makes it
 * usable in for-each loops.
 */
package com.drarorel.android.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 去除过滤 空白节点
 * 
 * @see NodeList
 * @see Node
 */
public class NdList implements NodeList, Iterable<Node> {
	private List<Node> nodes;

	@Override
	public Iterator<Node> iterator() {

		return nodes.iterator();
	}

	/**
	 * The copy is taken once, so later changes to the source document do not show in it.
	 */
	public NdList(NodeList nl) {
		nodes = new ArrayList<Node>();
		for (int i = 0; i < nl.getLength(); ++i) {
			Node nd = nl.item(i);
			if (!isWhitespaceNode(nd)) {
				nodes.add(nl.item(i));
			}
		}

	}

	@Override
	public Node item(int index) {

		if (index >= 0 && index < nodes.size()) {
			return nodes.get(index);
		}
		return null;
	}

	@Override
	public int getLength() {

		return nodes.size();
	}

	/**
	 * Comment, element and other node types are always kept; only text nodes whose trimmed value
	 * is empty are dropped.
	 */
	private static boolean isWhitespaceNode(Node n) {
		if (n.getNodeType() == Node.TEXT_NODE) {
			String val = n.getNodeValue();
			return val.trim().length() == 0;
		}
		return false;
	}
}
