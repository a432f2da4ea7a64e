package com.lz.beauty.compare.shop.support;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.model.LoginUserModel;
import com.lz.beauty.compare.shop.support.model.ShopLocationModel;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.ui.activity.MainActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.Utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopstub.StartApp;
import shopstub.StubBackend;

/**
 * What the tests share: the stand-in backend, waiting for the app's answers, a chosen shop and a signed-in customer.
 */
public class TestSupport {

	/**
	 * The number of requests the backend had logged when startBackend last ran. requested() skips
	 * these, so requests from before that call never match.
	 */
	private static int seen;

	/** Starts the stand-in backend; requested() looks at the requests that came after this call. */
	public static void startBackend() throws Exception {
		StubBackend.start();
		// This is read after start, so requests the backend logged before this call are never
		// counted.
		seen = StubBackend.requests().size();
	}

	/** The start for a job's test: the backend, the device at the People's Square shop, with or without a customer. */
	public static void start(boolean signedIn) throws Exception {
		startBackend();
		chooseShop("101", "人民广场店");
		StartApp.setPosition(31.2304, 121.4737);
		if (signedIn) {
			login("42");
		}
	}

	/** Whether the backend got a request whose line (METHOD scheme://host/path parameters) holds all these texts. */
	public static boolean requested(String... parts) {
		List<String> lines = StubBackend.requests();
		// Math.min keeps subList from throwing if the log has fewer lines than seen. In that case
		// no line is searched.
		for (String line : lines.subList(Math.min(seen, lines.size()), lines.size())) {
			boolean all = true;
			for (String part : parts) {
				// Every part must occur in the same line. With no parts, any line after seen
				// matches.
				all &= line.contains(part);
			}
			if (all) {
				return true;
			}
		}
		return false;
	}

