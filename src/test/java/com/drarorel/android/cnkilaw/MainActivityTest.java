/*
 * Checks the main activity: switching its three tabs between the fragments they show, a back key
 * that exits only on the second press, a view intent delivered to an already running activity, and
 * the update prompt that depends on the version the server reports. The helper finds a hosted
 * fragment by type so its hidden state can be checked after each switch.
 */
package com.drarorel.android.cnkilaw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.drarorel.android.cajreader.PageRender;
import com.drarorel.android.cnkilaw.fragment.IndustryFragment;
import com.drarorel.android.cnkilaw.users.UserFragment;
import com.drarorel.android.testsupport.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {
	/**
	 * Returns the first hosted fragment of the given type, or null; callers use it directly, so a
	 * missing fragment fails the test with an exception.
	 */
	private static Fragment shown(MainActivity activity, Class<?> type) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f;
			}
		}
		return null;
	}

	@Test
	public void tabsSwitchAndBackTwiceExits() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertFalse(shown(activity, IndustryFragment.class).isHidden());
		activity.findViewById(R.id.tab_library_layout).performClick();
		// Runs the tab's pending fragment transaction now, so the hide and show are applied before
		// isHidden is read.
		activity.getSupportFragmentManager().executePendingTransactions();
		assertFalse(shown(activity, MyFavorites.class).isHidden());
		assertTrue(shown(activity, IndustryFragment.class).isHidden());
		activity.findViewById(R.id.tab_person_layout).performClick();
		activity.getSupportFragmentManager().executePendingTransactions();
		assertFalse(shown(activity, UserFragment.class).isHidden());

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first back press alone must not finish the activity.
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void documentHandedToTheRunningAppOpens() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// newIntent delivers the link to the running activity; the title is URL-encoded, with %20
		// for its space.
		c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("cnki://law.vendor.example/Law/docs/civil_code.caj?fn=civil_code.caj&title=Civil%20Code")));
		// 15000 ms covers both downloading the document and starting the reader.
		assertTrue("the reader is asked for", waitFor(() -> shadowOf(c.get()).peekNextStartedActivityForResult() != null, 15000));
		assertEquals(PageRender.class.getName(), shadowOf(c.get()).getNextStartedActivityForResult().intent.getComponent().getClassName());
		assertNotNull(MyFavorites.GetBooksManager().lookupBookForFileSign("civil_code.caj"));
		// The library tab is the one showing once the document opens.
		assertFalse(shown(c.get(), MyFavorites.class).isHidden());
	}

	@Test
	public void newerVersionOnTheServerAsksForTheUpdate() throws Exception {
		// The server reports a newer version so the startup check has something to offer.
		server.setLatestVersion(2, "2.0");
		try {
			Robolectric.buildActivity(MainActivity.class).setup();
			assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			assertNotNull(dialog.findViewById(R.id.download_button));
		} finally {
			// Reset in finally so later tests see the matching version, even if an assertion here
			// failed.
			server.setLatestVersion(1, "1.0");
		}
	}

	@Test
	public void sameVersionAsksNothing() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		// Real time for the background version check to answer, then the main looper is idled so
		// any dialog it posts would be shown before the check.
		Thread.sleep(1500);
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}
}
