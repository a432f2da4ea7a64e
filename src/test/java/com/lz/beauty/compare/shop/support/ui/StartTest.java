/*
 * Tests the launch path from LoadingActivity to MainActivity against a stub backend, using a
 * device position set through StartApp. Before each test the backend is started and a position is
 * set. StartApp.startFromLoading then drives the launch, and the tests check the shop title, the
 * tab order and the return from the cart. They also check that the start waits for a position and
 * for the answer to the update dialog. The missing-position case clears
 * BeautyApplication.userLocation by reflection after setUp has set it.
 */
package com.lz.beauty.compare.shop.support.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;
import android.widget.TextView;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.lz.beauty.compare.shop.support.TestSupport;
import com.lz.beauty.compare.shop.support.ui.activity.LoadingActivity;
import com.lz.beauty.compare.shop.support.ui.activity.MainActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.OrderCarActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import shopstub.StartApp;

/**
 * Job 1: the start, from LoadingActivity (version, nearest shops, global config) to MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		// The backend must be up before any activity starts, because the version check begins as
		// soon as loading starts.
		TestSupport.startBackend();
		StartApp.setPosition(31.2304, 121.4737);
	}

	@Test
	public void startEndsInMainActivityWithTheNearestShopAndItsHomePage() throws Exception {
		Activity main = StartApp.startFromLoading();

		assertTrue(main instanceof MainActivity);
		assertTrue("the version check goes over HTTPS", TestSupport.requested("https://www.shop-api.example/", "1.9/version"));
		assertEquals("人民广场店", ((TextView) main.findViewById(R.id.title)).getText().toString());
		StringBuilder screen = new StringBuilder();
		// Gathers every text under the decor view into one string, so that the position of each
		// word can be checked.
		StartApp.collectTexts(main.getWindow().getDecorView(), screen);
		// the home tab shows the shop's home page components, the tabs follow the shop's business
		assertTrue(screen.toString(), screen.indexOf("排队") > 0 && screen.indexOf("点餐车") > 0);
	}

	@Test
	public void everyTabShowsAgainInAnyOrderAndTheCartTabReturnsHome() throws Exception {
		TestSupport.chooseShop("101", "人民广场店");
		TestSupport.login("42");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		// Tab 1 is left out because it starts the cart activity instead of switching. Idling after
		// each switch runs the work that each tab posts before the next switch.
		for (int tab : new int[] { 3, 0, 2, 0, 2, 3, 2, 0, 3 }) {
			main.setCurrentTab(tab);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(TestSupport.shows(main, "个人资料"));

		// the cart tab opens the cart; coming back shows home again
		main.setCurrentTab(1);
		assertEquals(OrderCarActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Runs the lifecycle as on a return from the cart, and the activity must then reset itself
		// to the home tab.
		controller.pause().stop().restart().start().resume();
		assertEquals(0, tabs.getCurrentTab());
		assertTrue(TestSupport.shows(main, "排队"));
	}

	@Test
	public void withoutAPositionYetTheStartWaitsForOne() throws Exception {
		// Drains pending main-looper work first, so that nothing queued earlier restores a
		// position after it is cleared.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		ReflectionHelpers.setStaticField(BeautyApplication.class, "userLocation", null);
		final LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		assertTrue(TestSupport.waitFor(() -> TestSupport.requested("1.9/version")));
		TestSupport.settle();
		// Advances simulated time by three seconds, which lets any delayed step run before the
		// check that no shops were asked for.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse("no shops are asked for without a position", TestSupport.requested("shops-for-switch"));

		StartApp.setPosition(31.2304, 121.4737);
		// A one-slot array lets the lambda store the started intent, because lambdas can only
		// capture effectively final locals.
		final Intent[] next = new Intent[1];
		assertTrue(TestSupport.waitFor(() -> (next[0] = Shadows.shadowOf(loading).getNextStartedActivity()) != null));
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
	}

	@Test
	public void aNewerVersionWaitsForTheUpdateDialog() throws Exception {
		// A version code of 0 makes the server's version count as newer, which forces the update
		// dialog.
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 0;
		final LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();

		assertTrue(TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null));
		Dialog dialog = ShadowDialog.getLatestDialog();
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Even after three simulated seconds, nothing may start while the dialog is still
		// unanswered.
		assertNull("the start goes on only after the answer", Shadows.shadowOf(loading).getNextStartedActivity());

		// Answering with the left button must let the start go on to MainActivity.
		dialog.findViewById(R.id.btnLeft).performClick();
		final Intent[] next = new Intent[1];
		assertTrue(TestSupport.waitFor(() -> (next[0] = Shadows.shadowOf(loading).getNextStartedActivity()) != null));
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
	}
}