	/** The home screen as the start leaves it: MainActivity with the chosen shop. */
	public static MainActivity startMain() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The trailing space ends the path (the line is "METHOD url parameters"), so longer paths
		// that begin with meals/products don't count.
		waitFor(() -> requested("meals/products "));
		return main;
	}

	/** Waits for the activity that this one starts next and starts it, as Android would, and lets it load. */
	public static Activity next(final Activity from) throws Exception {
		// Peek first, so a timeout leaves the started list as it was for the assertion message.
		if (!waitFor(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null)) {
			throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
		}
		// The extras go through a Parcel, so the new activity can't change objects the caller
		// still holds.
		Intent intent = copied(Shadows.shadowOf(from).getNextStartedActivity());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		// Lets the new screen's posted work and first answers run for 100 ms of looper time.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return activity;
	}

	/** The intent as the started activity gets it on a device: its extras are copies, not the caller's objects. */
	private static Intent copied(Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		// Rewinds the parcel, or createFromParcel would read from where writing ended.
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	/**
	 * Waits for the activity this one starts next for a result, and takes it off its list of started activities too.
	 * (Robolectric lists every start there, a plain startActivity with request code -1: those are not waited for.)
	 */
	public static ShadowActivity.IntentForResult startedForResult(final Activity from) throws Exception {
		if (!waitFor(() -> Shadows.shadowOf(from).peekNextStartedActivityForResult() != null
				&& Shadows.shadowOf(from).peekNextStartedActivityForResult().requestCode >= 0)) {
			throw new AssertionError(from.getClass().getSimpleName() + " started nothing for a result");
		}
		ShadowActivity.IntentForResult started = Shadows.shadowOf(from).getNextStartedActivityForResult();
		// Robolectric also lists this start among plain started activities. It is dropped there,
		// so a later next() doesn't open it a second time.
		Shadows.shadowOf(from).getNextStartedActivity();
		return started;
	}

	/** Opens the screen of this type that this one starts for a result, taps its list's row showing the text and hands the result back. */
	public static void chooseRow(Activity from, Class<? extends Activity> type, int listId, String text) throws Exception {
		ShadowActivity.IntentForResult started = startedForResult(from);
		Activity chooser = Robolectric.buildActivity(type, started.intent).setup().get();
		if (!shows(chooser, text)) {
			throw new AssertionError(type.getSimpleName() + " shows no " + text);
		}
		clickRow((AdapterView<?>) chooser.findViewById(listId), text);
		// The chooser's result is delivered against the request's own intent, so the caller's
		// onActivityResult gets its request code.
		Shadows.shadowOf(from).receiveResult(started.intent, Activity.RESULT_OK, Shadows.shadowOf(chooser).getResultIntent());
	}

	/**
	 * Opens the screen with no customer, so it starts the login for a result, then signs customer 42 in and comes back
	 * as on a device (the result, then onResume).
	 */
	public static <T extends Activity> ActivityController<T> openedSigningIn(Class<T> type) throws Exception {
		// With no customer, the screen starts the login for a result during setup.
		PrefController.clearAccout();
		ActivityController<T> screen = Robolectric.buildActivity(type).setup();
		ShadowActivity.IntentForResult started = startedForResult(screen.get());
		login("42");
		// Pause, then the result, then resume: the order a device uses when coming back from the
		// login.
		screen.pause();
		Shadows.shadowOf(screen.get()).receiveResult(started.intent, Activity.RESULT_OK, null);
		screen.resume();
		return screen;
	}

	/** Waits for a dialog to show and returns it. */
	public static Dialog shownDialog() throws Exception {
		if (!waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing())) {
			throw new AssertionError("no dialog shows");
		}
		return ShadowDialog.getLatestDialog();
	}

	/** On a dish's page without specs, opens 加入购物车's dialog and adds two of the product. */
	public static void addTwoInDialog(Activity dish, String productId) throws Exception {
		tap(dish, "加入购物车");
		Dialog specs = shownDialog();
		// Waits for this product's SKU request, then settles so its answer is bound before + is
		// tapped.
		if (!waitFor(() -> requested("products/skus/query", "product_id=" + productId))) {
			throw new AssertionError("the dialog asks for no SKU");
		}
		settle();
		// One tap on + makes the two, so the dialog starts at one.
		specs.findViewById(R.id.tvPlus).performClick();
		specs.findViewById(R.id.btnAddOrderCar).performClick();
	}

	/**
	 * In a product's spec dialog, waits for its one spec's options, each wholly on the dialog's window (not 0 px, not
	 * outside the grid), and taps the option at this position as it shows there.
	 */
	public static void chooseSpecOption(Dialog specs, int position) throws Exception {
		final LinearLayout choose = (LinearLayout) specs.findViewById(R.id.llChoose);
		// Exactly one spec row. A product with two or more specs fails here.
		if (!waitFor(() -> choose.getChildCount() == 1)) {
			throw new AssertionError("the dialog lists no spec");
		}
		GridView options = (GridView) choose.getChildAt(0).findViewById(R.id.gvChoose);
		// Every option the adapter holds must also be laid out. A missing child counts as having
		// no room.
		for (int i = 0; i < options.getAdapter().getCount(); i++) {
			View shown = options.getChildAt(i);
			Rect room = new Rect();
			// A visible rect smaller than the view means the option is partly clipped.
			if (shown == null || !shown.getGlobalVisibleRect(room) || room.width() < shown.getWidth()
					|| room.height() < shown.getHeight()) {
				throw new AssertionError("option " + i + " of the spec has no room on the dialog");
			}
		}
		// position indexes the laid-out children, the same ones checked above.
		options.getChildAt(position).findViewById(R.id.tvSpecsName).performClick();
	}

	/** Waits until the activity shows this text (its lists' rows included). */
	public static boolean shows(final Activity activity, final String text) throws Exception {
		return waitFor(() -> screenText(activity).contains(text));
	}

	/** Waits until the latest toast says this. */
	public static boolean toasted(final String text) throws Exception {
		return waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Clicks the row of a list that shows this text (the row's own listener where it has one). */
	public static void clickRow(AdapterView<?> list, String text) {
		int i = rowShowing(list, text);
		// This is a freshly bound row (no convertView), so rows that aren't laid out can be
		// clicked too.
		View row = list.getAdapter().getView(i, null, list);
		if (row.hasOnClickListeners()) {
			row.performClick();
		} else {
			// Without a row listener, the tap goes to the list's item click, with the adapter's id
			// as a real row tap would use.
			list.performItemClick(row, i, list.getAdapter().getItemId(i));
		}
	}

	/** The view with this id in the row of a list that shows this text. */
	public static View inRow(AdapterView<?> list, String text, int id) {
		// This is also a fresh row, bound apart from any row on the screen.
		return list.getAdapter().getView(rowShowing(list, text), null, list).findViewById(id);
	}

	/** The row of a list that shows this text among those laid out on the screen, as the list last bound it. */
	public static View shownRow(AdapterView<?> list, String text) {
		// Only laid-out children are searched, unlike rowShowing, which binds every adapter row.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (showing(list.getChildAt(i), text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row on the screen shows " + text);
	}

	/** + on a dish's row on the screen, then + on the dish's page, and back to the list as that page closes. */
	public static void addOnRowThenOnItsPage(ActivityController<?> controller, AdapterView<?> list, String dish) throws Exception {
		// The + on the screen row first, then the row itself opens the dish's page.
		shownRow(list, dish).findViewById(R.id.ivAddToCar).performClick();
		clickRow(list, dish);
		Activity page = next(controller.get());
		page.findViewById(R.id.ivAddToCar).performClick();
		// Finishing the page and pausing then resuming the list's screen is what a device does on
		// returning, so the list's onResume runs.
		page.finish();
		controller.pause().resume();
		settle();
	}

	/** The row of the dish soldOut, bound once that dish is sold out, then handed back to the list's adapter for the row showing next. */
	public static View soldOutRowReusedFor(AdapterView<?> list, String soldOut, int taggedId, String next) {
		int at = rowShowing(list, soldOut);
		View row = list.getAdapter().getView(at, null, list);
		OrderListModel.Order dish = (OrderListModel.Order) row.findViewById(taggedId).getTag();
		// The dish is marked sold out only while this row binds, then restored, so later bindings
		// see it as before.
		dish.sold_out = "true";
		// Passing row as convertView rebinds the same view, as a scrolling list reuses rows.
		list.getAdapter().getView(at, row, list);
		dish.sold_out = "false";
		if (row.findViewById(R.id.tvSoldOut).getVisibility() != View.VISIBLE) {
			throw new AssertionError(soldOut + " shows no 已售罄");
		}
		// The sold-out row is handed back for the next dish. The caller checks what it keeps from
		// the sold-out binding.
		return list.getAdapter().getView(rowShowing(list, next), row, list);
	}

	/**
	 * Index of the first adapter row whose texts contain the text, or the test fails.
	 */
	private static int rowShowing(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (showing(list.getAdapter().getView(i, null, list), text)) {
				return i;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	private static boolean showing(View row, String text) {
		StringBuilder out = new StringBuilder();
		collect(row, out);
		// This is a substring match: "10" also finds a row showing "101".
		return out.indexOf(text) >= 0;
	}

	/** The count and total that a cart's bar shows, as "count / total" (the bar's tvAmount follows the rows, which have their own). */
	public static String cartBar(Activity car) {
		TextView count = (TextView) car.findViewById(R.id.tvCarNum);
		ViewGroup bar = (ViewGroup) count.getParent();
		// The total is taken as the view right after tvCarNum in the same parent.
		return count.getText() + " / " + ((TextView) bar.getChildAt(bar.indexOfChild(count) + 1)).getText();
	}

	/** Taps what shows this text or hint under the root (an activity's window or a dialog's), as a finger would. */
	public static void tap(View root, String text) {
		View target = tappable(root, text);
		if (target == null) {
			throw new AssertionError("nothing to tap shows " + text);
		}
		target.performClick();
	}

	public static void tap(Activity activity, String text) {
		tap(activity.getWindow().getDecorView(), text);
	}

	/** A finger on the activity's window: down on the view's centre, moved this many px down in steps, and up there (0: a tap). */
	public static void finger(Activity activity, View at, int down) {
		int[] xy = new int[2];
		at.getLocationInWindow(xy);
		float x = xy[0] + at.getWidth() / 2f;
		float y = xy[1] + at.getHeight() / 2f;
		View window = activity.getWindow().getDecorView();
		long start = SystemClock.uptimeMillis();
		// Six events: step 0 is down, steps 1-4 move, step 5 is up. With down = 200 the y offsets
		// are 0, 50, 100, 150, 200, 200.
		for (int step = 0; step <= 5; step++) {
			int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent event = MotionEvent.obtain(start, SystemClock.uptimeMillis(), action, x, y + down * Math.min(step, 4) / 4f, 0);
			window.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	/** The clickable view that a tap on the text lands on: the view showing it or the nearest clickable one around it. */
	private static View tappable(View view, String text) {
		// Views that aren't VISIBLE, and all they hold, are never tapped.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// The text or hint must equal the text whole, unlike shows(), which matches part of a
		// text.
		if (view instanceof TextView && (text.equals(((TextView) view).getText().toString())
				|| text.equals(String.valueOf(((TextView) view).getHint())))) {
			// Walks up from the text to the first view with a click listener. If none has one, the
			// search goes on in the rest of the tree.
			for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
				if (v.hasOnClickListeners()) {
					return v;
				}
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = tappable(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * The shown views under the root (an activity's window or a dialog's) that the code taps (a click or item click
	 * listener) but that have no room on the window: 0 px, or outside it. What a scroll view or a list holds needs only
	 * a size, as scrolling brings it in. rlToKf, the empty view whose taps the code does nothing with, is passed by.
	 */
	public static List<String> withoutRoom(View root) {
		List<String> out = new ArrayList<String>();
		withoutRoom(root, false, out);
		return out;
	}

	public static List<String> withoutRoom(Activity activity) {
		return withoutRoom(activity.getWindow().getDecorView());
	}

	private static void withoutRoom(View view, boolean scrolled, List<String> out) {
		// rlToKf is skipped together with everything inside it.
		if (view.getVisibility() != View.VISIBLE || view.getId() == R.id.rlToKf) {
			return;
		}
		// Inside a scroll view or list, only a nonzero size is needed. Elsewhere, some part must
		// be visible on the window.
		boolean room = scrolled ? view.getWidth() > 0 && view.getHeight() > 0 : view.getGlobalVisibleRect(new Rect());
		if (!room && (view.hasOnClickListeners()
				|| view instanceof AdapterView && ((AdapterView<?>) view).getOnItemClickListener() != null)) {
			// Reported by resource entry name when the view has an id, otherwise by toString.
			out.add(view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : view.toString());
		}
		if (view instanceof ViewGroup) {
			// Children count as scrolled only if their scrolling container itself has room.
			boolean scrolls = scrolled || room && (view instanceof ScrollView || view instanceof HorizontalScrollView
					|| view instanceof AdapterView);
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				withoutRoom(((ViewGroup) view).getChildAt(i), scrolls, out);
			}
		}
	}

	/** The view with this id among a list's rows, its headers and footers included. */
	public static View inList(AdapterView<?> list, int id) {
		// These are fresh rows from the adapter, so rows not laid out are searched too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View view = list.getAdapter().getView(i, null, list).findViewById(id);
			if (view != null) {
				return view;
			}
		}
		return null;
	}

	/** The home page's banner at this index (the page the shop's top_banner region puts there). */
	public static View banner(MainActivity main, int index) {
		ViewPager pager = (ViewPager) inList((GridView) main.findViewById(R.id.gvHome), R.id.bannerPager);
		// Null when there is no pager, it has no adapter yet, or index is past its page count.
		if (pager == null || pager.getAdapter() == null || pager.getAdapter().getCount() <= index) {
			return null;
		}
		return (View) pager.getAdapter().instantiateItem(pager, index);
	}

	/** Opens the profile tab and taps its item with this name; returns the screen that opens. */
	public static Activity openProfileItem(final MainActivity main, String name) throws Exception {
		// Tab 3 is the profile tab.
		main.setCurrentTab(3);
		final ListView items = (ListView) main.findViewById(R.id.lvProfile);
		// More than ten rows is taken to mean the profile list has loaded.
		if (!waitFor(() -> items.getAdapter().getCount() > 10)) {
			throw new AssertionError("the profile tab lists no items");
		}
		clickRow(items, name);
		return next(main);
	}

	/**
	 * The network that was active when online(false) last ran. online(true) puts it back.
	 */
	private static NetworkInfo network;

	/** Takes the device off the network, or puts it back: off it, each request fails at once (当前无网络！). */
	public static void online(boolean on) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (!on) {
			network = manager.getActiveNetworkInfo();
		}
		Shadows.shadowOf(manager).setActiveNetworkInfo(on ? network : null);
	}

	/**
	 * Opens the screen off the network, so its requests fail at once, taps these views before any answer, and comes
	 * back on the network. Whether the screen started nothing (and didn't crash).
	 */
	public static boolean tapsBeforeItsAnswerStartNothing(Class<? extends Activity> type, Intent intent, int... ids) {
		// Off the network, the screen's requests fail at once, so no answer can arrive before the
		// taps.
		online(false);
		Activity screen = Robolectric.buildActivity(type, intent).setup().get();
		for (int id : ids) {
			screen.findViewById(id).performClick();
		}
		online(true);
		// Only the next started activity is checked.
		return Shadows.shadowOf(screen).getNextStartedActivity() == null;
	}

	/**
	 * A list screen whose next page fails: it asks for its first page on the network (started up to onResume there),
	 * the page comes once the device is off it, so the next page's request fails; back on the network the list is
	 * scrolled to its end. Whether the backend then gets the request holding these texts.
	 */
	public static boolean failedPageAskedAgain(Class<? extends Activity> type, Intent intent, int listId, String... request)
			throws Exception {
		startBackend();
		// Create, start and resume run while online, so the first page is requested on the
		// network. visible() follows only once the device is off it.
		ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).create().start().resume();
		online(false);
		screen.visible();
		final ListView list = (ListView) screen.get().findViewById(listId);
		// More rows than headers and footers means at least one row of the first page.
		if (!waitFor(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount())) {
			throw new AssertionError(type.getSimpleName() + " shows no first page");
		}
		settle();
		online(true);
		// Selecting the last row makes the list ask for its next page.
		list.setSelection(list.getCount() - 1);
		return waitFor(() -> requested(request));
	}

	/** Runs the main looper (and its clock) until the condition holds, for at most ten seconds. */
	public static boolean waitFor(Callable<Boolean> condition) throws Exception {
		// The bound is wall-clock time. Each round runs 50 ms of looper time, then sleeps 20 ms so
		// answers from other threads can arrive.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.call()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	/** Lets the app's answers and callbacks arrive for a second. */
	public static void settle() throws Exception {
		// 20 rounds: 1000 ms of looper time and about 400 ms of real time.
		for (int i = 0; i < 20; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	/** The shop the customer has chosen, as LoadingActivity stores it, on a device with no customer and empty carts. */
	public static void chooseShop(String shopId, String name) {
		// Clears the customer and carts, so each test starts with no one signed in.
		PrefController.clearAccout();
		PrefController.clearOrderCar();
		ShopLocationModel model = new Gson().fromJson(
				"{\"addObj\":[{\"shop_id\":\"" + shopId + "\",\"name\":\"" + name + "\"}]}", ShopLocationModel.class);
		// The one shop listed becomes the default shop.
		model.setDefShop(model.getAddObj().get(0));
		PrefController.storageShopLocation(model);
		// the shop's global config, as the start caches it
		try {
			// The path is relative to the working directory. A read failure stops the test as an
			// unchecked exception.
			Utils.globalDBManager.add(new String(Files.readAllBytes(Paths.get("stubs/data/global-configs.json")), "UTF-8"), shopId);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The texts an activity shows, including every row of its lists (laid out or not). */
	public static String screenText(Activity activity) {
		StringBuilder out = new StringBuilder();
		collect(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			// The newline after each text keeps neighbouring texts from joining into a false
			// match.
			out.append(((TextView) view).getText()).append('\n');
		}
		// An adapter view's rows are bound fresh from its adapter, so rows off the screen are
		// read. Its laid-out children are not walked as well.
		if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
			Adapter adapter = ((AdapterView<?>) view).getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				collect(adapter.getView(i, null, (ViewGroup) view), out);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/**
	 * The nickname, gender and age are fixed, so tests can look for 王先生 and 26-35岁 on the screen.
	 */
	public static void login(String customerId) {
		LoginUserModel user = new LoginUserModel();
		user.setCustomer_id(customerId);
		user.setNickname("王先生");
		user.setGender("男");
		user.setAge("26-35岁");
		PrefController.storageAccount(user);
	}
}
