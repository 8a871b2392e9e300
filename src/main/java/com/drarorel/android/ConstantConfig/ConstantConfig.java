/*
 * Reads four dimension resources as whole pixel sizes through the application's resources and
 * caches each in a static field on first use. A cached value of 0 means "not read yet", so a
 * dimension that resolves to 0 px is looked up again on every call.
 */
package com.drarorel.android.ConstantConfig;

import com.drarorel.android.cnkilaw.CnkiLawApplication;
import com.drarorel.android.cnkilaw.R;

public class ConstantConfig {
    /**
     * Each field starts at 0 and is set once by its getter; later calls return the stored pixel
     * size without touching resources.
     */
    private static int text_select_anchor_width;
    private static int text_select_anchor_hittest_width;
    private static int resize_box_width;
    private static int arrow_margin;

    public static int getText_select_anchor_hittest_width() {
		if (text_select_anchor_hittest_width == 0) {
			// Needs CnkiLawApplication.getInstance() to return the running application, so these
			// getters only work after the application object exists.
			text_select_anchor_hittest_width = CnkiLawApplication.getInstance().getApplicationContext().getResources().getDimensionPixelSize(R.dimen.text_select_anchor_hittest_width);
		}
		return text_select_anchor_hittest_width;
	}

	public static int getText_select_anchor_width() {
		if (text_select_anchor_width == 0) {
			text_select_anchor_width = CnkiLawApplication.getInstance().getApplicationContext().getResources().getDimensionPixelSize(R.dimen.text_select_anchor_width);
		}
		return text_select_anchor_width;
	}

	public static int getResize_box_width() {
		if (resize_box_width == 0) {
			resize_box_width = CnkiLawApplication.getInstance().getApplicationContext().getResources().getDimensionPixelSize(R.dimen.resize_box_width);
		}
		return resize_box_width;
	}

	public static int getArrow_margin() {
		if (arrow_margin == 0) {
			arrow_margin = CnkiLawApplication.getInstance().getApplicationContext().getResources().getDimensionPixelSize(R.dimen.arrow_margin);
		}
		return arrow_margin;
	}
}
