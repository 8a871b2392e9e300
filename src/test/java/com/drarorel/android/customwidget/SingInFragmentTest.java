/*
 * Robolectric test of SingInFragment hosted in a bare FragmentActivity. The fragment's view is
 * detached and attached again before use, so the form is tested on a rebuilt view. type() drives
 * each field as a user would. The test then registers and asks the server directly whether the
 * name now exists.
 */
package com.drarorel.android.customwidget;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.widget.CheckBox;
import android.widget.EditText;

import com.drarorel.android.cnkilaw.R;
import com.drarorel.android.data.server.SyncUtis;
import com.drarorel.android.testsupport.AppTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SingInFragmentTest extends AppTest {
	/** Focuses the field, types, and leaves it, as a user does. */
	private static void type(FragmentActivity host, int id, String text) {
		EditText field = (EditText) host.findViewById(id);
		// Fields without a focus listener are just filled. Fields with one get focus and then lose
		// it, so any check tied to leaving the field runs.
		if (field.getOnFocusChangeListener() != null) {
			field.getOnFocusChangeListener().onFocusChange(field, true);
		}
		field.setText(text);
		if (field.getOnFocusChangeListener() != null) {
			field.getOnFocusChangeListener().onFocusChange(field, false);
		}
	}

	@Test
	public void registersWhenShown() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		SingInFragment form = new SingInFragment();
		// commitNow applies the transaction at once, so the fragment's view exists before the
		// detach below.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, form).commitNow();
		// Its view is dropped and made again, as when the form comes back from the back stack.
		host.getSupportFragmentManager().beginTransaction().detach(form).commitNow();
		host.getSupportFragmentManager().beginTransaction().attach(form).commitNow();
		CheckBox accept = (CheckBox) host.findViewById(R.id.accept_user_license_agreement);
		accept.performClick();
		// Accepting the licence agreement is what enables the register button.
		assertTrue(host.findViewById(R.id.user_reg).isEnabled());
		type(host, R.id.username, "signinreader");
		type(host, R.id.password, "pass123");
		type(host, R.id.password1, "pass123");
		type(host, R.id.email, "signin@mail.example");
		host.findViewById(R.id.user_reg).performClick();
		assertTrue(waitFor(() -> ShadowToast.showedToast(host.getString(R.string.text_register_success)), 10000));
		// Asks the server through SyncUtis.httpPost whether the name exists. A true existuser
		// proves the registration reached the server and not only the toast.
		JSONObject exists = (JSONObject) SyncUtis.httpPost("/users/chkusername", "{\"username\":\"signinreader\"}").nextValue();
		assertTrue(exists.getBoolean("existuser"));
	}
}
