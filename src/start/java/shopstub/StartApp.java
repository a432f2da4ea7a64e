/*
 * The start command (see README): starts the stand-in backend, puts the device at a position,
 * runs the app under Robolectric from its launcher activity, LoadingActivity, until it hands over
 * to MainActivity, and prints what the screen shows. Not a test: surefire only runs it when named
 * with -Dtest=StartApp.
 */
package shopstub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.ui.activity.LoadingActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	/** Puts the device at this position, as its location providers would report it. */
	public static void setPosition(double latitude, double longitude) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Shadows.shadowOf(lm).simulateLocation(location);
	}

	/**
	 * Runs the app from LoadingActivity until it starts its next activity (at most 20 s of app time),
	 * and starts that one.
	 */
	public static Activity startFromLoading() throws Exception {
		Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Intent next = null;
		for (int i = 0; i < 400 && next == null; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
			next = Shadows.shadowOf(loading).getNextStartedActivity();
		}
		if (next == null) {
			return loading;
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(type, next).setup().get();
		for (int i = 0; i < 50; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		return activity;
	}

	@Test
	public void start() throws Exception {
		StubBackend.start();
		setPosition(31.2304, 121.4737);
		Activity activity = startFromLoading();
		StringBuilder screen = new StringBuilder();
		collectTexts(activity.getWindow().getDecorView(), screen);
		System.out.println("[app] activity: " + activity.getClass().getSimpleName());
		View title = activity.findViewById(R.id.title);
		System.out.println("[app] title: " + (title instanceof TextView ? ((TextView) title).getText() : activity.getTitle()));
		System.out.println("[app] screen:" + screen);
	}

	/** The texts of the visible views, in layout order. */
	public static void collectTexts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append("\n[app]   ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}

