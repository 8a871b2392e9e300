package com.drarorel.android.testsupport;

import android.app.Application;
import android.content.pm.PackageManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import com.drarorel.android.cnkilaw.MainActivity;
import com.drarorel.android.cnkilaw.SPUtil;
import com.drarorel.android.data.server.MyCnkiAccount;
import com.drarorel.android.data.server.SyncUtis;

import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Field;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/** Base of the app's tests: the stand-in server for the class, the app pointed at it, permissions granted. */
public abstract class AppTest {
	protected static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new StandInServer(0, new File("stubs/server/docs"));
		System.setProperty("cnkilaw.server", server.base());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		System.clearProperty("cnkilaw.server");
	}

	/** Singletons that outlive a test in this JVM; a real process starts with none of them. */
	private static final String[][] SINGLETONS = {
			{ "com.drarorel.android.cnkilaw.SPUtil", "instance" },
			{ "com.drarorel.android.cnkilaw.CnkiLawApplication", "msSyncUtility" },
			{ "com.drarorel.android.cnkilaw.CnkiLawApplication", "msCnkiToken" },
			{ "com.drarorel.android.cnkilaw.tradesmanage.TradeItemManage", "mManage" },
			{ "com.drarorel.android.util.MySharedPreferences", "mMySharedPreferences" },
			{ "com.drarorel.android.data.server.MyCnkiAccount", "mName" },
			{ "com.drarorel.android.cnkilaw.MyFavorites", "msHandler" },
	};

	@Before
	public void freshApp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (String[] singleton : SINGLETONS) {
			Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
		SPUtil.init(app);
		Field willOpen = Class.forName("com.drarorel.android.cnkilaw.RecentReadActivity").getDeclaredField("mWillOpenBooks");
		willOpen.setAccessible(true);
		((java.util.Collection<?>) willOpen.get(null)).clear();
		MyCnkiAccount account = MyCnkiAccount.getInstance();
		account.exit();
		account.setUserPwd(null);
		String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
		Shadows.shadowOf(app).grantPermissions(permissions);
	}

	/** Stops what a test left running, which would otherwise act on the shared account in the next test. */
	@After
	public void stopBackgroundWork() throws Exception {
		if (MainActivity.mHeartBeatTimer != null) {
			stopHeartBeat();
		}
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getSimpleName().equals("CloudUserTokenHttpThread")) {
				t.getClass().getMethod("stopThread").invoke(t);
				t.interrupt();
				t.join(5000);
			}
		}
	}

	/**
	 * A log-in starts the heartbeat, whose first run logs in again at once on the timer's thread.
	 * Cancelling does not stop a run already under way, so this waits for the timer's thread to be
	 * free (a task queued after that run) and then cancels: what follows is not undone by that run.
	 */
	public static void stopHeartBeat() throws Exception {
		CountDownLatch free = new CountDownLatch(1);
		try {
			MainActivity.mHeartBeatTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					free.countDown();
				}
			}, 0);
		} catch (IllegalStateException alreadyStopped) {
			return;
		}
		if (!free.await(10, TimeUnit.SECONDS)) {
			throw new AssertionError("the heartbeat's run did not end");
		}
		MainActivity.mHeartBeatTimer.cancel();
	}

	/** Registers a user with the stand-in server, as the registration form does. */
	public static void register(String name, String pwd) throws Exception {
		JSONObject o = (JSONObject) SyncUtis.httpPost("/users/register",
				new JSONObject().put("username", name).put("password", pwd).put("email", name + "@mail.example").toString()).nextValue();
		if (!o.getBoolean("result")) {
			throw new AssertionError("not registered: " + o);
		}
	}

	/** Runs the main looper until cond holds or the time is up; true when it holds. */
	public static boolean waitFor(java.util.concurrent.Callable<Boolean> cond, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (cond.call()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}
}
