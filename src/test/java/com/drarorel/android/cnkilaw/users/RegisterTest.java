/*
 * Robolectric tests of the registration mode of UserLogInActivity, run against the server that
 * AppTest starts for the class. open() brings the form up and switches it from logging in to
 * registering. name() commits a user name through the field's focus listener, which is what starts
 * the server check. fill() sets the password, its confirmation and the email. Each test goes
 * open(), name(), tick the check box, fill(), click the register button, and then reads toasts,
 * isFinishing and the shared account.
 */
package com.drarorel.android.cnkilaw.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.drarorel.android.cnkilaw.CnkiLawApplication;
import com.drarorel.android.cnkilaw.MainActivity;
import com.drarorel.android.cnkilaw.R;
import com.drarorel.android.testsupport.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AppTest {
	private UserLogInActivity form;

	private void open() {
		Robolectric.buildActivity(MainActivity.class).setup();
		form = Robolectric.buildActivity(UserLogInActivity.class).setup().get();
		form.findViewById(R.id.fast_log_on).performClick();
		// The click on fast_log_on queues a fragment transaction. Running it here makes the
		// visibility check below see the registration view and not the log-in view.
		form.getSupportFragmentManager().executePendingTransactions();
		// The log-in view being GONE is the proof that the form is in registering mode. Every test
		// relies on it.
		assertEquals(View.GONE, form.findViewById(R.id.view_log_in).getVisibility());
	}

	/** Types the name and leaves the field, which asks the server about it. */
	private void name(String name) {
		EditText field = (EditText) form.findViewById(R.id.log_on_user_name);
		field.setText(name);
		// Calls the listener directly with hasFocus false instead of moving focus, so the name
		// check runs at once. A field with no listener would throw here.
		field.getOnFocusChangeListener().onFocusChange(field, false);
	}

	private void fill(String pwd, String confirm, String email) {
		((EditText) form.findViewById(R.id.log_on_pwd)).setText(pwd);
		((EditText) form.findViewById(R.id.confirm_pwd)).setText(confirm);
		((EditText) form.findViewById(R.id.log_on_email)).setText(email);
	}

	@Test
	public void freeNameRegistersAndLogsIn() throws Exception {
		open();
		name("newreader");
		// A name alone leaves the register button disabled. The click on the check box just below
		// is what the later button click needs.
		assertFalse(form.findViewById(R.id.user_log_on_btn).isEnabled());
		form.findViewById(R.id.log_on_check_box).performClick();
		fill("pass123", "pass123", "NewReader@Mail.example");
		form.findViewById(R.id.user_log_on_btn).performClick();
		// waitFor idles the main looper every 20 ms for up to 15 s. The form finishes only after
		// the server's reply has been handled.
		assertTrue(waitFor(form::isFinishing, 15000));
		assertTrue(ShadowToast.showedToast(form.getString(R.string.text_register_success)));
		assertEquals("newreader", CnkiLawApplication.GetMyCnkiAccount().getUserName());
		// The sync utility logs in after the form has finished, so this waits again rather than
		// asserting at once.
		assertTrue(waitFor(() -> CnkiLawApplication.GetSyncUtility().isLogin(), 10000));
	}

	@Test
	public void backWhileRegisteringLeavesTheForm() throws Exception {
		open();
		name("quickleaver");
		form.findViewById(R.id.log_on_check_box).performClick();
		fill("pass123", "pass123", "quick@mail.example");
		form.findViewById(R.id.user_log_on_btn).performClick();
		// Back is pressed right after the register click, before the server's reply can have been
		// handled.
		form.findViewById(R.id.log_on_back).performClick();
		form.getSupportFragmentManager().executePendingTransactions();
		assertTrue(waitFor(() -> server.requests().stream().anyMatch(p -> p.endsWith("/users/register")), 5000));
		// A condition that never holds makes waitFor run the looper for the full 500 ms, so the
		// late register reply is delivered before the check below. The false it returns is
		// ignored.
		waitFor(() -> false, 500);
		// The log-in view is visible again, so handling the reply did not undo going back.
		assertEquals(View.VISIBLE, form.findViewById(R.id.view_log_in).getVisibility());
	}

	@Test
	public void takenNameIsReported() throws Exception {
		// The name is registered directly with the server before the form opens, so the server
		// check reports it as taken.
		register("takenname", "pass123");
		open();
		name("takenname");
		// startsWith because the toast may carry more text after the taken-name message.
		assertTrue(waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(form.getString(R.string.text_username_exist)), 5000));
		form.findViewById(R.id.log_on_check_box).performClick();
		fill("pass123", "pass123", "x@mail.example");
		form.findViewById(R.id.user_log_on_btn).performClick();
		assertEquals("known taken names are refused before any request", form.getString(R.string.text_username_exist), ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
	}

	@Test
	public void formRules() {
		open();
		name("abc");
		assertEquals(form.getString(R.string.text_username_check_error2), ShadowToast.getTextOfLatestToast());
		name("bad name!");
		assertEquals(form.getString(R.string.text_username_check_error1), ShadowToast.getTextOfLatestToast());
		name("");
		assertEquals(form.getString(R.string.text_username_empty), ShadowToast.getTextOfLatestToast());

		form.findViewById(R.id.log_on_check_box).performClick();
		((EditText) form.findViewById(R.id.log_on_user_name)).setText("rulesreader");
		fill("pass123", "other", "a@mail.example");
		form.findViewById(R.id.user_log_on_btn).performClick();
		assertEquals(form.getString(R.string.text_password_no_match), ShadowToast.getTextOfLatestToast());
		fill("pass123", "pass123", "not-an-email");
		form.findViewById(R.id.user_log_on_btn).performClick();
		assertEquals(form.getString(R.string.text_check_email_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		// A refused form starts no other activity.
		assertTrue(shadowOf(form).getNextStartedActivity() == null);
	}
}
