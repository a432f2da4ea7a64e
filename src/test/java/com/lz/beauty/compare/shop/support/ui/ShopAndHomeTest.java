package com.lz.beauty.compare.shop.support.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.TestSupport;
import com.lz.beauty.compare.shop.support.ui.activity.ChooseAreaActivity;
import com.lz.beauty.compare.shop.support.ui.activity.MainActivity;
import com.lz.beauty.compare.shop.support.ui.activity.found.FoundActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.GroupDetailActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.OrderActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.OrderCarActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.OrderDetailActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.SaleDetailActivity;
import com.lz.beauty.compare.shop.support.ui.activity.queue.MyQueueActivity;
import com.lz.beauty.compare.shop.support.ui.activity.queue.QueueActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.widget.scan.ActivityIntegrator;
import com.lz.beauty.compare.shop.zxing.support.CaptureActivity;

import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Jobs 2-5 and the queue (18) from the home screen: switching shop, the home page's components, a product with specs,
 * and a scanned shop code that leads to taking a queue number.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopAndHomeTest {

	/**
	 * TestSupport.start(false) runs before every test, so each test begins from the state it sets
	 * up.
	 */
	@Before
	public void setUp() throws Exception {
		TestSupport.start(false);
	}

	@Test
	public void switchingShopRetitlesHomeAndReloadsItForTheNewShop() throws Exception {
		MainActivity main = TestSupport.startMain();
		// the title, in the title bar, is what a finger taps to switch shop
		assertEquals("[]", TestSupport.withoutRoom(main).toString());
		TestSupport.tap(main, "人民广场店");
		// The shop picker is started for a result, so the chosen shop comes back through
		// receiveResult below, not through a new start.
		ShadowActivity.IntentForResult started = TestSupport.startedForResult(main);
		assertEquals(ChooseAreaActivity.class.getName(), started.intent.getComponent().getClassName());

		ChooseAreaActivity area = Robolectric.buildActivity(ChooseAreaActivity.class, started.intent).setup().get();
		assertTrue(TestSupport.shows(area, "徐家汇店"));
		TestSupport.clickRow((ListView) area.findViewById(R.id.lvLocation), "徐家汇店");
		// The picker's result code and intent are read only after the row click has finished it.
		assertTrue(TestSupport.waitFor(area::isFinishing));

		// Robolectric does not pass one activity's result to another by itself, so the picker's
		// result is handed to main by hand.
		Shadows.shadowOf(main).receiveResult(started.intent, Shadows.shadowOf(area).getResultCode(),
				Shadows.shadowOf(area).getResultIntent());
		assertEquals("徐家汇店", ((TextView) main.findViewById(R.id.title)).getText().toString());
		// The home reload is recognised by the new shop's id, 102, in the request.
		assertTrue(TestSupport.waitFor(() -> TestSupport.requested("api.shop.example/merchants/api/front/1.9/ shop_id=102")));
		// this shop's home offers three icons: the fourth slot keeps nothing of the last shop's 红包, and opens nothing
		assertTrue(TestSupport.waitFor(() -> !TestSupport.screenText(main).contains("红包")));
		GridView grid = (GridView) main.findViewById(R.id.gvHome);
		TestSupport.inList(grid, R.id.llMenuFour).performClick();
		// Nothing was queued to start, so the empty fourth slot opened no page.
		assertNull(Shadows.shadowOf(main).getNextStartedActivity());
		// this shop's home answers main_business 1: + on a row puts the dish in the takeout cart, not the in-shop one
		assertTrue(TestSupport.waitFor(() -> TestSupport.requested("takeaways/products ", "shop_id=102")));
		// The rows must be laid out before one of them can be found and its + tapped.
		TestSupport.settle();
		TestSupport.shownRow(grid, "招牌红烧肉").findViewById(R.id.ivAddToCar).performClick();
		assertEquals("1001", PrefController.getShoppingCar().get(0).product_id);
		// The dish went only to the takeout cart. The in-shop cart stays empty.
		assertTrue(PrefController.getOrderCar().isEmpty());
		// started again at 徐家汇店, whose global config is a takeout one too, the cart's tab is the takeout cart
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(TestSupport.shows(again, "外卖车"));
		// Tab 1 shows no page of its own. It starts the cart activity, which is read from the
		// started-activity queue.
		again.setCurrentTab(1);
		Intent car = Shadows.shadowOf(again).getNextStartedActivity();
		assertEquals(OrderCarActivity.class.getName(), car.getComponent().getClassName());
		assertTrue(car.getBooleanExtra("isWaimai", false));
	}

	@Test
	public void homeShowsTheShopsComponentsAndEachLeadsToItsPage() throws Exception {
		MainActivity main = TestSupport.startMain();
		assertTrue(TestSupport.shows(main, "限时特价烤鸭"));
		String screen = TestSupport.screenText(main);
		for (String text : new String[] { "点菜", "预约", "排队", "红包", "招牌红烧肉三人团" }) {
			// The text is the assertion message, so a failure names the missing component.
			assertTrue(text, screen.contains(text));
		}

		// 点菜 stays on the screen as the grid lays out again and opens the in-shop menu, the forum banner the forum
		GridView grid = (GridView) main.findViewById(R.id.gvHome);
		// A fresh layout pass runs on the looper, so settle before checking that 点菜 is still
		// shown.
		grid.requestLayout();
		TestSupport.settle();
		assertTrue(main.findViewById(R.id.llMenuOne).isShown());
		TestSupport.tap(main, "点菜");
		Intent menu = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(OrderActivity.class.getName(), menu.getComponent().getClassName());
		assertFalse(menu.getBooleanExtra("isWaimai", false));
		// Banner 3 is the forum banner.
		TestSupport.banner(main, 3).performClick();
		Activity forum = TestSupport.next(main);
		assertTrue(forum instanceof FoundActivity);
		assertTrue(TestSupport.shows(forum, "门店活动"));
		forum.finish();

		// a group-buying product opens its group page, a flash sale its sale page
		TestSupport.clickRow(grid, "招牌红烧肉三人团");
		// getNextStartedActivity takes the intent off Robolectric's queue, so each click is
		// checked against only its own start.
		assertEquals(GroupDetailActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		TestSupport.clickRow(grid, "限时特价烤鸭");
		assertEquals(SaleDetailActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// the category filter, which shows once the products are scrolled to, lists the shop's categories and
		// reloads the products of the one chosen
		// (scrolled past the header, as a finger does; the filter bar and its drop-down lie over the products, and
		// all that the home taps has room on the window)
		assertFalse(main.findViewById(R.id.llFilter).isShown());
		// This scrolls one pixel past the first row's bottom. With a bottom of 600 that is 601,
		// which takes the header just off the top.
		grid.scrollListBy(grid.getChildAt(0).getBottom() + 1);
		assertTrue(TestSupport.waitFor(() -> main.findViewById(R.id.llFilter).isShown()));
		assertEquals("[]", TestSupport.withoutRoom(main).toString());
		TestSupport.tap(main, "全部");
		ListView categories = (ListView) main.findViewById(R.id.lvFilteritems);
		assertTrue(categories.isShown());
		TestSupport.settle();
		assertEquals("[]", TestSupport.withoutRoom(main).toString());
		TestSupport.clickRow(categories, "热菜");
		// Choosing a category loads its products from page 1.
		assertTrue(TestSupport.waitFor(() -> TestSupport.requested("meals/products ", "category_id=11", "page=1")));
		// The drop-down closes once a category is chosen.
		assertFalse(categories.isShown());

		// 热菜 lists fewer than five products: scrolled back to the top, the header's icons have gone with the header,
		// none lies under the filter bar
		assertTrue(TestSupport.waitFor(() -> !TestSupport.screenText(main).contains("清炒时蔬")));
		TestSupport.settle();
		// Three scrolls of half the grid's height, 1.5 heights in all, bring the short 热菜 list
		// back to its top.
		for (int i = 0; i < 3; i++) {
			grid.scrollListBy(-grid.getHeight() / 2);
		}
		TestSupport.settle();
		Rect bar = new Rect();
		assertTrue(main.findViewById(R.id.llFilter).getGlobalVisibleRect(bar));
		for (int id : new int[] { R.id.llMenuOne, R.id.llMenuTwo, R.id.llMenuThree, R.id.llMenuFour }) {
			View icon = TestSupport.inList(grid, id);
			Rect under = new Rect();
			// An icon fails only if it is shown, visible and overlaps the bar. One that has gone
			// with the header passes.
			assertFalse(icon.isShown() && icon.getGlobalVisibleRect(under) && Rect.intersects(under, bar));
		}

		// a finger's tap on a dish's picture, slipping down as far as the touch slop, opens the dish; a pull that starts
		// there refreshes the home and opens none
		View picture = TestSupport.shownRow(grid, "招牌红烧肉").findViewById(R.id.rivOrder);
		// A slide of exactly the touch slop still counts as a tap.
		TestSupport.finger(main, picture, ViewConfiguration.get(main).getScaledTouchSlop());
		assertTrue(TestSupport.next(main) instanceof OrderDetailActivity);
		TestSupport.startBackend();
		// A slide of 400 px, far past the slop, is a pull, not a tap.
		TestSupport.finger(main, picture, 400);
		assertTrue(TestSupport.waitFor(() -> TestSupport.requested("meals/products ", "page=1")));
		TestSupport.settle();
		// The pull refreshed the home and queued no start.
		assertNull(Shadows.shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void aProductWithSpecsGoesToTheCartAsTheChosenSku() throws Exception {
		// The controller is kept so the helper can drive main's lifecycle when it comes back from
		// the dish's page.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		assertTrue(TestSupport.shows(main, "宫保鸡丁"));
		assertFalse("none is sold out", TestSupport.screenText(main).contains("已售罄"));
		GridView grid = (GridView) main.findViewById(R.id.gvHome);
		// a sold-out dish's row, reused for a dish with specs, shows no 已售罄
		View reused = TestSupport.soldOutRowReusedFor(grid, "酸菜鱼", R.id.tvAmount, "宫保鸡丁");
		assertEquals(View.GONE, reused.findViewById(R.id.tvSoldOut).getVisibility());
		// + on a dish's row, then on its page: back on home, the row's + adds to the sum
		grid.setSelection(2);
		TestSupport.settle();
		TestSupport.addOnRowThenOnItsPage(controller, grid, "招牌红烧肉");
		TestSupport.shownRow(grid, "招牌红烧肉").findViewById(R.id.ivAddToCar).performClick();
		// Three is the row's +, the page's + and this last one.
		assertEquals(3, PrefController.getOrderCar().get(0).chooseNum);

		// on home, 选规格 adds the chosen SKU to the dish already in the cart
		TestSupport.inRow(grid, "宫保鸡丁", R.id.llChooseSpecs).performClick();
		Dialog home = TestSupport.shownDialog();
		TestSupport.settle();
		assertEquals("[]", TestSupport.withoutRoom(home.getWindow().getDecorView()).toString());
		TestSupport.tap(home.getWindow().getDecorView(), "微辣");
		// Choosing 微辣 queries the SKU for its option before confirming.
		assertTrue(TestSupport.waitFor(() -> TestSupport.requested("products/skus/query", "option_ids=51")));
		TestSupport.settle();
		home.findViewById(R.id.rlConfirm).performClick();
		assertEquals(2, PrefController.getOrderCar().size());
		// The dish's first row keeps its place. The chosen SKU is appended as a row of its own.
		assertEquals("100101", PrefController.getOrderCar().get(0).product_sku_id);
		assertEquals("100502", PrefController.getOrderCar().get(1).product_sku_id);

		TestSupport.clickRow(grid, "宫保鸡丁");
		Activity detail = TestSupport.next(main);
		assertTrue(detail instanceof OrderDetailActivity);
		assertTrue(TestSupport.waitFor(() -> TestSupport.requested("meals/products/details shop_id=101&product_id=1005")));
		// scrolled past its first row, the sale bar lies over the list, which keeps its room
		TestSupport.settle();
		ListView page = (ListView) detail.findViewById(R.id.lvOrderList);
		// This is the list height before the sale bar shows. It must not shrink once the bar lies
		// over the list.
		int tall = page.getHeight();
		// Scroll at most five half-heights, stopping once row 0 is off the top.
		for (int i = 0; i < 5 && page.getFirstVisiblePosition() < 1; i++) {
			page.scrollListBy(page.getHeight() / 2);
		}
		assertTrue(TestSupport.waitFor(() -> detail.findViewById(R.id.llSaleSel).isShown()));
		TestSupport.settle();
		assertEquals(tall, page.getHeight());
		assertEquals("[]", TestSupport.withoutRoom(detail).toString());
		assertFalse(TestSupport.screenText(detail).contains("已售罄"));

		TestSupport.tap(detail, "加入购物车");
		Dialog specs = TestSupport.shownDialog();
		TestSupport.settle();
		assertEquals("[]", TestSupport.withoutRoom(specs.getWindow().getDecorView()).toString());
		specs.findViewById(R.id.btnAddOrderCar).performClick();
		// Adding without a spec only toasts, and the dialog stays open for the choices below.
		assertTrue("a spec must be chosen first", TestSupport.toasted("请选择辣度"));

		// off the network, one option and then the other: only the one chosen last shows chosen
		TestSupport.online(false);
		TestSupport.chooseSpecOption(specs, 0);
		TestSupport.chooseSpecOption(specs, 1);
		TestSupport.settle();
		// This is the option grid of the first spec group. Its children 0 and 1 are the two
		// options tapped.
		GridView options = (GridView) ((ViewGroup) specs.findViewById(R.id.llChoose)).getChildAt(0).findViewById(R.id.gvChoose);
		assertNotEquals(((TextView) options.getChildAt(0).findViewById(R.id.tvSpecsName)).getCurrentTextColor(),
				((TextView) options.getChildAt(1).findViewById(R.id.tvSpecsName)).getCurrentTextColor());
		TestSupport.online(true);
		TestSupport.chooseSpecOption(specs, 0);
		TestSupport.chooseSpecOption(specs, 1);
		// Back online, the same two taps query the SKU of the option chosen last.
		assertTrue(TestSupport.waitFor(() -> TestSupport.requested("products/skus/query")
				&& TestSupport.requested("option_ids=52")));
		// Adding waits until the SKU's price, 34.0, is shown.
		assertTrue(TestSupport.waitFor(() -> ((TextView) specs.findViewById(R.id.tvAmount)).getText().toString().equals("34.0")));
		specs.findViewById(R.id.btnAddOrderCar).performClick();

		assertEquals(3, PrefController.getOrderCar().size());
		// The third row is the SKU from this query, appended last.
		assertEquals("100503", PrefController.getOrderCar().get(2).product_sku_id);

		// on the sale bar, 选规格 takes the place of - and +: a finger on it opens the dialog, and one on - or + adds
		// no row of the default SKU
		assertFalse(specs.isShowing());
		// A slide of 0 is a plain tap.
		TestSupport.finger(detail, detail.findViewById(R.id.tvChooseSpecsSale), 0);
		TestSupport.shownDialog().dismiss();
		TestSupport.finger(detail, detail.findViewById(R.id.ivRemoveToCarSale), 0);
		TestSupport.finger(detail, detail.findViewById(R.id.ivAddToCarSale), 0);
		TestSupport.settle();
		// The cart keeps the same three rows in the same order: the taps on - and + changed
		// nothing.
		assertEquals("[100101, 100502, 100503]", PrefController.getOrderCar().stream()
				.map(order -> order.product_sku_id).collect(Collectors.toList()).toString());
	}

	@Test
	public void aScannedShopCodeOnHomeLeadsToTakingAQueueNumber() throws Exception {
		TestSupport.login("42");
		MainActivity main = TestSupport.startMain();
		// Banner 2 exists only once the home has loaded.
		assertTrue(TestSupport.waitFor(() -> TestSupport.banner(main, 2) != null));
		TestSupport.banner(main, 2).performClick();
		ShadowActivity.IntentForResult scan = TestSupport.startedForResult(main);
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
		// The request code matches ActivityIntegrator's, so main handles the answer as a scan.
		assertEquals(ActivityIntegrator.REQUEST_CODE, scan.requestCode);

		Shadows.shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK,
				new Intent().putExtra("result", "http://api.shop.example/merchants/api/front/1.9/shops/tables?shop_id=101"));
		Activity queue = TestSupport.next(main);
		assertTrue(queue instanceof QueueActivity);
		assertTrue(TestSupport.shows(queue, "大桌(3-6人)"));

		TestSupport.tap(queue, "取号");
		// The party size is still empty at this first tap.
		assertTrue("the party size is required", TestSupport.toasted("请填写1位以上就餐人数！"));
		((EditText) queue.findViewById(R.id.etEatNum)).setText("4");
		queue.findViewById(R.id.btnGetNumber).performClick();
		assertTrue(TestSupport.waitFor(() -> TestSupport.requested("shops/queue-positions ")
				&& TestSupport.requested("people_count=4")));
		// The dialog's right button leads to the user's own queue.
		TestSupport.shownDialog().findViewById(R.id.btnRight).performClick();
		Activity mine = TestSupport.next(queue);
		assertTrue(mine instanceof MyQueueActivity);
		assertTrue(TestSupport.shows(mine, "B018"));
	}
}
