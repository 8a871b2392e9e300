package org.geometerplus.zlibrary.core.tree;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the FBReader e-book engine (not rebuilt):  a tree whose nodes count themselves and their descendants. */
public abstract class ZLTree<T extends ZLTree<T>> {
	private final T mParent;
	private final List<T> mSubtrees = new ArrayList<T>();

	@SuppressWarnings("unchecked")
	protected ZLTree(T parent) {
		mParent = parent;
		if (parent != null) {
			((ZLTree<T>) parent).mSubtrees.add((T) this);
		}
	}

	public List<T> subtrees() {
		return mSubtrees;
	}

	/** This node and all below it. */
	public int getSize() {
		int size = 1;
		for (T subtree : mSubtrees) {
			size += subtree.getSize();
		}
		return size;
	}

	/** 0 for the root. */
	public int level() {
		return mParent == null ? 0 : mParent.level() + 1;
	}

	/** The node at this index in depth-first order, this node being 0; null past the end. */
	@SuppressWarnings("unchecked")
	public T getTreeByParagraphNumber(int index) {
		if (index == 0) {
			return (T) this;
		}
		index--;
		for (T subtree : mSubtrees) {
			if (index < subtree.getSize()) {
				return subtree.getTreeByParagraphNumber(index);
			}
			index -= subtree.getSize();
		}
		return null;
	}
}
