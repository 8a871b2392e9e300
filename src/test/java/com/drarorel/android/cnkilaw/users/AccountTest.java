/*
 * Walks the account flows against the test server. It covers logging in from the me tab, logging
 * out with and without deleting the user's folder, a wrong password, and a refused name. It also
 * covers automatic login from saved preferences, the heartbeat's renewed login, and the mapping of
 * login error codes to messages. userTab finds the me tab among MainActivity's fragments, and
 * login state is read back through the static account and sync utility on CnkiLawApplication.
 */
package com.drarorel.android.cnkilaw.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drarorel.android.cnkilaw.CnkiLawApplication;
import com.drarorel.android.cnkilaw.MainActivity;
import com.drarorel.android.cnkilaw.R;
import com.drarorel.android.data.server.MyCnkiAccount;
import com.drarorel.android.data.server.SyncUtis;
import com.drarorel.android.testsupport.AppTest;
import com.drarorel.android.util.MessageHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest {
	/**
	 * Fails the test rather than returning null when MainActivity holds no UserFragment.
	 */
	private static UserFragment userTab(MainActivity main) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof UserFragment) {
				return (UserFragment) f;
			}
		}
		throw new AssertionError("no user tab");
	}

	/** Types the name and password into the log-in screen and presses the button. */
	private static UserLogInActivity logIn(String name, String pwd) {
		UserLogInActivity login = Robolectric.buildActivity(UserLogInActivity.class).setup().get();
		((EditText) login.findViewById(R.id.user_name_text)).setText(name);
		((EditText) login.findViewById(R.id.user_pwd_text)).setText(pwd);
		login.findViewById(R.id.log_in).performClick();
		return login;
	}

	@Test
	public void logInFromTheMeTabAndLogOut() throws Exception {
		register("reader01", "secret1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.personal_unlogin).performClick();
		// Tapping the logged-out area asks for the login screen, expecting a result back.
		Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(UserLogInActivity.class.getName(), asked.getComponent().getClassName());

		UserLogInActivity login = logIn("reader01", "secret1");
		assertTrue(waitFor(login::isFinishing, 10000));
		// A finished login returns result code 11 and leaves the account status at 2.
		assertEquals(11, shadowOf(login).getResultCode());
		MyCnkiAccount account = CnkiLawApplication.GetMyCnkiAccount();
		assertEquals(2, account.getStatus());
		assertTrue(CnkiLawApplication.GetSyncUtility().isLogin());
		// The user's documents path contains the MD5 of the user name.
		assertTrue(account.getUserDocumentsDir().contains(com.drarorel.android.util.GeneralUtil.CalcMd5("reader01")));

		UserFragment tab = userTab(main);
		// Robolectric does not pass the login's result back by itself, so the tab is given request
		// 1 with code 11 by hand before its views are checked.
		tab.onActivityResult(1, 11, null);
		assertEquals(View.VISIBLE, main.findViewById(R.id.user_logged_in).getVisibility());
		assertTrue(((TextView) main.findViewById(R.id.personal_name)).getText().toString().contains("reader01"));

		// The heartbeat task logs in again on its own, as the heartbeat test shows, so it is
		// stopped before logging out.
		stopHeartBeat();
		// Log out, with "delete data on logout" on: the user's folder goes.
		File userDir = new File(MyCnkiAccount.getUserDir());
		assertTrue(userDir.exists());
		((android.widget.ToggleButton) main.findViewById(R.id.togbtn_del_user_data)).setChecked(true);
		main.findViewById(R.id.log_out).performClick();
		assertFalse(CnkiLawApplication.GetSyncUtility().isLogin());
		assertEquals(0, account.getStatus());
		assertFalse(userDir.exists());
		assertEquals(View.VISIBLE, main.findViewById(R.id.user_layout_unlog_in).getVisibility());
	}

	@Test
	public void logOutKeepsTheFolderWithoutTheToggle() throws Exception {
		register("reader02", "secret2");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		UserLogInActivity login = logIn("reader02", "secret2");
		assertTrue(waitFor(login::isFinishing, 10000));
		File userDir = new File(MyCnkiAccount.getUserDir());
		stopHeartBeat();
		main.findViewById(R.id.log_out).performClick();
		assertFalse(CnkiLawApplication.GetSyncUtility().isLogin());
		assertTrue(userDir.exists());
	}

	@Test
	public void wrongPasswordShowsTheServersReason() throws Exception {
		register("reader03", "secret3");
		Robolectric.buildActivity(MainActivity.class).setup();
		UserLogInActivity login = logIn("reader03", "wrong");
		// The alert only appears once the server's refusal has come back, so the test polls for up
		// to 15 s.
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 15000));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The expected text is the message for the error code that the sync utility last stored,
		// and for a wrong password this must be the 1003 message.
		String expected = login.getString(MessageHolder.getLoginErrorMsgId(CnkiLawApplication.GetSyncUtility().getLoginErrorCode()));
		assertEquals(login.getString(R.string.text_login_error_1003), expected);
		assertTrue(shadowOf(dialog).getMessage().toString().contains(expected));
		// A failed login keeps the login screen open.
		assertFalse(login.isFinishing());
	}

	@Test
	public void forbiddenCharacterIsRefusedBeforeAnyRequest() {
		Robolectric.buildActivity(MainActivity.class).setup();
		// The space in the name is the forbidden character; the test checks the alert it raises
		// and that the user is still logged out.
		logIn("bad name", "x");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.special_name_alert),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(CnkiLawApplication.GetSyncUtility().isLogin());
	}

	@Test
	public void savedAccountLogsInByItselfAtStart() throws Exception {
		register("reader04", "secret4");
		RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putBoolean("AutoLogin", true).putString("UserName", "reader04").putString("UserPwd", "secret4").commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(waitFor(() -> main.findViewById(R.id.user_logged_in).getVisibility() == View.VISIBLE, 10000));
		assertEquals("reader04", CnkiLawApplication.GetMyCnkiAccount().getUserName());
		assertTrue(CnkiLawApplication.GetSyncUtility().isLogin());
	}

	@Test
	public void heartbeatLogsInAgainWithSingleSignOn() throws Exception {
		register("reader05", "secret5");
		Robolectric.buildActivity(MainActivity.class).setup();
		MyCnkiAccount account = CnkiLawApplication.GetMyCnkiAccount();
		account.setUserName("reader05");
		account.setUserPwd("secret5");
		// The heartbeat task runs here on the test thread, with only the name and password set on
		// the account; by the time it returns, the utility is logged in.
		new MainActivity.HeartBeatTimerTask().run();
		assertTrue(CnkiLawApplication.GetSyncUtility().isLogin());
		assertTrue(waitFor(() -> server.requests().contains("/mobilems/users/heartbeat"), 5000));
		assertTrue(server.requests().contains("/Law/account/OutLoginByToken"));
		String token = CnkiLawApplication.GetSyncUtility().getToken();
		// Every captured log line is scanned for the new session token.
		for (org.robolectric.shadows.ShadowLog.LogItem line : org.robolectric.shadows.ShadowLog.getLogs()) {
			assertFalse("the session token stays out of the log", line.msg.contains(token));
		}
		// Logging out must also reach the server's log-off path.
		CnkiLawApplication.GetSyncUtility().logout();
		assertTrue(waitFor(() -> server.requests().contains("/Law/account/OutLogOff"), 5000));
	}

	@Test
	public void loginErrorCodesToMessages() {
		assertEquals(R.string.text_login_error_no_connect, MessageHolder.getLoginErrorMsgId(SyncUtis.ERROR_NO_CONNECT));
		assertEquals(R.string.text_login_error_1003, MessageHolder.getLoginErrorMsgId(-1003));
		assertEquals(R.string.text_login_error_max_client, MessageHolder.getLoginErrorMsgId(-1011));
		// A code with no message maps to 0 rather than to a string id.
		assertEquals(0, MessageHolder.getLoginErrorMsgId(12345));
	}
}
