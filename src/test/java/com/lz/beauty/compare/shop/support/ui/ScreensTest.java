/*
 * Robolectric tests that open the app's screens with intents shaped like those their callers send,
 * then check what each screen shows, which backend requests it makes and what it stores. Before
 * every test, setUp starts the backend through TestSupport and picks shop 101, which is the
 * shop_id the request assertions expect. The open helper points any intent at the requested
 * activity and runs its whole lifecycle. The shared state lives in PrefController preferences
 * (search history, cart) and the channel database, and tests write that state directly before
 * acting on a screen.
 */
package com.lz.beauty.compare.shop.support.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.lz.beauty.compare.shop.support.TestSupport;
import com.lz.beauty.compare.shop.support.model.found.ChannelItemModel;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.ui.activity.PicturePreviewActivity;
import com.lz.beauty.compare.shop.support.ui.activity.found.FoundChannelActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.ConfirmOrderActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.GroupDetailActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.OrderActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.OrderCarActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.SaleCommentsActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.SearchActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.TakeOutOrderDetailActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.widget.gridview.bean.ChannelManage;
import com.lz.beauty.compare.shop.support.utils.widget.scan.ActivityIntegrator;
import com.lz.beauty.compare.shop.zxing.support.CaptureActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;


