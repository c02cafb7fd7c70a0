package com.dortalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import com.dortalix.utils.AppConfig;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/** Base of the tests: the app under Robolectric, against the API stand-in server running in-process on loopback. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static final String PACKAGE = "com.dortalix.gujaratikalakarapp";
	protected static ApiServer server;

	@Before
	public void pointAppAtServer() throws Exception {
		startProviders();
		if (server == null) {
			server = new ApiServer("YOUR_API_SIGN_KEY", PACKAGE);
			server.start(0);
		}
		AppConfig.baseUrl = server.baseUrl();
	}

	/** The host's part that Robolectric leaves out: a device starts the manifest's content providers with the app. */
	static void startProviders() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
			Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class)).create(p.authority);
		}
	}

	/** Runs the main looper while the app's background work goes on, until cond holds. */
	protected static void waitUntil(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 20000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The activity the app asked to start last, started as the device would start it. */
	protected static <T extends Activity> T started(Class<T> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
