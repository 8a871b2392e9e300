/*
 * Search screen that only inflates its layout; the declared search views and result list are not
 * looked up or filled here.
 */
package com.drarorel.android.cnkilaw;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class SearchActivity extends Activity {
	private TextView search_cancel;
	private List<Map<String, Object>> searchListData;
	private EditText mSearchBox;
	private ImageView search_image_delete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_book_search);
	}
}
