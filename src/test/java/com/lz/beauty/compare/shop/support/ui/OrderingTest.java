/*
 * Runs the ordering flows under Robolectric after TestSupport.start(true). The flows are in-shop
 * ordering with a table, buying directly at a scanned table, takeout through its own cart with
 * addresses, paying a bill, and the customer's order lists. PrefController keeps two separate
 * carts: getOrderCar for the shop and getShoppingCar for takeout. Each flow checks the cart it
 * fills and that the other cart stays empty. A screen started for a result is built from the
 * recorded Intent and answered with receiveResult. Each request is checked in the backend's log by
 * path and parameters, and waited for where it arrives later.
 */
package com.lz.beauty.compare.shop.support.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.TestSupport;
import com.lz.beauty.compare.shop.support.model.UnpaidMealModel;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.ui.activity.MainActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.ChooseAddressWithLocationActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.ConfirmOrderActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.FoodOrderActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.FoodOrderDetailActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.MsgDetailActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.MyAddressActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.NewOrderDetailActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.OrderActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.OrderAlertActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.OrderCarActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.PayAlertActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.PayBillActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.TableChooseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.TakeOutOrderDetailActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.WriteCommentsActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.widget.scan.ActivityIntegrator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs 6-9: ordering in the shop with a table, takeout with addresses, paying (the payment services never report a
 * payment), and the customer's orders.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderingTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.start(true);
	}

	@Test
	public void aDishOrderedInTheShopIsBoundToTheChosenTable() throws Exception {
		MainActivity main = TestSupport.startMain();
		// The home grid cell holding llMenuOne opens the in-shop menu.
		TestSupport.inList((GridView) main.findViewById(R.id.gvHome), R.id.llMenuOne).performClick();
		Activity menu = TestSupport.next(main);
		assertTrue(menu instanceof OrderActivity);
		assertTrue(TestSupport.shows(menu, "酸菜鱼"));
		TestSupport.settle();
		TestSupport.shownRow((GridView) menu.findViewById(R.id.lvOrder), "招牌红烧肉");
		assertEquals("[]", TestSupport.withoutRoom(menu).toString());
		assertTrue(TestSupport.requested("meals/products/header", "shop_id=101"));
		// The trailing space in the path, with the log's space after the URL, matches the product
		// list and not meals/products/header.
		assertTrue(TestSupport.requested("meals/products ", "shop_id=101", "page=1"));

		TestSupport.clickRow((GridView) menu.findViewById(R.id.lvOrder), "招牌红烧肉");
		Activity dish = TestSupport.next(menu);
		// The first add puts product 1001 into the in-shop cart with count 1. The dialog then adds
		// 2, making 3, and this same button adds 1 more, making 4.
		dish.findViewById(R.id.ivAddToCar).performClick();
		assertEquals("1001", PrefController.getOrderCar().get(0).product_id);
		assertTrue("not in the takeout cart", PrefController.getShoppingCar().isEmpty());
		// 加入购物车 ×2 adds to the one already in the cart, and + on the page counts on from the cart
		TestSupport.addTwoInDialog(dish, "1001");
		assertEquals(3, PrefController.getOrderCar().get(0).chooseNum);
		TestSupport.settle();
		dish.findViewById(R.id.ivAddToCar).performClick();
		assertEquals(4, PrefController.getOrderCar().get(0).chooseNum);
		// another dish opens as itself and enters the cart as its own SKU
		TestSupport.clickRow((GridView) menu.findViewById(R.id.lvOrder), "清炒时蔬");
		Activity greens = TestSupport.next(menu);
		assertTrue(TestSupport.shows(greens, "清炒时蔬"));
		greens.findViewById(R.id.ivAddToCar).performClick();
		// The second dish becomes the cart's second row, under its own SKU 100201.
		assertEquals("100201", PrefController.getOrderCar().get(1).product_sku_id);

		dish.findViewById(R.id.llOrderCar).performClick();
		Activity car = TestSupport.next(dish);
		assertTrue(car instanceof OrderCarActivity);
		assertTrue(TestSupport.waitFor(() -> TestSupport.requested("cart/items", "product_sku_ids=100101")));
		assertFalse("in the shop all dishes are ordered", car.findViewById(R.id.cbCheckAll).isShown());
		car.findViewById(R.id.tvGetOrder).performClick();
		// Ordering sends the full count of 4 for SKU 100101.
		assertTrue(TestSupport.waitFor(() -> TestSupport.requested("meals/orders", "product_sku_ids=100101", "quantity=4")));
		Activity alert = TestSupport.next(car);
		assertTrue(alert instanceof OrderAlertActivity);
		// A fresh cart screen opened now shows neither the amount nor the order button, because
		// placing the order emptied the in-shop cart.
		Activity emptyCar = Robolectric.buildActivity(OrderCarActivity.class).setup().get();
		assertFalse("the ordered cart is empty", emptyCar.findViewById(R.id.tvAmount).isShown());
		assertFalse(emptyCar.findViewById(R.id.tvGetOrder).isShown());

		TestSupport.tap(alert, "我已到店");
		NewOrderDetailActivity order = (NewOrderDetailActivity) TestSupport.next(alert);
		assertTrue(TestSupport.shows(order, "M20261210001"));
		// The order's detail has to come from the HTTPS host.
		assertTrue("the detail is asked for over HTTPS", TestSupport.requested("https://shop.example/", "meals/details"));
		TestSupport.settle();
		assertEquals("[]", TestSupport.withoutRoom(order).toString());
		ListView lines = (ListView) order.findViewById(R.id.lvOrderDetail);
		// btnRight tapped before any table is chosen must be refused with a toast.
		TestSupport.inList(lines, R.id.btnRight).performClick();
		assertTrue("a table must be chosen first", TestSupport.toasted("请选择餐桌！"));

		// A7 refuses the binding, and A9's meal is not joined: either way the order's buttons work again
		TestSupport.inList(lines, R.id.tvChooseTableNum).performClick();
		TestSupport.chooseRow(order, TableChooseActivity.class, R.id.lvTable, "A7桌");
		TestSupport.inList(lines, R.id.btnRight).performClick();
		// The dialog's btnRight confirms the binding, which the backend refuses for A7; btnRight
		// must be enabled again afterwards.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
		assertTrue(TestSupport.toasted("绑定失败！"));
		assertTrue(TestSupport.inList(lines, R.id.btnRight).isEnabled());
		TestSupport.inList(lines, R.id.tvChooseTableNum).performClick();
		TestSupport.chooseRow(order, TableChooseActivity.class, R.id.lvTable, "A9桌");
		TestSupport.inList(lines, R.id.btnRight).performClick();
		Dialog sure = ShadowDialog.getLatestDialog();
		sure.findViewById(R.id.btnRight).performClick();
		// A second dialog opens once the backend answers for A9. Declining it with btnLeft must
		// also leave btnRight enabled again.
		assertTrue(TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != sure && ShadowDialog.getLatestDialog().isShowing()));
		ShadowDialog.getLatestDialog().findViewById(R.id.btnLeft).performClick();
		assertTrue(TestSupport.waitFor(() -> TestSupport.inList(lines, R.id.btnRight).isEnabled()));

		TestSupport.inList(lines, R.id.tvChooseTableNum).performClick();
		TestSupport.chooseRow(order, TableChooseActivity.class, R.id.lvTable, "A8桌");
		TestSupport.inList(lines, R.id.btnRight).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
		// Binding sends table id 8 together with the meal's id.
		assertTrue(TestSupport.waitFor(() -> TestSupport.requested("meals/bind-dining-table", "table_id=8", "meal_id=M20261210001")));
		assertTrue(TestSupport.toasted("已绑定至A8桌，请耐心等待服务员给您上菜"));

		// the table's code can be scanned instead: the scan comes back to the order, and a table in use is joined
		TestSupport.inList(lines, R.id.ivScan).performClick();
		ShadowActivity.IntentForResult scan = TestSupport.startedForResult(order);
		assertEquals(ActivityIntegrator.REQUEST_CODE, scan.requestCode);
		// The current dialog is kept here, so the wait below can tell the next dialog from it.
		Dialog bind = ShadowDialog.getLatestDialog();
		// The scan answers only "table_id=9", which the order page turns into a
		// dining-tables/details request for table 9.
		Shadows.shadowOf(order).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "table_id=9"));
		assertTrue(TestSupport.waitFor(() -> TestSupport.requested("dining-tables/details", "table_id=9")));
		assertTrue(TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != bind && ShadowDialog.getLatestDialog().isShowing()));
		// btnRight on that dialog joins the meal already at A9, and the toast confirms A9.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
		assertTrue(TestSupport.toasted("已绑定至A9桌，请耐心等待服务员给您上菜"));

		// the in-shop menu, come back to, asks for its dishes from the first page again
		ActivityController<OrderActivity> again = Robolectric.buildActivity(OrderActivity.class,
				new Intent().putExtra("isWaimai", false)).setup();
		assertTrue(TestSupport.shows(again.get(), "酸菜鱼"));
		TestSupport.settle();
		TestSupport.startBackend();
		// After startBackend, a pause and resume of the menu must request page=1 again.
		again.pause().resume();
		assertTrue(TestSupport.waitFor(() -> TestSupport.requested("meals/products ", "page=1")));
	}

	@Test
	public void buyingADishDirectlyInTheShopJoinsTheMealAtTheScannedTable() throws Exception {
		// a meal kept on this device but paid meanwhile: the dish is refused there, and the next 直接购买 asks for a table
		UnpaidMealModel paid = new UnpaidMealModel();
		paid.setMeal_id("M20261130005");
		// A meal record with its id and a cart holding one row of SKU 100201 are stored before the
		// main screen starts, so the app starts out with both.
		PrefController.storageObject(paid, "order_car", "order_car101");
		PrefController.storageOrderCar(new ArrayList<OrderListModel.Order>(Arrays.asList(new Gson().fromJson(
				"{\"product_id\":\"1002\",\"product_sku_id\":\"100201\",\"chooseNum\":1}", OrderListModel.Order.class))));
		MainActivity main = TestSupport.startMain();
		TestSupport.clickRow((GridView) main.findViewById(R.id.gvHome), "招牌红烧肉");
		Activity dish = TestSupport.next(main);
		assertTrue(TestSupport.waitFor(() -> TestSupport.requested("meals/products/details")));
		TestSupport.tap(dish, "直接购买");
		Dialog specs = TestSupport.shownDialog();
		// The spec dialog asks for product 1001's SKUs; the test settles before confirming, so
		// that answer has arrived.
		assertTrue(TestSupport.waitFor(() -> TestSupport.requested("products/skus/query", "product_id=1001")));
		TestSupport.settle();
		specs.findViewById(R.id.btnAddOrderCar).performClick();
		// The first confirm sends the stored meal's id with SKU 100101 and quantity 1. The backend
		// refuses it as paid, and the toast says the next order starts a new bill.
		assertTrue("the dish bought, not the cart", TestSupport.waitFor(() -> TestSupport.requested("meals/orders",
				"meal_id=M20261130005", "product_sku_ids=100101", "quantity=1")));
		assertTrue(TestSupport.toasted("该账单已支付\n再次点击下单将生成新的订单！"));
		TestSupport.tap(dish, "直接购买");
		TestSupport.settle();
		// + raises the dialog's count from 1 to 2 before the second confirm.
		specs.findViewById(R.id.tvPlus).performClick();
		specs.findViewById(R.id.btnAddOrderCar).performClick();

		// no table yet: the table's code is scanned, and the order is placed once the table is known
		ShadowActivity.IntentForResult scan = TestSupport.startedForResult(dish);
		assertEquals(ActivityIntegrator.REQUEST_CODE, scan.requestCode);
		// The scan answers a full URL, and table_id=9 from its query reaches the shops/tables
		// request.
		Shadows.shadowOf(dish).receiveResult(scan.intent, Activity.RESULT_OK,
				new Intent().putExtra("result", "http://www.shop-api.example/merchants/api/front/1.9/shops/tables?table_id=9"));
		assertTrue(TestSupport.waitFor(() -> TestSupport.requested("shops/tables", "table_id=9")));
		// someone has ordered at that table: the customer joins their meal
		assertTrue(TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != specs && ShadowDialog.getLatestDialog().isShowing()));
		ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
		// the count chosen in the dialog goes, with the scanned table, and the cart's other dish stays in the cart
		assertTrue(TestSupport.waitFor(() -> TestSupport.requested("meals/orders", "shop_id=101", "meal_id=M20261210009",
				"product_sku_ids=100101", "quantity=2", "table_id=9")));
		assertTrue(TestSupport.waitFor(dish::isFinishing));
		// The cart's only row is still the stored SKU 100201, so buying directly left the cart
		// alone.
		assertEquals("100201", PrefController.getOrderCar().get(0).product_sku_id);
	}

	@Test
	public void takeoutGoesToTheTakeoutCartAndChecksOutAndAddressesAreKept() throws Exception {
		MainActivity main = TestSupport.startMain();
		// the takeout banner opens the takeout menu
		TestSupport.banner(main, 0).performClick();
		Activity menu = TestSupport.next(main);
		assertTrue(TestSupport.shows(menu, "酸菜鱼"));
		assertTrue(TestSupport.requested("takeaways/products/header", "shop_id=101"));
		TestSupport.clickRow((GridView) menu.findViewById(R.id.lvOrder), "招牌红烧肉");
		Activity dish = TestSupport.next(menu);
		dish.findViewById(R.id.ivAddToCar).performClick();
		// On the takeout menu the same button fills the takeout cart.
		assertEquals("1001", PrefController.getShoppingCar().get(0).product_id);
		assertTrue("not in the in-shop cart", PrefController.getOrderCar().isEmpty());
		// 加入购物车 ×2 adds to the one already in the cart
		TestSupport.addTwoInDialog(dish, "1001");
		assertEquals(3, PrefController.getShoppingCar().get(0).chooseNum);

		// isWaimai true opens the cart screen on the takeout cart.
		Activity car = Robolectric.buildActivity(OrderCarActivity.class, new Intent().putExtra("isWaimai", true)).setup().get();
		assertTrue(TestSupport.waitFor(() -> TestSupport.requested("cart/items", "product_sku_ids=100101")));
		assertTrue(TestSupport.waitFor(() -> car.findViewById(R.id.tvGetOrder).isEnabled()));
		// off the network the check before checkout fails, and 结算 can be tapped again
		TestSupport.online(false);
		// Offline, the check before checkout fails, and 结算 has to be enabled again so it can be
		// retried.
		car.findViewById(R.id.tvGetOrder).performClick();
		TestSupport.settle();
		assertTrue(car.findViewById(R.id.tvGetOrder).isEnabled());
		TestSupport.online(true);
		car.findViewById(R.id.tvGetOrder).performClick();
		assertTrue(TestSupport.waitFor(() -> TestSupport.requested("customers/takeaway-orders/checkout", "product_sku_ids=100101")));
		ShadowActivity.IntentForResult checkout = TestSupport.startedForResult(car);
		// The checkout screen is started with request code 123.
		assertEquals(123, checkout.requestCode);

		// the order is confirmed with a delivery address, which must be chosen first, and paid in person
		Activity confirm = Robolectric.buildActivity(ConfirmOrderActivity.class, checkout.intent).setup().get();
		assertTrue(TestSupport.shows(confirm, "宫保鸡丁"));
		assertTrue(TestSupport.shows(confirm, "配送费"));
		assertEquals("[]", TestSupport.withoutRoom(confirm).toString());
		assertTrue(TestSupport.requested("customers/takeaway-orders/confirm", "order_id=T20261210001"));
		TestSupport.tap(confirm, "当面支付");
		TestSupport.tap(confirm, "买单");
		// 买单 before an address is chosen must be refused with a toast.
		assertTrue(TestSupport.toasted("请选择收货地址"));
		TestSupport.tap(confirm, "请选择收货地址");
		// Choosing the 来福士广场 row makes it the delivery address, and its id 502 goes in the
		// checkout-complete request.
		TestSupport.chooseRow(confirm, MyAddressActivity.class, R.id.lvMyAddress, "来福士广场");
		assertTrue(TestSupport.shows(confirm, "来福士广场 - 黄浦区西藏中路268号"));
		TestSupport.tap(confirm, "买单");
		assertTrue(TestSupport.waitFor(() -> TestSupport.requested("customers/takeaway-orders/checkout-complete",
				"order_id=T20261210001", "payment_method_id=3", "address_id=502")));
		assertTrue(TestSupport.waitFor(confirm::isFinishing));
		// The confirm screen finishes with RESULT_OK, and the ordered dish has left the takeout
		// cart.
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(confirm).getResultCode());
		assertTrue("the ordered dish left the cart", PrefController.getShoppingCar().isEmpty());
		assertTrue(TestSupport.next(confirm) instanceof PayAlertActivity);

		// nine dishes in the cart: a row unchecked stays unchecked and out of the total as the list scrolls to the end and back
		List<OrderListModel.Order> nine = new ArrayList<OrderListModel.Order>();
		for (String sku : "100101,100201,100301,100401,100501,100502,100503,200101,300101".split(",")) {
			// Nine checked rows, each with count 1.
			nine.add(new Gson().fromJson("{\"product_sku_id\":\"" + sku + "\",\"chooseNum\":1,\"isCheck\":true}", OrderListModel.Order.class));
		}
		PrefController.storageShoppingCar(nine);
		Activity nineCar = Robolectric.buildActivity(OrderCarActivity.class, new Intent().putExtra("isWaimai", true)).setup().get();
		// The bar reads count / total: 9 dishes for 312.0. Unchecking one dish leaves 8 for 274.0,
		// so that row costs 312.0 - 274.0 = 38.0.
		assertTrue(TestSupport.waitFor(() -> "9 / 312.0".equals(TestSupport.cartBar(nineCar))));
		TestSupport.settle();
		assertEquals("[]", TestSupport.withoutRoom(nineCar).toString());
		ListView rows = (ListView) nineCar.findViewById(R.id.lvOrderCar);
		TestSupport.shownRow(rows, "招牌红烧肉").findViewById(R.id.cbCheck).performClick();
		assertEquals("8 / 274.0", TestSupport.cartBar(nineCar));
		// Scrolling to row 8 and back rebuilds the rows from recycled views. The unchecked state
		// has to belong to the item, not to the view, or the row would come back checked and the
		// total would return to 312.0.
		rows.setSelection(8);
		TestSupport.settle();
		rows.setSelection(0);
		TestSupport.settle();
		assertFalse(((CheckBox) TestSupport.shownRow(rows, "招牌红烧肉").findViewById(R.id.cbCheck)).isChecked());
		assertEquals("8 / 274.0", TestSupport.cartBar(nineCar));

		// addresses, from the profile tab
		Activity addresses = TestSupport.openProfileItem(main, "我的地址");
		assertTrue(addresses instanceof MyAddressActivity);
		assertTrue(TestSupport.shows(addresses, "来福士广场"));
		TestSupport.tap(addresses, "新增收货地址");
		Activity edit = TestSupport.next(addresses);
		assertTrue(edit instanceof MsgDetailActivity);
		((EditText) edit.findViewById(R.id.etPhone)).setText("13912345678");
		edit.findViewById(R.id.btnSave).performClick();
		// With only the phone filled, the missing place is the first thing refused.
		assertTrue("a place is required", TestSupport.toasted("请选择小区！"));
		TestSupport.tap(edit, "请选择收货地址");
		TestSupport.chooseRow(edit, ChooseAddressWithLocationActivity.class, R.id.lvAddress, "上海博物馆");
		((EditText) edit.findViewById(R.id.etName)).setText("李女士");
		((EditText) edit.findViewById(R.id.etPhone)).setText("1391234");
		TestSupport.tap(edit, "保存");
		assertTrue("the phone number is checked", TestSupport.toasted("请正确填写手机号码！"));
		((EditText) edit.findViewById(R.id.etPhone)).setText("13912345678");
		edit.findViewById(R.id.btnSave).performClick();
		// The name and the place go URL-encoded, hence enc.
		assertTrue(TestSupport.waitFor(() -> TestSupport.requested("customers/addresses/save", "contact_name=" + enc("李女士"),
				"address_name=" + enc("上海博物馆"))));
		assertTrue(TestSupport.toasted("保存成功！"));
	}

	@Test
	public void payingAnOrderInCashEndsInThePaidAlertAndThePaymentServicesPayNothing() throws Exception {
		// off the network the detail doesn't come: 买单 waits for it
		assertTrue(TestSupport.tapsBeforeItsAnswerStartNothing(FoodOrderDetailActivity.class,
				new Intent().putExtra("order_id", "M20261210001"), R.id.llGetOrder));
		FoodOrderDetailActivity detail = Robolectric.buildActivity(FoodOrderDetailActivity.class,
				new Intent().putExtra("order_id", "M20261210001")).setup().get();
		// The bill total 42.00 shows once the detail has loaded.
		assertTrue(TestSupport.shows(detail, "42.00"));
		TestSupport.tap(detail, "买单");
		Activity pay = TestSupport.next(detail);
		assertTrue(pay instanceof PayBillActivity);
		assertTrue(TestSupport.shows(pay, "米饭"));
		TestSupport.settle();
		assertEquals("[]", TestSupport.withoutRoom(pay).toString());

		// WeChat and Alipay are stand-ins: the order stays unpaid
		TestSupport.tap(pay, "微信支付");
		TestSupport.tap(pay, "买单");
		assertTrue(TestSupport.waitFor(() -> TestSupport.requested("customers/meals/payments/wechat/prepare", "order_id=M20261210001")));
		TestSupport.tap(pay, "支付宝");
		TestSupport.tap(pay, "买单");
		TestSupport.settle();
		assertFalse(pay.isFinishing());
		assertTrue(Shadows.shadowOf(pay).peekNextStartedActivity() == null);

		TestSupport.tap(pay, "当面支付");
		TestSupport.tap(pay, "买单");
		// 当面支付 completes the payment with payment_method_id=3, and the page finishes.
		assertTrue(TestSupport.waitFor(() -> TestSupport.requested("meals/checkout-complete", "payment_method_id=3")));
		assertTrue(TestSupport.waitFor(pay::isFinishing));
		Activity alert = TestSupport.next(pay);
		assertTrue(alert instanceof PayAlertActivity);
		// After the cash payment the alert's btnPay is hidden.
		assertEquals(View.GONE, alert.findViewById(R.id.btnPay).getVisibility());

		// nothing to pay: the bill says so and closes
		Activity none = Robolectric.buildActivity(PayBillActivity.class).setup().get();
		// A bill screen opened with no unpaid bill toasts and finishes at once.
		assertTrue(TestSupport.toasted("当前没有未支付的账单！"));
		assertTrue(none.isFinishing());
	}

	@Test
	public void myOrdersListOpenAndRemoveAndAreRated() throws Exception {
		MainActivity main = TestSupport.startMain();
		// Tab 2 holds the in-shop order list.
		main.setCurrentTab(2);
		ListView orders = (ListView) main.findViewById(R.id.lvFoodOrder);
		assertTrue(TestSupport.shows(main, "M20261201002"));
		TestSupport.clickRow(orders, "M20261201002");
		// A listed order opens its detail page with a plain start.
		assertEquals(NewOrderDetailActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// the unbound meal binds to a table with no meal stored on this device, and its detail is loaded again
		TestSupport.clickRow(orders, "M20261210001");
		Activity meal = TestSupport.next(main);
		assertTrue(TestSupport.shows(meal, "M20261210001"));
		ListView lines = (ListView) meal.findViewById(R.id.lvOrderDetail);
		TestSupport.inList(lines, R.id.tvChooseTableNum).performClick();
		TestSupport.chooseRow(meal, TableChooseActivity.class, R.id.lvTable, "A8桌");
		TestSupport.startBackend();
		TestSupport.inList(lines, R.id.btnRight).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
		assertTrue(TestSupport.toasted("已绑定至A8桌，请耐心等待服务员给您上菜"));
		// Binding the meal to A8 is followed by a new detail request for the same order.
		assertTrue(TestSupport.waitFor(() -> TestSupport.requested("meals/details", "order_id=M20261210001")));

		// the removable order has a remove button behind it, and the list is asked for again from its first page
		TestSupport.startBackend();
		// The row is built afresh with getView. Its remove button sits behind the row as the first
		// child of the second child of the row's first child, and is clicked directly there.
		View row = orders.getAdapter().getView(0, null, orders);
		((ViewGroup) ((ViewGroup) ((ViewGroup) row).getChildAt(0)).getChildAt(1)).getChildAt(0).performClick();
		assertTrue(TestSupport.waitFor(() -> TestSupport.requested("meals/remove", "order_id=M20261210001")));
		assertTrue(TestSupport.toasted("删除订单成功！"));
		// A removal makes the list ask for page=1 again.
		assertTrue(TestSupport.waitFor(() -> TestSupport.requested("customers/meals ", "page=1")));

		// The 购物订单 profile item opens the takeout order list.
		Activity takeout = TestSupport.openProfileItem(main, "购物订单");
		assertTrue(takeout instanceof FoodOrderActivity);
		assertTrue(TestSupport.shows(takeout, "T20261128002"));
		TestSupport.clickRow((ListView) takeout.findViewById(R.id.lvFoodOrder), "T20261128002");
		assertEquals(TakeOutOrderDetailActivity.class.getName(),
				Shadows.shadowOf(takeout).getNextStartedActivity().getComponent().getClassName());
		// The trailing space in the path matches only the list request, as with the other list
		// paths here.
		assertTrue("a page of orders that failed is asked for again", TestSupport.failedPageAskedAgain(FoodOrderActivity.class,
				new Intent().putExtra("isWaimai", true), R.id.lvFoodOrder, "customers/takeaway-orders ", "page=2"));
		// removing an order asks for the list again from its first page
		TestSupport.settle();
		TestSupport.startBackend();
		ListView takeouts = (ListView) takeout.findViewById(R.id.lvFoodOrder);
		// The takeout row at position 1 is the removable one; its button sits at the same place as
		// in the meal list.
		View removable = takeouts.getAdapter().getView(1, null, takeouts);
		((ViewGroup) ((ViewGroup) ((ViewGroup) removable).getChildAt(0)).getChildAt(1)).getChildAt(0).performClick();
		assertTrue(TestSupport.toasted("删除订单成功！"));
		assertTrue(TestSupport.waitFor(() -> TestSupport.requested("customers/takeaway-orders ", "page=1")));

		WriteCommentsActivity rate = Robolectric.buildActivity(WriteCommentsActivity.class,
				new Intent().putExtra("product_id", "1003")).setup().get();
		// An empty comment has to be refused with a toast.
		rate.findViewById(R.id.btnSend).performClick();
		assertTrue("a comment is required", TestSupport.toasted("请填写点评内容"));
		((EditText) rate.findViewById(R.id.etComments)).setText("鱼很新鲜");
		rate.findViewById(R.id.btnSend).performClick();
		assertTrue(TestSupport.toasted("点评已提交"));
		assertTrue(TestSupport.requested("products/ratings/create"));
	}

	/**
	 * Form values appear in the request log URL-encoded in UTF-8, so expected values are encoded
	 * the same way before comparing.
	 */
	private static String enc(String s) throws Exception {
		return java.net.URLEncoder.encode(s, "UTF-8");
	}
}
