package com.dortalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Application.ActivityLifecycleCallbacks;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.StrictMode;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.dortalix.items.UserProfile;
import com.dortalix.utils.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.BooleanSupplier;

import okhttp3.RequestBody;

import apiserver.ApiServer;

/** Base of the tests: the app under Robolectric, against a fresh API stand-in server (as seeded) running in-process on loopback. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static final String PACKAGE = "com.dortalix.gujaratikalakarapp";
	protected static ApiServer server;
	private static final List<Activity> screens = new ArrayList<>();

	@Before
	public void pointAppAtServer() throws Exception {
		startProviders();
		resetAppConfig();
		// as a device does for an app that targets Android 7 or later: a file:// URI handed to another app throws
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectFileUriExposure().penaltyDeathOnFileUriExposure().build());
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override public void onActivityCreated(Activity a, Bundle b) { screens.add(a); }
			@Override public void onActivityStarted(Activity a) { }
			@Override public void onActivityResumed(Activity a) { }
			@Override public void onActivityPaused(Activity a) { }
			@Override public void onActivityStopped(Activity a) { }
			@Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
			@Override public void onActivityDestroyed(Activity a) { screens.remove(a); }
		});
		server = new ApiServer("YOUR_API_SIGN_KEY", PACKAGE);
		server.start(0);
		AppConfig.baseUrl = server.baseUrl();
	}

	@After
	public void stopServer() {
		server.stop();
		StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
		// the screens a test left open leave the device with it, so the next test's looper lays out none of them
		for (Activity a : screens) {
			if (a.getWindow().getDecorView().isAttachedToWindow()) a.getWindowManager().removeViewImmediate(a.getWindow().getDecorView());
		}
		screens.clear();
	}

	private static final Map<Field, Object> appConfigAtStart = new HashMap<>();

	/** The app's static settings (AppConfig) as at a fresh start: Robolectric makes a new Application each test, not new classes. */
	private static void resetAppConfig() throws Exception {
		if (appConfigAtStart.isEmpty()) {
			for (Field f : AppConfig.class.getFields()) appConfigAtStart.put(f, f.get(null));
		}
		for (Map.Entry<Field, Object> e : appConfigAtStart.entrySet()) {
			Object start = e.getValue();
			if (start instanceof List) ((List<?>) start).clear();
			e.getKey().set(null, start instanceof UserProfile ? new UserProfile("", "", "", "", "", "") : start);
		}
	}

	/** The host's part that Robolectric leaves out: a device starts the manifest's content providers with the app. */
	static void startProviders() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// as in a new process, FileProvider's roots (a static cache) are this test's folders, not an earlier test's
		Field roots = FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
		for (ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
			Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class)).create(p);
		}
	}

	/** Points the app at a fresh server of its own that serves another app's package or signs with another key. */
	protected static void serveAs(String signKey, String packageName) throws Exception {
		server.stop();
		server = new ApiServer(signKey, packageName);
		server.start(0);
		AppConfig.baseUrl = server.baseUrl();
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

	/** The device has neither Wi-Fi nor mobile data. */
	protected static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
	}

	/** Lets posted work and the next frames (layout, menus) run on the main looper. */
	protected static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	/** A finger tap on the row at position of a laid out list, as the list's touch listeners see it. */
	protected static void tapRow(RecyclerView list, int position) {
		settle();
		View row = list.getLayoutManager().findViewByPosition(position);
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	/** A callback of one of the tasks' listener types that keeps the arguments of its result call in out[0]. */
	protected static <T> T callback(Class<T> type, Object[][] out) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
			if (args != null && args.length > 1) out[0] = args;
			return null;
		}));
	}

	/** Runs one of the app's tasks with request and returns the arguments its listener got with the result. */
	protected static <T> Object[] run(Class<T> type, BiFunction<T, RequestBody, ? extends AsyncTask<String, String, String>> task, RequestBody request) {
		Object[][] out = new Object[1][];
		task.apply(callback(type, out), request).execute();
		waitUntil(() -> out[0] != null);
		return out[0];
	}
}
