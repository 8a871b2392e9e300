/*
 * Sharing contract in which each action is paired with a check that takes the same Serializable
 * parameter.
 */
package com.drarorel.android.cajreader;

import android.app.Activity;

import java.io.Serializable;

public interface ShareListener {
	void	shareFile(Activity activity, Serializable param);
	boolean	canShareFile(Serializable param);

	void	share(Activity activity, String subject, String text, Serializable param);
	boolean	canShare(Serializable param);
}