/**
 * Job screens that other screens open, each opened as its caller opens it, with the stand-in backend answering.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Before
	public void setUp() throws Exception {
		// Runs before each test so that every screen's requests get answers; requests are then
		// checked for shop_id=101.
		TestSupport.startBackend();
		TestSupport.chooseShop("101", "人民广场店");
	}

	/**
	 * setClass replaces any component already set, so callers pass a bare Intent with only extras;
	 * setup() runs create through resume, so views can be looked up as soon as this returns.
	 */
	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent.setClass(BeautyApplication.getBeautyContext(), type)).setup().get();
	}

	@Test
	public void searchListsWhatTheBackendFindsForTheTypedWordOrScannedCode() throws Exception {
		// Seeds one stored keyword so the history list has a row when the screen opens, and so the
		// later set assertions show that new keywords are added to it, not put in its place.
		PrefController.sharedPref("history").edit().putStringSet("history", new HashSet<String>(Arrays.asList("酸菜鱼"))).commit();
		// Kept as a controller instead of going through open because addOnRowThenOnItsPage needs
		// the visit later to leave the screen and come back.
		ActivityController<SearchActivity> visit = Robolectric.buildActivity(SearchActivity.class,
				new Intent(BeautyApplication.getBeautyContext(), SearchActivity.class).putExtra("isWaimai", false)).setup();
		final SearchActivity search = visit.get();
		ListView history = (ListView) search.findViewById(R.id.lvHistory);
		assertTrue(TestSupport.screenText(search).contains("酸菜鱼"));
		((EditText) search.findViewById(R.id.etSearch)).setText("红烧肉");
		search.findViewById(R.id.btnSearch).performClick();
		// the history list stays until the answer comes, and is measured again (as closing the keyboard does)
		history.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
		// The typed keyword is saved when the button is clicked, before the backend has answered.
		assertEquals(new HashSet<String>(Arrays.asList("酸菜鱼", "红烧肉")),
				PrefController.sharedPref("history").getStringSet("history", null));

		// waitFor polls until the answer for this keyword has filled the results list with 7 rows.
		assertTrue(TestSupport.waitFor(() -> ((ListView) search.findViewById(R.id.lvSearch)).getAdapter().getCount() == 7));
		assertTrue(TestSupport.screenText(search).contains("招牌红烧肉"));
		assertFalse("none is sold out", TestSupport.screenText(search).contains("已售罄"));
		// a sold-out dish's row, reused for a group row, shows no 已售罄
		View reused = TestSupport.soldOutRowReusedFor((ListView) search.findViewById(R.id.lvSearch), "酸菜鱼", R.id.tvMoney, "三人团");
		assertEquals(View.GONE, reused.findViewById(R.id.tvSoldOut).getVisibility());
		// The first search asks for page 1, with the keyword URL-encoded as UTF-8.
		assertTrue(TestSupport.requested("meals/products shop_id=101&page=1&keyword=" + URLEncoder.encode("红烧肉", "UTF-8")));
		// with 宫保鸡丁 微辣 in the cart, + on its row counts the default SKU beside it
		PrefController.storageOrderCar(new ArrayList<OrderListModel.Order>(Arrays.asList(new Gson().fromJson(
				"{\"product_id\":\"1005\",\"product_sku_id\":\"100502\",\"chooseNum\":1}", OrderListModel.Order.class))));
		ListView found = (ListView) search.findViewById(R.id.lvSearch);
		TestSupport.inRow(found, "宫保鸡丁", R.id.ivAddToCar).performClick();
		// The cart held SKU 100502; the row's + adds the default SKU 100501 as a second entry with
		// count 1 and leaves the first entry at count 1.
		assertEquals(2, PrefController.getOrderCar().size());
		assertEquals(1, PrefController.getOrderCar().get(0).chooseNum);
		assertEquals("100501", PrefController.getOrderCar().get(1).product_sku_id);
		assertEquals(1, PrefController.getOrderCar().get(1).chooseNum);
		// + on a row, then on its dish's page: back on the search, the row's + adds to the sum
		TestSupport.settle();
		TestSupport.addOnRowThenOnItsPage(visit, found, "招牌红烧肉");
		TestSupport.shownRow(found, "招牌红烧肉").findViewById(R.id.ivAddToCar).performClick();
		// The third cart entry reaches 3: one from the row, one from the dish page and one now, so
		// the count is kept in the cart and not on each screen.
		assertEquals(3, PrefController.getOrderCar().get(2).chooseNum);
		// a result opens as the home opens it: the group product its group page, a dish its page, whose + enters the cart checked
		TestSupport.clickRow(found, "招牌红烧肉三人团");
		// The group product goes to GroupDetailActivity and not to a dish page.
		assertEquals(GroupDetailActivity.class.getName(), Shadows.shadowOf(search).getNextStartedActivity().getComponent().getClassName());
		// Empties the cart so the cart screen's bar reflects only the dish added next.
		PrefController.clearOrderCar();
		TestSupport.clickRow(found, "清炒时蔬");
		TestSupport.next(search).findViewById(R.id.ivAddToCar).performClick();
		Activity car = open(OrderCarActivity.class, new Intent());
		// The cart screen's bar shows count and total as cartBar reads them: one item worth 18.0,
		// which is counted only because the entry went in checked.
		assertTrue(TestSupport.waitFor(() -> "1 / 18.0".equals(TestSupport.cartBar(car))));
		// another keyword on the same visit joins the stored history
		((EditText) search.findViewById(R.id.etSearch)).setText("桂鱼");
		search.findViewById(R.id.btnSearch).performClick();
		assertEquals(new HashSet<String>(Arrays.asList("酸菜鱼", "红烧肉", "桂鱼")),
				PrefController.sharedPref("history").getStringSet("history", null));

		// A scanned code with isWaimai true searches takeaway products, using the code as the
		// keyword with nothing typed.
		open(SearchActivity.class, new Intent().putExtra("isWaimai", true).putExtra("codeSearch", true).putExtra("code", "6901234567892"));
		assertTrue(TestSupport.waitFor(() -> TestSupport.requested("takeaways/products shop_id=101&page=1&keyword=6901234567892")));
	}

	@Test
	public void captureReturnsTheTextOfAQrCodeFrame() throws Exception {
		// A bare activity is enough as the caller, since only the intent it starts for a result is
		// inspected.
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		new ActivityIntegrator(caller).initiateScan();
		ShadowActivity.IntentForResult started = TestSupport.startedForResult(caller);
		// The integrator starts the capture screen for a result with request code 49374.
		assertEquals(49374, started.requestCode);
		assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());

		// Built from the intent the integrator sent, so the capture screen sees the same extras.
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
		int size = 240;
		BitMatrix qr = new QRCodeWriter().encode("http://www.shop-api.example/merchants/api/front/1.9/shops/tables?table_id=8",
				BarcodeFormat.QR_CODE, size, size);
		// A width*height*3/2 buffer is the size of an NV21 preview frame: 240*240 = 57600
		// luminance bytes, followed by 28800 chroma bytes that stay zero.
		byte[] frame = new byte[size * size * 3 / 2];
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				// Only the luminance plane carries the code, in row-major order: dark modules
				// become 0 and light ones 255.
				frame[y * size + x] = (byte) (qr.get(x, y) ? 0 : 255);
			}
		}
		Camera camera = Camera.open();
		Camera.Parameters parameters = camera.getParameters();
		// The preview size matches the buffer, so the frame dimensions the camera reports agree
		// with the bytes passed in.
		parameters.setPreviewSize(size, size);
		camera.setParameters(parameters);

		// A frame of zero bytes holds no code, and the screen must keep running.
		capture.onPreviewFrame(new byte[size * size * 3 / 2], camera);
		assertTrue("a frame without a code keeps scanning", !capture.isFinishing());
		capture.onPreviewFrame(frame, camera);
		// Decoding finishes within onPreviewFrame here, so the screen is already finishing by the
		// time the call returns.
		assertTrue(capture.isFinishing());
		assertEquals("http://www.shop-api.example/merchants/api/front/1.9/shops/tables?table_id=8",
				Shadows.shadowOf(capture).getResultIntent().getStringExtra("result"));
	}

	@Test
	public void picturePreviewStartsAtTheChosenPicture() {
		ArrayList<String> urls = new ArrayList<String>(Arrays.asList("http://www.shop.example/r1.jpg",
				"http://www.shop.example/r2.jpg", "http://www.shop.example/r3.jpg"));
		// image_index is zero-based, so 2 selects the third of the three URLs.
		PicturePreviewActivity preview = open(PicturePreviewActivity.class,
				new Intent().putStringArrayListExtra("image_urls", urls).putExtra("image_index", 2));

		ViewPager pager = (ViewPager) preview.findViewById(R.id.vpPicture);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(2, pager.getCurrentItem());
	}

	@Test
	public void ratingsShowTheCommentsAndTheAgeAndScoreChart() throws Exception {
		// The order carries only its product and SKU ids, and the ratings screen has to load
		// everything else for that product.
		OrderListModel.Order order = new Gson().fromJson("{\"product_id\":\"1001\",\"product_sku_id\":\"100101\"}",
				OrderListModel.Order.class);
		final SaleCommentsActivity ratings = open(SaleCommentsActivity.class, new Intent().putExtra("order", order));

		assertTrue(TestSupport.waitFor(() -> TestSupport.screenText(ratings).contains("肥而不腻，好吃！")));
		// 40.0% is a share from the chart, shown to one decimal place.
		assertTrue(TestSupport.waitFor(() -> TestSupport.screenText(ratings).contains("40.0%")));
	}

	@Test
	public void orderActivityShowsTheMenuAndOpensTheCart() throws Exception {
		// from 1 marks a menu opened ahead of the visit; entityId 11 selects the menu that the
		// wait below expects.
		final OrderActivity order = open(OrderActivity.class, new Intent().putExtra("entityId", "11").putExtra("from", 1));

		assertTrue(TestSupport.waitFor(() -> TestSupport.screenText(order).contains("酸菜鱼")));
		// actionRight starts the cart screen without waiting for anything else on the menu.
		order.findViewById(R.id.actionRight).performClick();
		assertEquals(OrderCarActivity.class.getName(), Shadows.shadowOf(order).getNextStartedActivity().getComponent().getClassName());

		// a dish found by the search of a menu opened ahead of the visit (from 1) opens as the menu's own dishes do
		order.findViewById(R.id.actionRight2).performClick();
		// next builds the search screen that the menu just started, so the search runs in the
		// menu's context.
		Activity search = TestSupport.next(order);
		((EditText) search.findViewById(R.id.etSearch)).setText("红烧肉");
		search.findViewById(R.id.btnSearch).performClick();
		ListView found = (ListView) search.findViewById(R.id.lvSearch);
		assertTrue(TestSupport.waitFor(() -> found.getAdapter().getCount() > 0));
		TestSupport.clickRow(found, "招牌红烧肉");
		// The dish page started from this search receives the same from value (1) that the menu
		// was opened with.
		assertEquals(1, Shadows.shadowOf(search).getNextStartedActivity().getIntExtra("from", 0));
	}

	@Test
	public void takeOutOrderDetailShowsTheOrderById() throws Exception {
		// Logs in customer 42, so order requests carry customer_id=42.
		TestSupport.login("42");
		final TakeOutOrderDetailActivity detail = open(TakeOutOrderDetailActivity.class,
				new Intent().putExtra("order_id", "M20261210001"));

		assertTrue(TestSupport.waitFor(() -> TestSupport.screenText(detail).contains("M20261210001")));
		// The request carries both the logged-in customer and the order id from the intent.
		assertTrue(TestSupport.requested("customer_id=42&order_id=M20261210001"));
	}

	@Test
	public void confirmOrderLoadsTheOrderToPay() throws Exception {
		TestSupport.login("42");
		final ConfirmOrderActivity confirm = open(ConfirmOrderActivity.class,
				new Intent().putExtra("order_id", "M20261210001").putExtra("isWaimai", false));

		assertTrue(TestSupport.waitFor(() -> TestSupport.screenText(confirm).contains("42.00")));
		// With isWaimai false the screen asks the meals checkout endpoint, not a takeaway one.
		assertTrue(TestSupport.requested("meals/checkout customer_id=42&order_id=M20261210001"));
	}

	@Test
	public void foundChannelKeepsTheCustomersChoice() {
		// Seeds the channel table through the app's SQL helper, with channel 1 selected and
		// channel 2 not, before the screen reads it.
		ChannelManage manage = ChannelManage.getManage(BeautyApplication.getSQLHelper());
		ChannelItemModel model = new Gson().fromJson("{\"channels\":[{\"channel_id\":1,\"name\":\"美食\",\"selected\":1},"
				+ "{\"channel_id\":2,\"name\":\"活动\",\"selected\":0}]}", ChannelItemModel.class);
		manage.initData(model.getChannels());

		ActivityController<FoundChannelActivity> controller = Robolectric.buildActivity(FoundChannelActivity.class).setup();
		ListView list = (ListView) controller.get().findViewById(R.id.lvChannel);
		// Position 0 is channel 1, checked because it was seeded as selected.
		assertTrue(list.isItemChecked(0));
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		// Pausing the screen is the step before the stored choice is read; the click alone is not
		// relied on to store it.
		controller.pause();

		List<ChannelItemModel.Channel> chosen = manage.getUserChannel("1");
		// Both channels now count as the customer's: channel 1 from the seed and channel 2 from
		// the click.
		assertEquals(2, chosen.size());
		// the server's defaults don't undo the customer's choice
		model.getChannels().get(1).selected = 0;
		// Seeding again with channel 2 unselected must keep the customer's stored choice of both
		// channels.
		manage.initData(model.getChannels());
		assertEquals(2, manage.getUserChannel("1").size());
	}
}
