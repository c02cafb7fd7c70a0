package com.dortalix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortalix.gujaratikalakarapp.SplashActivity;
import com.dortalix.utils.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The host's part of the start command (start.sh): starts the app from its launcher under Robolectric with
 * AppConfig.baseUrl at the server given in -Dapi.url, starts each activity the app asks for, and prints each
 * screen it reaches (texts shown) with a PNG under target/screens, until a screen waits for the user.
 * Not a test: surefire runs it only when named (-Dtest=AppLaunch).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLaunch {
	@Test
	public void run() throws Exception {
		AppConfig.baseUrl = System.getProperty("api.url", AppConfig.baseUrl);
		AppTest.startProviders();
		Application app = RuntimeEnvironment.getApplication();
		Activity screen = Robolectric.buildActivity(SplashActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
		for (int n = 1; screen != null; n++) {
			Intent next = runDevice(app);
			show(screen, n);
			screen = next == null ? null : Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
		System.out.println("== the screen waits for the user");
	}

	// lets time pass on the main looper while background work runs, until the app starts an activity or goes quiet
	private static Intent runDevice(Application app) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) return next;
		}
		return null;
	}

	private static void show(Activity screen, int n) throws Exception {
		String name = screen.getClass().getSimpleName();
		System.out.println("== screen " + n + ": " + name);
		texts(screen.getWindow().getDecorView());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("   dialog:");
			texts(dialog.getWindow().getDecorView());
		}
		View root = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, n + "-" + name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void texts(View view) {
		if (!view.isShown()) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i));
		}
	}
}
