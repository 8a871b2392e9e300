package org.geometerplus.fbreader;

import android.content.Context;
import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the FBReader e-book engine (not rebuilt):  where the engine finds its fonts and books. */
public class Paths {
	/** The folders the engine takes fonts from. */
	public static class ListOption {
		private List<String> mValue = new ArrayList<String>();

		public void setValue(List<String> value) {
			mValue = new ArrayList<String>(value);
		}

		public List<String> getValue() {
			return mValue;
		}
	}

	public static final ListOption FontPathOption = new ListOption();

	public static String systemInfo(Context context) {
		return context.getFilesDir().getAbsolutePath();
	}

	public static String bookPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Books";
	}
}
