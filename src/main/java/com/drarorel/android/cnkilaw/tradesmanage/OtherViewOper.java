package com.drarorel.android.cnkilaw.tradesmanage;

/** Shows or hides the other-industries grid while the user's grid is dragged. */
public interface OtherViewOper {
	void setOtherViewVisible(boolean isVisiable);
}
