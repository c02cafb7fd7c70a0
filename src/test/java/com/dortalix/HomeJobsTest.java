/*
 * Drives MainActivity's home screen under Robolectric and checks three things: its wallpaper,
 * ringtone and video sections, the detail screen each tapped item opens, and the favourite heart
 * shown after a resume. It also checks the drawer's rate row, the three "more" buttons and the
 * offline case. Each test builds the activity, then waits for an adapter or lets pending work
 * settle before it reads any child views. openedAt and started each take the next queued start
 * from the application's shadow. So each tap must be followed by exactly one such check, in the
 * order the taps happened.
 */
package com.dortalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dortalix.gujaratikalakarapp.DetailRingtone;
import com.dortalix.gujaratikalakarapp.DetailVideos;
import com.dortalix.gujaratikalakarapp.DetailWallpaper;
import com.dortalix.gujaratikalakarapp.MainActivity;
import com.dortalix.gujaratikalakarapp.R;
import com.dortalix.gujaratikalakarapp.RingtoneActivity;
import com.dortalix.gujaratikalakarapp.VideosActivity;
import com.dortalix.gujaratikalakarapp.WallpaperActivity;
import com.dortalix.utils.AppConfig;
import com.dortalix.utils.MediaDatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class HomeJobsTest extends AppTest {
	/** The detail screen the app asked for last, at the "pos" it was given. */
	static int openedAt(Class<?> screen) {
		// getNextStartedActivity removes the intent from the shadow's queue, so a second call
		// after one tap reads a later start instead of this one.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// The default of -1 is returned when the intent has no "pos" extra; every assertion here
		// expects a real position.
		return intent.getIntExtra("pos", -1);
	}

	/**
	 * Compares by ConstantState rather than by Drawable object, because the view's drawable and a
	 * fresh one from the same resource are different objects. They are expected to share one
	 * constant state when both come from res.
	 */
	static boolean shows(ImageView view, int res) {
		return view.getDrawable().getConstantState().equals(view.getContext().getDrawable(res).getConstantState());
	}

	@Test
	public void homeShowsLatestOfEachKindOpensTappedItemAndSections() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		RecyclerView walls = main.findViewById(R.id.rv_home_wallpaper);
		RecyclerView rings = main.findViewById(R.id.rv_home_ringtone);
		ViewPager videos = main.findViewById(R.id.vp_home_video);
		// The adapter is set only once the home data has arrived, so rows are read after it
		// exists; settle then lets layout run so findViewByPosition returns laid-out children.
		waitUntil(() -> walls.getAdapter() != null);
		settle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_wallpaper).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_ringtone).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_video).getVisibility());

		// a wallpaper tile opens the detail screen at that wallpaper
		walls.getLayoutManager().findViewByPosition(1).findViewById(R.id.iv_home_wall).performClick();
		assertEquals(1, openedAt(DetailWallpaper.class));
		// The home list shows as many wallpapers as the shared AppConfig.wallpapers list holds.
		assertEquals(walls.getAdapter().getItemCount(), AppConfig.wallpapers.size());

		// favourited there, it shows its red heart back on home; the others do not
		new MediaDatabaseHelper(main).saveWallpaper(AppConfig.wallpapers.get(1));
		// A pause and resume makes the screen re-read favourites. The wallpaper saved at position
		// 1 then shows the hover heart, while position 0 keeps the plain one.
		controller.pause().resume();
		settle();
		assertEquals(true, shows(walls.getLayoutManager().findViewByPosition(1).findViewById(R.id.iv_fav_wall_list), R.mipmap.heart_red_round_hover));
		assertEquals(true, shows(walls.getLayoutManager().findViewByPosition(0).findViewById(R.id.iv_fav_wall_list), R.mipmap.heart_red_round));

		tapRow(rings, 2);
		assertEquals(2, openedAt(DetailRingtone.class));
		assertEquals(((TextView) rings.getLayoutManager().findViewByPosition(2).findViewById(R.id.tv_home_ringtone)).getText(), AppConfig.ringtones.get(2).getTitle());

		// The pager moves to page 1 without animation. A down and an up at the same point, 50 ms
		// apart, then reach the pager as a tap rather than a drag.
		videos.setCurrentItem(1, false);
		settle();
		videos.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 30, 30, 0));
		videos.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 30, 30, 0));
		settle();
		assertEquals(1, openedAt(DetailVideos.class));
		assertEquals(videos.getAdapter().getCount(), AppConfig.videos.size());

		// the drawer's "Rate app" row shows the rate icon
		View rate = ((RecyclerView) main.findViewById(R.id.rv_nav)).getLayoutManager().findViewByPosition(7);
		assertEquals(main.getString(R.string.rateapp), ((TextView) rate.findViewById(R.id.tv_nav_title)).getText().toString());
		ImageView icon = rate.findViewById(R.id.iv_nav_icon);
		waitUntil(() -> icon.getDrawable() instanceof BitmapDrawable);
		assertEquals(R.mipmap.rate, shadowOf(((BitmapDrawable) icon.getDrawable()).getBitmap()).getCreatedFromResId());

		// Each "more" button starts the full list screen of its kind, and each start is consumed
		// in turn by started.
		main.findViewById(R.id.button_more_wall).performClick();
		started(WallpaperActivity.class);
		main.findViewById(R.id.button_more_ring).performClick();
		started(RingtoneActivity.class);
		main.findViewById(R.id.button_more_video).performClick();
		started(VideosActivity.class);
	}

	@Test
	public void homeWithoutNetworkSaysSoAndAsksNothing() {
		// With the network off, a toast reports it, the wallpaper list never gets an adapter and
		// its section stays GONE.
		offline();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		assertEquals(main.getString(R.string.error_net_not_conn), ShadowToast.getTextOfLatestToast());
		assertNull(((RecyclerView) main.findViewById(R.id.rv_home_wallpaper)).getAdapter());
		assertEquals(View.GONE, main.findViewById(R.id.ll_wallpaper).getVisibility());
	}
}
