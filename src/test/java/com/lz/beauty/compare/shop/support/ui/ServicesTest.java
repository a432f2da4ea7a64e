/*
 * Drives the notice, reservation, privilege-pay and feedback screens under Robolectric. Each test
 * either opens a screen from MainActivity through TestSupport helpers or builds an activity
 * directly with the intent extras that screen reads. It then clicks views and asserts on the text
 * shown, the toasts, and the request fragments that TestSupport.requested matches. Activities that
 * a screen starts are picked up with TestSupport.next, and dialogs with
 * ShadowDialog.getLatestDialog. The arrival-time test changes the JVM-wide default time zone and
 * restores it in a finally block, so later tests keep the real clock.
 */
package com.lz.beauty.compare.shop.support.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.TestSupport;
import com.lz.beauty.compare.shop.support.ui.activity.MainActivity;
import com.lz.beauty.compare.shop.support.ui.activity.ReportComplaintsActivity;
import com.lz.beauty.compare.shop.support.ui.activity.appointment.AppointmentActivity;
import com.lz.beauty.compare.shop.support.ui.activity.appointment.AppointmentDetailActivity;
import com.lz.beauty.compare.shop.support.ui.activity.appointment.MyAppointmentActivity;
import com.lz.beauty.compare.shop.support.ui.activity.found.CommentsDetailActivity;
import com.lz.beauty.compare.shop.support.ui.activity.found.FoundDetailActivity;
import com.lz.beauty.compare.shop.support.ui.activity.notification.NotificationDetailActivity;
import com.lz.beauty.compare.shop.support.ui.activity.notification.NotificationListActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.WebPayActivity;
import com.lz.beauty.compare.shop.support.ui.activity.privilege.ConfirmPayOrderActivity;
import com.lz.beauty.compare.shop.support.ui.activity.privilege.MyPayOrderActivity;
import com.lz.beauty.compare.shop.support.ui.activity.privilege.PayOrderDetailActivity;
import com.lz.beauty.compare.shop.support.ui.activity.privilege.PrivilegeOrderActivity;
import com.lz.beauty.compare.shop.support.ui.activity.setting.ComplainActivity;
import com.lz.beauty.compare.shop.support.utils.widget.wheel.AbstractWheel;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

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
 * Jobs 16, 17, 19 and 20: notices, reservations, privilege pay and feedback, each from where the app opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each test begins from the same TestSupport state whatever the
		// previous test left behind.
		TestSupport.start(true);
	}

	@Test
	public void noticesOpenTheirDetailAndACommentNoticeOpensItsComment() throws Exception {
		MainActivity main = TestSupport.startMain();
		Activity notices = TestSupport.openProfileItem(main, "消息");
		assertTrue(notices instanceof NotificationListActivity);
		assertTrue(TestSupport.shows(notices, "会员日双倍积分"));
		// The list request must carry the signed-in customer's id, 42, for the notices to be this
		// user's.
		assertTrue(TestSupport.requested("https://www.shop.example/", "customers/notices", "customer_id=42"));
		ListView rows = (ListView) notices.findViewById(R.id.lvNotification);
		// The last position, getCount() - 1, is the list's footer; with two notices the count is 3
		// and the click goes to position 2. performItemClick needs a view, so one is built from
		// the adapter for that position.
		rows.performItemClick(rows.getAdapter().getView(rows.getCount() - 1, null, rows), rows.getCount() - 1, 0);
		assertNull("the footer opens nothing", Shadows.shadowOf(notices).getNextStartedActivity());
		// Built fresh in its own activity, so the failing second page does not disturb the list
		// already open above.
		assertTrue("a page of notices that failed is asked for again", TestSupport.failedPageAskedAgain(NotificationListActivity.class,
				new Intent(), R.id.lvNotification, "customers/notices", "page=2"));
		TestSupport.clickRow(rows, "会员日双倍积分");
		Activity detail = TestSupport.next(notices);
		assertTrue(detail instanceof NotificationDetailActivity);
		assertTrue(TestSupport.shows(detail, "12月12日会员日，消费享双倍积分。"));

		// reply notices (type 3) open the comment, with the article it belongs to
		Activity replies = Robolectric.buildActivity(NotificationListActivity.class,
				new Intent().putExtra("notice_type_id", 3)).setup().get();
		assertTrue(TestSupport.shows(replies, "您的评论有了新回复"));
		TestSupport.clickRow((ListView) replies.findViewById(R.id.lvNotification), "您的评论有了新回复");
		Activity comment = TestSupport.next(replies);
		assertTrue(comment instanceof CommentsDetailActivity);
		// The comment screen asks for its data asynchronously, so the check polls until the
		// request appears rather than asserting at once.
		assertTrue(TestSupport.waitFor(() -> TestSupport.requested("comments/details", "article_id=301", "comment_id=401")));
	}

	@Test
	public void aReservationIsMadeFromHomeShownAndCancelled() throws Exception {
		MainActivity main = TestSupport.startMain();
		// The home grid's second menu icon is the entry point for booking a table.
		TestSupport.inList((GridView) main.findViewById(R.id.gvHome), R.id.llMenuTwo).performClick();
		Activity book = TestSupport.next(main);
		assertTrue(book instanceof AppointmentActivity);
		// Submitting the empty form must stop at the first required field, the contact, before
		// anything is sent.
		TestSupport.tap(book, "提交预约");
		assertTrue("a contact is required", TestSupport.toasted("请填写联系人！"));

		((EditText) book.findViewById(R.id.etContacts)).setText("王先生");
		((EditText) book.findViewById(R.id.etPhone)).setText("13800138000");
		// The shop picker can only open once the shop options have arrived, so the test waits for
		// that request and lets the UI settle first.
		assertTrue(TestSupport.waitFor(() -> TestSupport.requested("options/shops")));
		TestSupport.settle();
		TestSupport.tap(book, "请选择分店");
		Dialog shops = ShadowDialog.getLatestDialog();
		((AbstractWheel) shops.findViewById(R.id.wvvWheel)).setCurrentItem(1);
		// Wheel index 1 is the shop expected later as shop_id=102 in the booking request.
		shops.findViewById(R.id.tvConfrim).performClick();
		book.findViewById(R.id.tvArriveTime).performClick();
		Dialog time = ShadowDialog.getLatestDialog();
		((AbstractWheel) time.findViewById(R.id.wvvWheel_one)).setCurrentItem(1);
		((AbstractWheel) time.findViewById(R.id.wvvWheel_two)).setCurrentItem(36);
		// The confirmed day and slot must reach the request as the URL-encoded time 18%3A00, that
		// is 18:00 with its colon escaped.
		time.findViewById(R.id.tvConfrim).performClick();
		((EditText) book.findViewById(R.id.etArrivePersion)).setText("4");
		book.findViewById(R.id.btnConfirm).performClick();
		assertTrue(TestSupport.waitFor(() -> TestSupport.requested("https://www.shop-api.example/", "reservations ", "shop_id=102",
				"people_count=4", "18%3A00")));

		Activity detail = TestSupport.next(book);
		assertTrue(detail instanceof AppointmentDetailActivity);
		assertTrue(TestSupport.shows(detail, "R20261211001"));
		// A freshly made reservation is not yet confirmed by the shop, so the order button stays
		// hidden.
		assertFalse("ordering is offered only once the shop confirms", detail.findViewById(R.id.btnGetOrder).isShown());
		// On this detail screen btnConfirm cancels the reservation, as the toast and the cancel
		// request below show.
		detail.findViewById(R.id.btnConfirm).performClick();
		assertTrue(TestSupport.toasted("预约已取消！"));
		assertTrue(TestSupport.requested("reservations/cancel", "reservation_id=R20261211001"));

		Activity mine = TestSupport.openProfileItem(main, "我的预约");
		assertTrue(mine instanceof MyAppointmentActivity);
		assertTrue(TestSupport.shows(mine, "徐家汇店"));
		// a confirmed reservation offers ordering ahead, its orders and cancelling, with room for each on the window
		TestSupport.clickRow((ListView) mine.findViewById(R.id.lvAppointment), "预约成功");
		Activity confirmed = TestSupport.next(mine);
		assertTrue(TestSupport.shows(confirmed, "提前点餐"));
		TestSupport.settle();
		// withoutRoom lists the views that lack room on the window; an empty list prints as "[]".
		assertEquals("[]", TestSupport.withoutRoom(confirmed).toString());
	}

	@Test
	public void theArrivalTimeOffersWhatIsLeftOfTodayAsTheClockGoesOn() throws Exception {
		AppointmentActivity book = Robolectric.buildActivity(AppointmentActivity.class).setup().get();
		TimeZone zone = TimeZone.getDefault();
		// The default zone is shared by the whole JVM, so it is reset in finally even when an
		// assertion fails.
		try {
			TimeZone.setDefault(clockAt(10, 10));
			book.findViewById(R.id.tvArriveTime).performClick();
			Dialog time = ShadowDialog.getLatestDialog();
			AbstractWheel times = (AbstractWheel) time.findViewById(R.id.wvvWheel_two);
			// At 10:10 the first free half hour is 10:30 and the last is 23:30, which gives (23.5
			// - 10.5) × 2 + 1 = 27 slots.
			assertEquals("10:30 to 23:30", 27, times.getViewAdapter().getItemsCount());
			time.dismiss();
			// reopened at 23:40: today has no half hour left, so today can't be confirmed
			TimeZone.setDefault(clockAt(23, 40));
			book.findViewById(R.id.tvArriveTime).performClick();
			// The same dialog and wheel are reused on reopening, so the old references now show
			// the recomputed, empty list.
			assertEquals(0, times.getViewAdapter().getItemsCount());
			time.findViewById(R.id.tvConfrim).performClick();
			assertTrue(TestSupport.toasted("请填选择到达时间！"));
			// A rejected confirm must leave the dialog open so that a time can still be chosen.
			assertTrue(time.isShowing());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/** A time zone in which the clock shows this time of day now. */
	private static TimeZone clockAt(int hour, int minute) {
		// Builds a fixed-offset zone from the current UTC time of day, so that local time reads
		// hour:minute now.
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		long day = 24 * 3600 * 1000L;
		// Milliseconds since UTC midnight, including seconds, so the local clock lands on the
		// target minute with zero seconds.
		long now = ((utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE)) * 60 + utc.get(Calendar.SECOND)) * 1000L;
		// Adding a day before the modulo keeps the result in [0, day). For example, at 20:00 UTC
		// with a target of 10:10 this gives 36.6M - 72M + 86.4M = 51M ms, which is 14h10m.
		long offset = ((hour * 60 + minute) * 60000L - now + day) % day;
		// Offsets above half a day are shifted down by one day, so the 14h10m above becomes
		// -9h50m. The result then lies within ±12h, which fits the int that SimpleTimeZone takes.
		return new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "clock");
	}

	@Test
	public void myReservationsShowEachOnceAndTheDetailWaitsForItsAnswer() throws Exception {
		// signing in from the list: its answer to the login and its onResume both ask for the list
		ActivityController<MyAppointmentActivity> mine = TestSupport.openedSigningIn(MyAppointmentActivity.class);
		ListView rows = (ListView) mine.get().findViewById(R.id.lvAppointment);
		assertTrue(TestSupport.shows(mine.get(), "徐家汇店"));
		TestSupport.settle();
		// The list is fetched twice, once after the login answer and once on resume, yet the rows
		// must not double: three reservations give three rows.
		assertEquals("each reservation once", 3, rows.getAdapter().getCount());

		// off the network, the detail's dial and cancel wait for the detail
		assertTrue(TestSupport.tapsBeforeItsAnswerStartNothing(AppointmentDetailActivity.class,
				new Intent().putExtra("reservation_id", "R20261211001"), R.id.actionRight, R.id.btnConfirm));
	}

	@Test
	public void privilegePayTakesTheDiscountAndPaysInTheShopOrOnTheWebPage() throws Exception {
		MainActivity main = TestSupport.startMain();
		Activity privilege = TestSupport.openProfileItem(main, "优惠买单");
		assertTrue(privilege instanceof PrivilegeOrderActivity);
		assertTrue(TestSupport.shows(privilege, "每满100减10"));
		privilege.findViewById(R.id.btnConfirm).performClick();
		assertTrue("an amount is required", TestSupport.toasted("请正确填写支付金额"));
		((EditText) privilege.findViewById(R.id.etInputAmount)).setText("200");
		// A limit of 10 off each full 100 gives 200 → two full hundreds → 200 - 20 = 180.0.
		assertTrue(TestSupport.shows(privilege, "180.0"));
		privilege.findViewById(R.id.btnConfirm).performClick();
		// Accepts the confirmation dialog that stands between the button and the order being
		// created.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
		assertTrue(TestSupport.waitFor(() -> TestSupport.requested("https://www.shop.example/", "manual-checkout-orders/create",
				"original_total=200", "total=180.0", "discount_id=11")));
		// Robolectric records but does not launch the activity started for result, so the pay
		// screen is built by hand from that same intent.
		ConfirmPayOrderActivity confirm = Robolectric.buildActivity(ConfirmPayOrderActivity.class,
				TestSupport.startedForResult(privilege).intent).setup().get();
		assertTrue(TestSupport.shows(confirm, "网页支付"));
		assertFalse("Alipay and WeChat are not offered here", TestSupport.screenText(confirm).contains("支付宝"));

		// the web page pays nothing by itself: coming back from it unpaid says so
		ListView methods = (ListView) confirm.findViewById(R.id.lvPayMotheds);
		TestSupport.clickRow(methods, "网页支付");
		confirm.findViewById(R.id.btnPay).performClick();
		ShadowActivity.IntentForResult web = TestSupport.startedForResult(confirm);
		assertEquals(WebPayActivity.class.getName(), web.intent.getComponent().getClassName());
		assertEquals("http://www.shop-api.example/merchants/api/front/1.9/payments/web", web.intent.getStringExtra("payUrl"));
		// A cancelled result from the web page must count as unpaid and say so.
		Shadows.shadowOf(confirm).receiveResult(web.intent, Activity.RESULT_CANCELED, null);
		assertTrue(TestSupport.toasted("支付失败，请重试！"));

		TestSupport.clickRow(methods, "到店支付");
		confirm.findViewById(R.id.btnPay).performClick();
		// Paying in the shop submits the order with payment method 3 and no web page.
		assertTrue(TestSupport.waitFor(() -> TestSupport.requested("manual-checkout-orders/submit", "payment_method_id=3")));
		// The pay screen closes itself once the order detail is opened, so going back does not
		// return to it.
		assertTrue(TestSupport.waitFor(confirm::isFinishing));
		Activity paid = TestSupport.next(confirm);
		assertTrue(paid instanceof PayOrderDetailActivity);
		assertTrue(TestSupport.shows(paid, "P20261210001"));

		Activity orders = TestSupport.openProfileItem(main, "买单记录");
		assertTrue(orders instanceof MyPayOrderActivity);
		assertTrue(TestSupport.shows(orders, "2026-11-25 20:11"));
	}

	@Test
	public void privilegePayWaitsForItsAnswersAndAFailedPageIsAskedAgain() throws Exception {
		// Each listed view id is tapped before the screen's data has arrived, and none of the taps
		// may start anything.
		assertTrue(TestSupport.tapsBeforeItsAnswerStartNothing(PrivilegeOrderActivity.class, new Intent(),
				R.id.actionRightText, R.id.tvLimit));
		assertTrue(TestSupport.tapsBeforeItsAnswerStartNothing(ConfirmPayOrderActivity.class,
				new Intent().putExtra("order_id", "P20261210001"), R.id.btnPay));
		assertTrue("a page of my pay orders that failed is asked for again",
				TestSupport.failedPageAskedAgain(MyPayOrderActivity.class, new Intent(), R.id.lvPayOrder, "orders/mine", "page=2"));
	}

	@Test
	public void feedbackAndReportsAreSent() throws Exception {
		MainActivity main = TestSupport.startMain();
		Activity complain = TestSupport.openProfileItem(main, "意见反馈");
		assertTrue(complain instanceof ComplainActivity);
		// Submitting with empty content must stop at the content check.
		TestSupport.tap(complain, "提交");
		assertTrue("some content is required", TestSupport.toasted("请输入投诉和建议内容"));
		((EditText) complain.findViewById(R.id.etComplain)).setText("上菜可以再快一点");
		complain.findViewById(R.id.btnSubmit).performClick();
		assertTrue(TestSupport.toasted("您的投诉或建议已经提交！"));
		// Feedback is sent for the signed-in customer, id 42.
		assertTrue(TestSupport.requested("customer-suggestions/create", "customer_id=42"));

		// The article screen is built directly with the ids it reads, so its report action can be
		// reached without browsing the forum.
		FoundDetailActivity article = Robolectric.buildActivity(FoundDetailActivity.class,
				new Intent().putExtra("article_id", "301").putExtra("channel_id", 1)).setup().get();
		article.findViewById(R.id.actionRightText).performClick();
		Activity report = TestSupport.next(article);
		assertTrue(report instanceof ReportComplaintsActivity);
		report.findViewById(R.id.actionRightText).performClick();
		// Sending with no type chosen must be refused before any request goes out.
		assertTrue("a type is required", TestSupport.toasted("请选择举报类型"));
		TestSupport.tap(report, "垃圾广告");
		report.findViewById(R.id.actionRightText).performClick();
		assertTrue(TestSupport.toasted("您的举报已提交"));
		// The chosen type reaches the request as complaint_type=1, together with the article that
		// is reported.
		assertTrue(TestSupport.requested("report/complaints", "article_id=301", "complaint_type=1"));
	}
}
