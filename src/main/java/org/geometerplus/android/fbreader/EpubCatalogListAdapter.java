/*
 * Flattens a table-of-contents tree into list rows, leaving out the root. Row count comes from
 * recursive node counting. Each row's node is found by paragraph number, and its text is indented
 * by its depth in the tree.
 */
package org.geometerplus.android.fbreader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarorel.android.cajreader.R;

import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.zlibrary.core.tree.ZLTree;

public class EpubCatalogListAdapter extends BaseAdapter {
	LayoutInflater mInflater;
	public static final int TABHOST_BACKGROUND_COLOR = 0xffebeff2;
	TOCTree root;
	public EpubCatalogListAdapter(Context context, TOCTree root) {
		mInflater = LayoutInflater.from(context);
		this.root = root;
	}

	/**
	 * Counts this node plus every node below it. For example, a root with two children, one of
	 * which has a child, gives 1 + (1 + 1) + 1 = 4.
	 */
	private int getCount(ZLTree<?> tree) {
		int value = 1;
		for (ZLTree<?> subtree : tree.subtrees()) {
			value += getCount(subtree);
		}
		return value;
	}

	@Override
	public final int getCount() {
		// Subtracting one drops the root, so the four-node example above gives three rows.
		return getCount(root) - 1;
	}

	/**
	 * Walks the children in order, skipping any whole subtree whose node count is at most the
	 * remaining position and adding its getSize to index. It descends into the first subtree that
	 * contains the position. Position 0 is the tree itself.
	 */
	private final int indexByPosition(int position, ZLTree<?> tree) {
		if (position == 0) {
			return 0;
		}
		--position;
		int index = 1;
		for (ZLTree<?> subtree : tree.subtrees()) {
			final int count = getCount(subtree);
			if (count <= position) {
				index += subtree.getSize();
				position -= count;
			} else {
				return index + indexByPosition(position, subtree);
			}
		}
		// Reached only if position is at least getCount(tree), meaning it is beyond this tree.
		throw new RuntimeException("That's impossible!!!");
	}

	@Override
	public final ZLTree<?> getItem(int position) {
		// Rows map to trees by paragraph number, not through indexByPosition; the root, number 0,
		// is not a row.
		return root.getTreeByParagraphNumber(position + 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cataloglist_row, null);
		}
		convertView.setBackgroundColor(TABHOST_BACKGROUND_COLOR);//初始化为灰色

		TextView desc = (TextView) convertView.findViewById(R.id.tv_text);

		ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) desc.getLayoutParams();

		TOCTree treeNode = (TOCTree) getItem(position);

		// indent each entry by its depth in the table of contents
		margin.leftMargin = treeNode.level() * 30;
		desc.setText(treeNode.getText());

		return convertView;
	}
}
