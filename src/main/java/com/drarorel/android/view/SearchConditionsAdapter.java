/*
 * Binds the conditions of a search-condition set to rows, each holding a field-type spinner, a
 * text field and a relation spinner. The list returned by getSearchConditionData is kept as
 * returned, and getCount follows its size. In MODE_MODIFY the text field is filled from the
 * condition's value; in MODE_ADD it is left as it is. The relation shown on a row belongs to the
 * next condition, so rows are bound in pairs.
 */
package com.drarorel.android.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;

import com.drarorel.android.cnkilaw.R;
import com.drarorel.android.data.server.CnkiServerDataSearchCondition;
import com.drarorel.android.data.server.CnkiServerDataSearchConditionSet;

import java.util.List;

public class SearchConditionsAdapter extends BaseAdapter {

	public static final int MODE_ADD = 0;
	public static final int MODE_MODIFY = 1;
	/**
	 * The two-argument constructor leaves this default in place.
	 */
	private int mode = MODE_ADD; // 默认为新增
	private LayoutInflater mInflater;
	private int mConvertViewId;

	private List<CnkiServerDataSearchCondition> mConditionData;
	private CnkiServerDataSearchConditionSet mSearchConditions;

	public SearchConditionsAdapter(Context context,
			CnkiServerDataSearchConditionSet searchConditions, int mode) {
		mInflater = LayoutInflater.from(context);
		mSearchConditions = searchConditions;
		mConditionData = searchConditions.getSearchConditionData();
		this.mode = mode;

		mConvertViewId = R.layout.search_condition_list;
	}

	public SearchConditionsAdapter(Context context,
			CnkiServerDataSearchConditionSet searchConditions) {
		mInflater = LayoutInflater.from(context);
		mSearchConditions = searchConditions;
		mConditionData = searchConditions.getSearchConditionData();

		mConvertViewId = R.layout.search_condition_list;
	}

	@Override
	public int getCount() {
		return mConditionData.size();
	}

	@Override
	public CnkiServerDataSearchCondition getItem(int position) {
		return mConditionData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void subFromLast() {
	}

	public void readData() {
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		CnkiServerDataSearchCondition condition;
		if (convertView == null)
			view = mInflater.inflate(mConvertViewId, null);
		else
			view = convertView;
		MySpinner typeSpinner = (MySpinner) view
				.findViewById(R.id.search_senior_type_select);
		condition = getItem(position);
		// The condition's mProperty is used directly as the spinner position.
		typeSpinner.setSelection(condition.mProperty);
		if (mode == MODE_MODIFY) {
			EditText editText = (EditText) view
					.findViewById(R.id.search_condition_content);
			String value = condition.getValue();
			// Both null and empty values clear the field, so a recycled row does not keep an
			// earlier row's text.
			if (value == null || value.isEmpty())
				editText.setText("");
			else
				editText.setText(value);
		}

		// 与下一条件之间的关系
		MySpinner relationSpinner = (MySpinner) view
				.findViewById(R.id.search_senior_relation_select);
		// With three conditions, row 0 shows condition 1's relation, row 1 shows condition 2's,
		// and the last row always shows 0.
		if (position + 1 < getCount()) {
			condition = getItem(position + 1);
			// A relation of -1 is changed to 0 in the condition itself, so binding a row also
			// changes the data.
			if (condition.mRelation == -1)
				condition.mRelation = 0;
			relationSpinner.setSelection(condition.mRelation);
		} else {
			relationSpinner.setSelection(0);
		}
		return view;
	}
}
