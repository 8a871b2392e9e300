package yuku.ambilwarna;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Stand-in for the AmbilWarna colour picker (its published build lacks this constructor): a
 * plain list of colours; the one chosen goes to onOk, the cancel button to onCancel.
 */
public class AmbilWarnaDialog {
	public interface OnAmbilWarnaListener {
		void onOk(AmbilWarnaDialog dialog, int color);

		void onCancel(AmbilWarnaDialog dialog);
	}

	static final String[] NAMES = { "Yellow", "Red", "Green", "Blue", "Orange", "Purple", "Grey" };
	static final int[] COLORS = { 0xFFFFEB3B, 0xFFF44336, 0xFF4CAF50, 0xFF2196F3, 0xFFFF9800, 0xFF9C27B0, 0xFF9E9E9E };

	private final AlertDialog mDialog;

	public AmbilWarnaDialog(Context context, int color, final OnAmbilWarnaListener listener, String okText, String cancelText) {
		int checked = -1;
		for (int i = 0; i < COLORS.length; i++) {
			if (COLORS[i] == color) {
				checked = i;
			}
		}
		mDialog = new AlertDialog.Builder(context)
				.setSingleChoiceItems(NAMES, checked, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						d.dismiss();
						listener.onOk(AmbilWarnaDialog.this, COLORS[which]);
					}
				})
				.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						listener.onCancel(AmbilWarnaDialog.this);
					}
				}).create();
	}

	public void show() {
		mDialog.show();
	}
}
