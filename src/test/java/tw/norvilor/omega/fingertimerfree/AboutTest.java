/*
 * Robolectric tests for the About activity: the shown text and its two links, the share chooser,
 * closing by button or back key, and the promo link to the store. Each test reads back the started
 * intents and the pending transition animations that ShadowActivity records.
 */
package tw.norvilor.omega.fingertimerfree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
	/**
	 * JUnit makes a new test instance for each test method, so every test gets a freshly set-up
	 * About and no state carries over.
	 */
	private final About about = Robolectric.buildActivity(About.class).setup().get();
	private final ShadowActivity shadow = shadowOf(about);

	@Test
	public void showsNameVersionCreditsAndLinks() {
		assertNotNull(((ImageView) about.findViewById(R.id.imageViewAboutBG)).getDrawable());
		TextView text = (TextView) about.findViewById(R.id.textViewAbout2);
		assertTrue(text.getText().toString(), text.getText().toString().startsWith("Finger Timer Free\n\nVersion: 1.0"));
		// The site link must come before the store search among the spans, because the test reads
		// them by index.
		URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
		assertEquals("http://www.exampleapps.example", links[0].getURL());
		assertEquals("market://search?q=Example Apps", links[1].getURL());
		assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
	}

	@Test
	public void shareSendsTheSubjectAndTextInAChooser() {
		about.findViewById(R.id.textViewAbout3).performClick();
		Intent chooser = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(about.getString(R.string.share_subject), send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The shared text is the first three share strings joined by spaces, then a line break
		// before the fourth.
		assertEquals(about.getString(R.string.share_text1) + " " + about.getString(R.string.share_text2) + " "
				+ about.getString(R.string.share_text3) + "\n" + about.getString(R.string.share_text4), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void closeFinishesOnceWithTheAnimation() {
		about.findViewById(R.id.buttonClose).performClick();
		assertTrue(about.isFinishing());
		assertEquals(R.anim.aboutin, shadow.getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.aboutout, shadow.getPendingTransitionExitAnimationResourceId());
		// Resetting the recorded transition to 0 lets the second click show itself: if the value
		// stays 0, that click did not finish the activity and animate again.
		about.overridePendingTransition(0, 0);
		about.findViewById(R.id.buttonClose).performClick();
		assertEquals(0, shadow.getPendingTransitionEnterAnimationResourceId());
	}

	@Test
	public void backKeyFinishesOnceWithTheAnimation() {
		// dispatchKeyEvent returning true means the activity consumed the back key.
		assertTrue(about.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(about.isFinishing());
		assertEquals(R.anim.aboutin, shadow.getPendingTransitionEnterAnimationResourceId());
		about.overridePendingTransition(0, 0);
		assertTrue(about.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(0, shadow.getPendingTransitionEnterAnimationResourceId());
	}

	@Test
	public void promoOpensThePaidEditionsStorePage() {
		// The promo opens the store page of this package name without its trailing "free".
		about.findViewById(R.id.textViewPromo).performClick();
		Intent intent = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=tw.norvilor.omega.fingertimer", intent.getDataString());
	}
}
