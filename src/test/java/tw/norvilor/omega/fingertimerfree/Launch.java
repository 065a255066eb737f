/*
 * Launches whichever activity the package's launch intent names, as a device launcher would, and
 * runs it in real time. Each second it sleeps and idles the main looper in 10 ms steps, then
 * prints the time text. The "seconds" system property sets how many seconds to run, with 10 as the
 * default.
 */
package tw.norvilor.omega.fingertimerfree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Starts the app as Android's launcher would: mvn -B test -Dtest=Launch -Dseconds=N (not one of the tests). */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class comes from the manifest's launcher entry, so this code runs whichever activity
		// that entry names.
		Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		TextView time = (TextView) activity.findViewById(R.id.textViewTime);
		for (int second = 0; second < Integer.getInteger("seconds", 10); second++) {
			for (int tick = 0; tick < 100; tick++) {
				Thread.sleep(10);
				ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			}
			System.out.println(activity.getClass().getSimpleName() + ": " + time.getText());
		}
	}
}
