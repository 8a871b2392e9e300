/*
 * Swaps an EditText's hint into its tag on focus and restores it on blur, so the hint disappears
 * while typing.
 */
package com.drarorel.android.cnkilaw.users;

import android.view.View;
import android.widget.EditText;

public class MyOnFocusChangeLis implements View.OnFocusChangeListener {
	public void onFocusChange(View v, boolean hasFocus) {
		EditText editText = (EditText) v  ;
		if (hasFocus) {
			editText.setTag( editText.getHint().toString() ) ;
			editText.setHint("");
		} else {
			editText.setHint(editText.getTag().toString()) ;
			
		}
	}
}
