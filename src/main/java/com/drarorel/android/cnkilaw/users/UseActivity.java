/*
 * Displays the usage instructions screen by inflating a fixed layout with no further logic.
 */
package com.drarorel.android.cnkilaw.users;

import android.os.Bundle;

import com.drarorel.android.cnkilaw.BaseActivity;
import com.drarorel.android.cnkilaw.R;

/**  使用说明 */
public class UseActivity extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_use);
	}
}
