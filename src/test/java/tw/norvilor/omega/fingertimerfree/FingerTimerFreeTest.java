package tw.norvilor.omega.fingertimerfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FingerTimerFreeTest {
	private final ActivityController<FingerTimerFree> controller = Robolectric.buildActivity(FingerTimerFree.class).setup();
	private FingerTimerFree activity = controller.get();

	private static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	private String time() {
		return ((TextView) activity.findViewById(R.id.textViewTime)).getText().toString();
	}

	private int light(int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private void assertLights(boolean redOn, boolean greenOn) {
		assertEquals(redOn ? R.drawable.light_red_on : R.drawable.light_red_off, light(R.id.imageViewRed));
		assertEquals(greenOn ? R.drawable.light_green_on : R.drawable.light_green_off, light(R.id.imageViewGreen));
	}

	private void click(String text) {
		ArrayList<View> views = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
		assertTrue(views.get(0).performClick());
	}

	/** A touch with a finger at each x, on the screen's middle line; action as MotionEvent gives it. */
	private void touch(int action, float... xs) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = 240;
		}
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void opensIdleWithFontBackgroundAndAd() {
		assertNotNull(((ImageView) activity.findViewById(R.id.imageViewMainBG)).getDrawable());
		TextView gray = (TextView) activity.findViewById(R.id.textViewTimeGray);
		assertEquals("8:88.88", gray.getText().toString());
		assertNotNull(gray.getTypeface());
		assertEquals("   0.00", time());
		assertLights(false, false);
		assertEquals(activity.myURL, shadowOf((WebView) activity.findViewById(R.id.wv)).getLastLoadedUrl());
	}

	@Test
	public void twoHandsHoldReadyStartBlinkAndStop() {
		touch(MotionEvent.ACTION_DOWN, 80);
		assertLights(false, false);
		touch(MotionEvent.ACTION_POINTER_DOWN | 1 << 8, 80, 240);
		assertLights(true, false);
		idle(500);
		touch(MotionEvent.ACTION_POINTER_UP | 1 << 8, 80, 240);
		assertLights(false, false);
		idle(1000);
		assertEquals("   0.00", time());
		touch(MotionEvent.ACTION_POINTER_DOWN | 1 << 8, 80, 240);
		idle(900);
		assertLights(true, false);
		idle(200);
		assertLights(true, true);
		touch(MotionEvent.ACTION_POINTER_UP | 1 << 8, 80, 240);
		boolean redBlinked = false, greenBlinked = false;
		for (int i = 0; i < 10; i++) {
			idle(10);
			redBlinked |= light(R.id.imageViewRed) == R.drawable.light_red_on && light(R.id.imageViewGreen) == R.drawable.light_green_off;
			greenBlinked |= light(R.id.imageViewRed) == R.drawable.light_red_off && light(R.id.imageViewGreen) == R.drawable.light_green_on;
		}
		assertTrue(redBlinked && greenBlinked);
		idle(2000);
		touch(MotionEvent.ACTION_POINTER_DOWN | 1 << 8, 80, 240);
		assertLights(true, false);
		String result = time();
		assertTrue(result, result.startsWith("   2."));
		idle(1000);
		assertEquals(result, time());
		touch(MotionEvent.ACTION_POINTER_UP | 1 << 8, 80, 240);
		assertLights(false, false);
	}

	@Test
	public void startAndStopButtonsKeepTheScreenOnOnlyWhileRunning() {
		View main = activity.findViewById(R.id.frameLayoutMain);
		click("Start");
		assertTrue(main.getKeepScreenOn());
		idle(1000);
		click("Stop");
		assertFalse(main.getKeepScreenOn());
		assertLights(true, false);
		String result = time();
		assertTrue(result, result.startsWith("   1."));
		click("Start");
		idle(1000);
		assertEquals(result, time());
		assertFalse(main.getKeepScreenOn());
	}

	@Test
	public void resetGoesIdleAndReloadsTheAd() {
		WebView ad = (WebView) activity.findViewById(R.id.wv);
		ad.loadUrl("about:blank");
		click("Start");
		idle(1000);
		activity.findViewById(R.id.imageButtonReset).performClick();
		assertEquals("   0.00", time());
		assertLights(false, false);
		assertFalse(activity.findViewById(R.id.frameLayoutMain).getKeepScreenOn());
		assertEquals(activity.myURL, shadowOf(ad).getLastLoadedUrl());
		idle(1000);
		assertEquals("   0.00", time());
	}

	@Test
	public void timeLimitResets() {
		click("Start");
		idle(590000);
		assertTrue(time(), time().startsWith("9:5"));
		idle(10000);
		assertEquals("   0.00", time());
		assertFalse(activity.findViewById(R.id.frameLayoutMain).getKeepScreenOn());
	}

	@Test
	public void recreateKeepsTheRunningClock() {
		click("Start");
		idle(1500);
		activity = controller.recreate().get();
		assertTrue(activity.findViewById(R.id.frameLayoutMain).getKeepScreenOn());
		idle(500);
		assertTrue(time(), time().startsWith("   2."));
	}

	@Test
	public void infoOpensAboutOnce() {
		View info = activity.findViewById(R.id.imageButtonInfo);
		info.performClick();
		info.performClick();
		assertEquals(About.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(R.anim.aboutin0, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.aboutout0, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
	}
}
