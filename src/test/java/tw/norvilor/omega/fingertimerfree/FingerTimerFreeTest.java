/*
 * Robolectric tests for the FingerTimerFree activity, driven by touches, clicks and the main
 * looper's fake clock. The helpers read the time text and the drawable resource behind each light,
 * and they build multi-finger MotionEvents. The tests cover the hold, ready, start and stop light
 * sequence, the keep-screen-on flag, reset, the time limit, and state kept across recreate. They
 * also cover the About screen, the HTTP server on port 8080 and the TCP status port 8081.
 */
package tw.norvilor.omega.fingertimerfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class FingerTimerFreeTest {
	/**
	 * setup() runs create, start and resume; the controller is kept so that tests can recreate or
	 * destroy the activity.
	 */
	private final ActivityController<FingerTimerFree> controller = Robolectric.buildActivity(FingerTimerFree.class).setup();
	private FingerTimerFree activity = controller.get();

	/**
	 * Advances the main looper's clock by ms and runs whatever falls due, so timers move without
	 * real waiting.
	 */
	private static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	private String time() {
		return ((TextView) activity.findViewById(R.id.textViewTime)).getText().toString();
	}

	private int image(int id) {
		// Gives the resource id the drawable was created from, so tests compare ids instead of
		// bitmaps.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private void assertLights(boolean redOn, boolean greenOn) {
		assertEquals(redOn ? R.drawable.light_red_on : R.drawable.light_red_off, image(R.id.imageViewRed));
		assertEquals(greenOn ? R.drawable.light_green_on : R.drawable.light_green_off, image(R.id.imageViewGreen));
	}

	private void click(String text) {
		ArrayList<View> views = new ArrayList<View>();
		// Takes the first matching view; if none matches, get(0) throws and the test fails.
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
		// Pointer ids follow the array index, both timestamps are 0 and precision is 1.
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void opensIdleWithFontBackgroundAndAd() {
		assertNotNull(((ImageView) activity.findViewById(R.id.imageViewMainBG)).getDrawable());
		TextView gray = (TextView) activity.findViewById(R.id.textViewTimeGray);
		// Both readings are seven characters wide: the gray one lights every digit, and the live
		// one starts as three spaces and 0.00.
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
		// The action's index bits (1 << 8) mark pointer 1 as the finger that changed; only with
		// the second finger down does red turn on.
		touch(MotionEvent.ACTION_POINTER_DOWN | 1 << 8, 80, 240);
		assertLights(true, false);
		idle(500);
		// Lifting a finger after only 500 ms turns red off, and the clock never starts.
		touch(MotionEvent.ACTION_POINTER_UP | 1 << 8, 80, 240);
		assertLights(false, false);
		idle(1000);
		assertEquals("   0.00", time());
		touch(MotionEvent.ACTION_POINTER_DOWN | 1 << 8, 80, 240);
		// With both fingers held, green is still off at 900 ms but on by 1100 ms, so the ready
		// delay falls between the two.
		idle(900);
		assertLights(true, false);
		idle(200);
		assertLights(true, true);
		// Releasing after ready starts the clock; within ten 10 ms steps the lights must show
		// red-only and green-only at least once each.
		touch(MotionEvent.ACTION_POINTER_UP | 1 << 8, 80, 240);
		boolean redBlinked = false, greenBlinked = false;
		for (int i = 0; i < 10; i++) {
			idle(10);
			redBlinked |= image(R.id.imageViewRed) == R.drawable.light_red_on && image(R.id.imageViewGreen) == R.drawable.light_green_off;
			greenBlinked |= image(R.id.imageViewRed) == R.drawable.light_red_off && image(R.id.imageViewGreen) == R.drawable.light_green_on;
		}
		assertTrue(redBlinked && greenBlinked);
		idle(2000);
		// Touching again about 2.1 s after the start stops the clock, so the reading begins with 2
		// and stays fixed a second later.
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
		// Start after Stop does not run the clock again: a second later the reading and the
		// screen-off flag are unchanged.
		click("Start");
		idle(1000);
		assertEquals(result, time());
		assertFalse(main.getKeepScreenOn());
	}

	@Test
	public void resetGoesIdleAndReloadsTheAd() {
		WebView ad = (WebView) activity.findViewById(R.id.wv);
		// Loading a blank page first means the later check proves that reset reloaded myURL.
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
		// After 590 s the reading is 9:5x, and within ten more seconds the timer returns to idle,
		// so the limit lies between 590 and 600 s.
		idle(590000);
		assertTrue(time(), time().startsWith("9:5"));
		idle(10000);
		assertEquals("   0.00", time());
		assertFalse(activity.findViewById(R.id.frameLayoutMain).getKeepScreenOn());
	}

	@Test
	public void recreateKeepsTheRunningClockAndTheConnection() {
		activity.findViewById(R.id.buttonConnection).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.checkBoxAllowConnection).performClick();
		click("Start");
		idle(1500);
		// The new activity must keep the running clock, the screen-on flag and the connection
		// icon; 1.5 s before recreate plus 0.5 s after reads as 2.x s.
		activity = controller.recreate().get();
		assertTrue(activity.findViewById(R.id.frameLayoutMain).getKeepScreenOn());
		assertEquals(R.drawable.main_connection_on, image(R.id.buttonConnection));
		idle(500);
		assertTrue(time(), time().startsWith("   2."));
		controller.pause().stop().destroy();
	}

	@Test
	public void infoOpensAboutOnce() {
		View info = activity.findViewById(R.id.imageButtonInfo);
		info.performClick();
		// Two quick clicks start About only once: the second started activity is null.
		info.performClick();
		assertEquals(About.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(R.anim.aboutin0, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.aboutout0, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
	}

	private static String get(String path) throws IOException {
		// The \A delimiter matches only the input's start, so next() returns the whole body; a
		// refused connection throws IOException.
		return new Scanner(new URL("http://localhost:8080" + path).openStream(), "UTF-8").useDelimiter("\\A").next();
	}

	@Test
	public void connectionButtonOpensTheDialogWithTheAddress() throws Exception {
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		// The faked Wi-Fi address is what the dialog must show as the server URL on port 8080.
		shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		activity.findViewById(R.id.buttonConnection).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.dialog_description) + "\nhttp://127.0.0.1:8080", ((TextView) dialog.findViewById(R.id.textViewDialog)).getText().toString());
		assertFalse(((CheckBox) dialog.findViewById(R.id.checkBoxAllowConnection)).isChecked());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void allowConnectionServesTheTimeAndPageUntilUnchecked() throws Exception {
		assertEquals(R.drawable.main_connection_off, image(R.id.buttonConnection));
		activity.findViewById(R.id.buttonConnection).performClick();
		View allow = ShadowDialog.getLatestDialog().findViewById(R.id.checkBoxAllowConnection);
		allow.performClick();
		assertEquals(R.drawable.main_connection_on, image(R.id.buttonConnection));
		// The first field is 1 while idle and 5 after Stop; the second is 0 before running and
		// timerTime after.
		assertEquals("ft,1,0", get("/time.txt"));
		click("Start");
		idle(1000);
		click("Stop");
		assertEquals("ft,5," + activity.timerTime, get("/time.txt"));
		assertTrue(get("/").contains("fingerdisplay.js"));
		assertTrue(get("/fingerdisplay.js").contains("time.txt"));
		assertTrue(get("/jquery.js").contains("jQuery"));
		// Unchecking makes requests fail with IOException; checking again serves the same stopped
		// time.
		allow.performClick();
		assertEquals(R.drawable.main_connection_off, image(R.id.buttonConnection));
		assertThrows(IOException.class, () -> get("/time.txt"));
		allow.performClick();
		assertEquals("ft,5," + activity.timerTime, get("/time.txt"));
		controller.pause().stop().destroy();
		assertThrows(IOException.class, () -> get("/time.txt"));
	}

	/** Connects to the port once it listens, or gives null once it refuses, as open asks; five seconds at most. */
	private static Socket connect(int port, boolean open) throws Exception {
		// Retries every 50 ms, up to 100 tries or about five seconds, because the port may open or
		// close only after the click returns.
		for (int i = 0; ; i++) {
			try {
				Socket socket = new Socket("localhost", port);
				if (open) return socket;
				socket.close();
			} catch (IOException refused) {
				if (!open) return null;
			}
			assertTrue(i < 100);
			Thread.sleep(50);
		}
	}

	/** Sends the line and gives the line that answers it, waiting five seconds at most. */
	private static String ask(Socket socket, String line) throws IOException {
		// The read timeout makes a missing reply fail the test instead of hanging it.
		socket.setSoTimeout(5000);
		new PrintWriter(socket.getOutputStream(), true).println(line);
		return new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8")).readLine();
	}

	@Test
	public void tcpStatusPortAnswersLinesPolicyAndEnd() throws Exception {
		click("TCP on");
		Socket socket = connect(8081, true);
		assertEquals("ft,1,0", ask(socket, "status"));
		assertEquals("<cross-domain-policy><allow-access-from domain='*' to-ports='*' /></cross-domain-policy>", ask(socket, "<policy-file-request/>"));
		// "end" is answered with the status, and then the connection closes, so the next read
		// gives -1.
		assertEquals("ft,1,0", ask(socket, "end"));
		assertEquals(-1, socket.getInputStream().read());
		click("TCP off");
		assertNull(connect(8081, false));
		click("TCP on");
		socket = connect(8081, true);
		// Linger 0 makes close send a reset; the port must still serve the next client afterwards.
		socket.setSoLinger(true, 0);
		socket.close(); // a client that resets its connection
		Socket second = connect(8081, true);
		assertEquals("ft,1,0", ask(second, "status"));
		activity = controller.recreate().get();
		click("TCP on");
		click("Start");
		socket = connect(8081, true);
		// After recreate the port is turned on again, and a running clock reports 4 as the first
		// field.
		assertTrue(ask(socket, "status").startsWith("ft,4,"));
		controller.pause().stop().destroy();
		second.close();
		socket.close();
	}
}
