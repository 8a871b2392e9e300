package com.drarorel.android.cnkilaw;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
	@Test
	public void firstLaunchShowsConsentDialog() {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
