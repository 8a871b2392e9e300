package com.drarorel.android.launch;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInServer;

/**
 * Starts the app the way the host does here: the stand-in server, the setting that points the
 * app at it, then the activity (the manifest's launcher unless one is named) through Robolectric
 * with the app's Application. Prints the texts on screen and writes target/screen.png.
 * Arguments: [activity class] [key=value extras...].
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
	public static void main(String[] args) throws Exception {
		// Robolectric loads this class again in its sandbox, so the arguments travel as a property.
		System.setProperty("launch.args", String.join("\n", args));
		StandInServer server = new StandInServer(0, new File("stubs/server/docs"));
		System.setProperty("cnkilaw.server", server.base());
		Result result = new JUnitCore().run(Request.method(Launcher.class, "launch"));
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		server.stop();
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void launch() throws Exception {
		String[] sArgs = System.getProperty("launch.args", "").split("\n");
		String name = sArgs.length > 0 && !sArgs[0].isEmpty() ? sArgs[0] : "com.drarorel.android.cnkilaw.WelcomeActivity";
		Intent intent = new Intent();
		for (int i = 1; i < sArgs.length; i++) {
			int eq = sArgs[i].indexOf('=');
			intent.putExtra(sArgs[i].substring(0, eq), sArgs[i].substring(eq + 1));
		}
		// As a user who accepted the app's permissions when asked.
		Application app = RuntimeEnvironment.getApplication();
		String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
		Shadows.shadowOf(app).grantPermissions(permissions);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		ShadowLooper.idleMainLooper();
		View root = activity.getWindow().getDecorView();
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			root = dialog.getWindow().getDecorView();
		}
		System.out.println("Screen of " + name + ":");
		printTexts(root);
		int w = root.getWidth() > 0 ? root.getWidth() : 480;
		int h = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture of the screen: " + png.getAbsolutePath());
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
