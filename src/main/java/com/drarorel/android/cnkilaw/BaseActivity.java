package com.drarorel.android.cnkilaw;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens: registers each open activity so that
 * CnkiLawApplication.finishActivitys can close them all.
 */
public class BaseActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CnkiLawApplication.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		CnkiLawApplication.removeActivity(this);
		super.onDestroy();
	}
}
