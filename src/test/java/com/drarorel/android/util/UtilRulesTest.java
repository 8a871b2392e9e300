/*
 * Robolectric tests of helpers in the util package. FileInformation writes a byte array into a
 * folder it may have to create, and reports a failed folder move through a Handler message.
 * ScreenInfomation gives the density scale and the diagonal in inches for a configured screen.
 * AnimationUtils sets slide-in and slide-out animations on a view whose travel is the view's own
 * width.
 */
package com.drarorel.android.util;

import static com.drarorel.android.testsupport.AppTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

/** The file, screen and animation helpers that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {
	/**
	 * Runs the animation up to the given time and reads the horizontal translation out of its
	 * transformation matrix.
	 */
	private static float translationX(Animation animation, long at) {
		Transformation t = new Transformation();
		animation.getTransformation(at, t);
		float[] values = new float[9];
		t.getMatrix().getValues(values);
		return values[Matrix.MTRANS_X];
	}

	@Test
	public void filesSaveInTheirFolderAndFailedCopiesReport() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File dir = new File(app.getCacheDir(), "saved");
		// The saved folder under the cache directory does not exist yet, so getFile has to create
		// it before writing page1.txt.
		FileInformation.getFile("notes".getBytes(StandardCharsets.UTF_8), dir.getPath(), "page1.txt");
		assertArrayEquals("notes".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(dir, "page1.txt").toPath()));

		AtomicInteger result = new AtomicInteger(-1);
		// The handler runs on the main looper, which waitFor idles, and records the message's
		// arg1. It starts at -1, so only a reported 0 ends the wait.
		Handler handler = new Handler(Looper.getMainLooper(), msg -> {
			result.set(msg.arg1);
			return true;
		});
		FileInformation.DirMove(new File(dir, "missing").getPath(), new File(app.getCacheDir(), "moved").getPath(), handler, 1);
		assertTrue("a missing folder is reported as a failed copy", waitFor(() -> result.get() == 0, 5000));
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-hdpi")
	public void screenMeasuresKeepFractions() {
		ScreenInfomation screen = new ScreenInfomation(RuntimeEnvironment.getApplication());
		DisplayMetrics m = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
		// The hdpi qualifier gives a density of 1.5.
		assertEquals(1.5f, screen.getScale(), 0f);
		float x = (float) m.widthPixels / m.densityDpi;
		float y = (float) m.heightPixels / m.densityDpi;
		// The diagonal is width and height in pixels each divided by densityDpi, then combined by
		// Pythagoras. For example, 540 by 960 pixels at 240 dpi gives 2.25 and 4.0 inches, which
		// is about 4.59.
		assertEquals((float) Math.sqrt(x * x + y * y), screen.getSize(), 0.001f);
	}

	@Test
	public void slidesMoveByTheViewsSize() {
		View view = new View(RuntimeEnvironment.getApplication());
		// Laying the view out 120 pixels wide gives the slide its travel.
		view.layout(0, 0, 120, 40);
		AnimationUtils.load(view);
		Animation in = view.getAnimation();
		in.initialize(120, 40, 480, 800);
		// The first getTransformation call fixes the start at time 1000, where the slide-in sits
		// one view width to the right.
		assertEquals("starts one width away", 120f, translationX(in, 1000), 0.01f);

		AnimationUtils.reLoad(view);
		Animation out = view.getAnimation();
		out.initialize(120, 40, 480, 800);
		// This first call starts the slide-out, so the call one second later is taken to be at its
		// end.
		translationX(out, 1000);
		assertEquals("ends one width away", 120f, translationX(out, 2000), 0.01f);
	}
}
