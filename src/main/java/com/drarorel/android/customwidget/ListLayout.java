/*
 * A TableLayout that shows one row per search condition from a CnkiServerDataSearchConditionSet,
 * each row with a field spinner, a text box and a relation spinner. initial clears the rows and
 * calls addToLast until it runs out of conditions, so the child count always equals the index of
 * the next condition to show. In MODE_MODIFY each row also shows the condition's stored value; in
 * MODE_ADD the text box keeps its inflated content.
 */
package com.drarorel.android.customwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;

import com.drarorel.android.cnkilaw.R;
import com.drarorel.android.data.server.CnkiServerDataSearchCondition;
import com.drarorel.android.data.server.CnkiServerDataSearchConditionSet;
import com.drarorel.android.view.MySpinner;

import java.util.List;

public class ListLayout extends TableLayout {
	public static final int MODE_ADD = 0;
	public static final int MODE_MODIFY = 1;
	private Context mContext;
	private List<CnkiServerDataSearchCondition> mConditionData;
	private int mConvertViewId;
	private int mode;

	private CnkiServerDataSearchConditionSet mSearchConditions;

	public ListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mConvertViewId = R.layout.search_condition_list;
	}


	/**
	 * Must be called before addToLast or getItem, since both read mConditionData.
	 */
	public void initial(CnkiServerDataSearchConditionSet searchConditions, int iMode) {
		mSearchConditions = searchConditions;
		mConditionData = mSearchConditions.getSearchConditionData();
		this.mode = iMode;
		this.removeAllViews();
		while (addToLast()) ;
	}

	public CnkiServerDataSearchCondition getItem(int index) {
		if (index >= mConditionData.size()) return null;
		return mConditionData.get(index);
	}

	public boolean addToLast() {
		// The child count is also the next data index: with 2 rows shown, the new row uses
		// condition 2.
		int position = getCount();
		final CnkiServerDataSearchCondition item = getItem(position);
		if (item == null) {
			return false;
		}
		View cv = LayoutInflater.from(mContext).inflate(mConvertViewId, null);
		cv.setBackgroundResource(R.color.white); 
        MySpinner n = (MySpinner) cv.findViewById(R.id.search_senior_type_select);
        n.setSelection(item.mProperty);
        if(mode == MODE_MODIFY) {
		    EditText edit = (EditText) cv.findViewById(R.id.search_condition_content);
            String value = item.getValue();
            if(value != null && !value.isEmpty())
        	    edit.setText(value);
            else
                edit.setText("");
    	}
        n = (MySpinner) cv.findViewById(R.id.search_senior_relation_select);
		// A row's relation spinner shows the relation of the next condition, that is how it joins
		// the next row. A -1 there is changed to 0 in the data itself, and the last row defaults
		// to 0.
		if(position + 1 < mConditionData.size()) {
            CnkiServerDataSearchCondition condition = getItem(position + 1);
            if(condition.mRelation == -1) condition.mRelation =0;
            n.setSelection(condition.mRelation);  
		} 
        else {
	        n.setSelection(0);  
		}
		addView(cv);
		return true;
	}

	public boolean subFromLast() {
		int position = getCount();
		// Removes the last row only when it has no matching condition; otherwise it returns false
		// and leaves the rows as they are.
		if (position <= 0) return false;
		CnkiServerDataSearchCondition item = getItem(position - 1);
		if (item == null) {
			removeViewAt(position - 1);
			return true;
		}
		return false;
	}

	public int getCount() {
		return getChildCount();
	}
}
