/*
 * Covers the branches of the launch screen, which turn on the "is_launched" flag held by SPUtil.
 * On a first launch a consent dialog is shown, and its two links open the terms and privacy
 * screens. Agreeing stores true, while disagreeing stores false and finishes the activity. Once
 * the flag is set, the screen can open industry management, moves on to the main activity after a
 * delay when industries are set, and passes a VIEW intent's action and data on to the main
 * activity.
 */
package com.drarorel.android.cnkilaw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.drarorel.android.cnkilaw.tardesManageActivity.TradeManageActivity;
import com.drarorel.android.cnkilaw.users.PrivacyActivity;
import com.drarorel.android.cnkilaw.users.UseActivity;
import com.drarorel.android.testsupport.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest extends AppTest {
	/**
	 * Returns the dialog Robolectric recorded last and asserts it is on screen. The activity
	 * argument is not used.
	 */
	private Dialog consent(WelcomeActivity activity) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void firstLaunchAgreeThenJustLookOpensMain() {
		WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Dialog dialog = consent(activity);
		dialog.findViewById(R.id.use_tv).performClick();
		// getNextStartedActivity also takes the intent off the queue, so each later check sees
		// only what the following click started.
		assertEquals(UseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		dialog.findViewById(R.id.privacy_tv).performClick();
		assertEquals(PrivacyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// Agreeing must store true, and "just look" then opens the main activity.
		dialog.findViewById(R.id.yes).performClick();
		assertTrue(SPUtil.getInstance().getBoolean("is_launched"));
		activity.findViewById(R.id.welcome_justlook).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void disagreeStoresFalseAndCloses() {
		WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		consent(activity).findViewById(R.id.no).performClick();
		assertFalse(SPUtil.getInstance().getBoolean("is_launched"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void addIndustryOpensTradeManagementFromWelcome() {
		// Setting the flag first means no consent dialog is shown, so the welcome buttons are
		// reachable.
		SPUtil.getInstance().putBoolean("is_launched", true);
		WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		activity.findViewById(R.id.welcome_addindustry).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(TradeManageActivity.class.getName(), next.getComponent().getClassName());
		// The trade screen must be told it was opened from the welcome screen through a Boolean
		// extra that defaults to false.
		assertTrue(next.getBooleanExtra("FromWelcomeActivity", false));
	}

	@Test
	public void laterLaunchWithIndustriesGoesToMainAfterTwoSeconds() {
		SPUtil.getInstance().putBoolean("is_launched", true);
		CnkiLawApplication.setIndustryState(true);
		WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Nothing is started at once. Idling the main looper for 2100 ms runs tasks posted with a
		// delay of up to that time, just past two seconds.
		assertEquals(null, shadowOf(activity).peekNextStartedActivity());
		ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void viewIntentIsHandedOnToMain() {
		SPUtil.getInstance().putBoolean("is_launched", true);
		Uri link = Uri.parse("cnki://law.vendor.example/Law/docs/civil_code.caj?fn=civil_code.caj");
		// The activity is built with a VIEW intent whose data is a custom-scheme document link.
		ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class, new Intent(Intent.ACTION_VIEW, link));
		WelcomeActivity activity = c.setup().get();
		// Three seconds of idle time let any delayed start run. The started intent must keep both
		// the VIEW action and the exact Uri.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertEquals(link, next.getData());
	}
}
