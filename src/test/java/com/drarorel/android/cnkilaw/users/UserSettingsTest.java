/*
 * Robolectric tests of MainActivity's settings screen. The first test saves two toggles, destroys
 * the activity, and checks that a new instance restores them and applies the screen-on choice to
 * UserData. The second clicks each entry and checks the dialog it shows or the activity it starts.
 * This includes the update check, which waits for the test server's answer. The third puts a font
 * file where the font list looks, picks it in LanguageSettingActivity, and checks that the choice
 * is kept in UserData and in the shared preferences.
 */
package com.drarorel.android.cnkilaw.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.drarorel.android.cnkilaw.MainActivity;
import com.drarorel.android.cnkilaw.R;
import com.drarorel.android.data.UserData;
import com.drarorel.android.testsupport.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UserSettingsTest extends AppTest {
	@Test
	public void togglesSurviveARestart() {
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		((ToggleButton) first.get().findViewById(R.id.togbtn_del_user_data)).setChecked(true);
		((ToggleButton) first.get().findViewById(R.id.keep_src_light)).setChecked(true);
		// The full lifecycle down to destroy puts the toggles through the activity's shutdown
		// before a second instance reads them.
		first.pause().stop().destroy();
		// Clearing the static first means a true value afterwards can only come from the new
		// instance applying the saved toggle.
		UserData.mBlockIntoStandby = false;

		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(((ToggleButton) again.findViewById(R.id.togbtn_del_user_data)).isChecked());
		assertTrue(((ToggleButton) again.findViewById(R.id.keep_src_light)).isChecked());
		assertTrue("the saved screen-on choice is applied", UserData.mBlockIntoStandby);
	}

	@Test
	public void dialogsAndScreens() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.about).performClick();
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		// The about dialog's text begins with the app name followed by " for Android".
		assertTrue(((TextView) about.findViewById(R.id.textView1)).getText().toString().startsWith(main.getString(R.string.app_name) + " for Android"));
		main.findViewById(R.id.device_inf).performClick();
		assertTrue(((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.text1)).getText().toString().startsWith("DisplayMetrics"));

		main.findViewById(R.id.privacy).performClick();
		// getNextStartedActivity consumes the intent it returns. Each check therefore sees only
		// the activity started by the click just before it.
		assertEquals(PrivacyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.use).performClick();
		assertEquals(UseActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.setup).performClick();
		assertEquals(com.drarorel.android.cnkilaw.SetupActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		main.findViewById(R.id.check_update).performClick();
		// Waits until a dialog other than the about one is the latest and its message is the
		// no-new-version text. The update check answers only after a server round trip.
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != about
				&& main.getString(R.string.text_no_new_version).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 10000));
	}

	@Test
	public void pickingAFontKeepsIt() throws Exception {
		// The folder and its empty font file are made before MainActivity is built. The simplified
		// Chinese list then holds exactly this one entry.
		File fonts = new File(Environment.getExternalStorageDirectory(), "CNKI/CnkiLaw/Fonts");
		fonts.mkdirs();
		new File(fonts, "SimSun.ttf").createNewFile();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.setting_laguage).performClick();
		assertEquals(LanguageSettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		LanguageSettingActivity screen = Robolectric.buildActivity(LanguageSettingActivity.class).setup().get();
		ListView simplified = (ListView) screen.findViewById(R.id.simplified_chinese);
		assertEquals(1, simplified.getAdapter().getCount());
		View row = simplified.getAdapter().getView(0, null, simplified);
		// Clicks the first row with position 0 and id 0, as a tap on it would.
		simplified.performItemClick(row, 0, 0);
		assertEquals("SimSun", UserData.mZh_cn_font);
		screen.findViewById(R.id.language_setting_finish_btn).performClick();
		// Runs what the finish button posted to the main looper before the checks below.
		ShadowLooper.idleMainLooper();
		assertTrue(screen.isFinishing());
		// The pick is stored under the key ZhCnFont in the PREFS_NAME preferences file.
		assertEquals("SimSun", RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE).getString("ZhCnFont", null));
	}
}
