/*
 * Walks the account screens end to end under Robolectric, with TestSupport.start(false) run before
 * each test. A screen started for a result is built by hand from the Intent its caller recorded,
 * and its result is handed back with receiveResult, because Robolectric does not launch started
 * activities itself. Requests are checked by path and parameters in the backend's request log
 * through TestSupport.requested. Stored state is read through PrefController: the signed-in
 * account, its customer id and its avatar.
 */
package com.lz.beauty.compare.shop.support.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.TestSupport;
import com.lz.beauty.compare.shop.support.ui.activity.MainActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.RegisterActivity;
import com.lz.beauty.compare.shop.support.ui.activity.profile.PersonalDetailActivity;
import com.lz.beauty.compare.shop.support.ui.activity.profile.WalletActivity;
import com.lz.beauty.compare.shop.support.ui.activity.red.ExchangeRedEnvelopeActivity;
import com.lz.beauty.compare.shop.support.ui.activity.red.RedEnvelopeActivity;
import com.lz.beauty.compare.shop.support.ui.activity.setting.SettingActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs 12-15: signing in, registering and logging out; the profile's details and avatar; the wallet; red envelopes.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() throws Exception {
		// Started with false here, while the group, forum and ordering tests pass true.
		TestSupport.start(false);
	}

	@Test
	public void signingInRegisteringAndLoggingOutChangeWhatTheProfileShows() throws Exception {
		MainActivity main = TestSupport.startMain();
		// Tab 3 is the profile tab. Signed out, it shows 请登录, and its avatar starts the login
		// screen for a result.
		main.setCurrentTab(3);
		assertTrue(TestSupport.shows(main, "请登录"));
		main.findViewById(R.id.civAvatar).performClick();
		ShadowActivity.IntentForResult started = TestSupport.startedForResult(main);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
		((EditText) login.findViewById(R.id.etAccount)).setText("13800138000");
		// Only the account is filled, so tapping 登录 has to stop at the password check.
		TestSupport.tap(login, "登录");
		assertTrue("a password is required", TestSupport.toasted("请填写密码"));
		((EditText) login.findViewById(R.id.etPassword)).setText("secret1");
		login.findViewById(R.id.btnLogin).performClick();
		assertTrue(TestSupport.waitFor(login::isFinishing));
		// The login has to reach the HTTPS host with both fields in its body, and the customer id
		// 42 from the answer is then read back from the stored account.
		assertTrue("the password goes over HTTPS", TestSupport.requested("https://www.beauty-shop.example/", "auth/login",
				"user_name=13800138000", "password=secret1"));
		assertEquals("42", PrefController.getAccount().getCustomer_id());
		// The checks that follow expect the signed-in name and the member badge, once RESULT_OK
		// has been handed back to the main screen.
		Shadows.shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
		assertTrue(TestSupport.shows(main, "王先生"));
		assertTrue(TestSupport.shows(main, "会员"));
		TestSupport.settle();
		assertEquals("[]", TestSupport.withoutRoom(main).toString());

		Activity setting = TestSupport.openProfileItem(main, "设置");
		assertTrue(setting instanceof SettingActivity);
		TestSupport.tap(setting, "退出登录");
		assertTrue(TestSupport.waitFor(setting::isFinishing));
		assertNull(PrefController.getAccount());
		// Switching to another tab and back makes the profile tab show the signed-out state after
		// logout.
		main.setCurrentTab(0);
		main.setCurrentTab(3);
		assertTrue(TestSupport.shows(main, "请登录"));
		assertEquals(View.GONE, main.findViewById(R.id.llAlreadyLogin).getVisibility());
		assertFalse("the member badge goes with the account", main.findViewById(R.id.tvVip).isShown());

		main.findViewById(R.id.civAvatar).performClick();
		login = Robolectric.buildActivity(LoginActivity.class, TestSupport.startedForResult(main).intent).setup().get();
		TestSupport.tap(login, "注册");
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
				TestSupport.startedForResult(login).intent).setup().get();
		// The box starts checked, so the register taps below need no click on it.
		assertTrue("the agreement starts accepted, as the screen assumes", ((CheckBox) register.findViewById(R.id.cbCheck)).isChecked());
		((EditText) register.findViewById(R.id.etAccount)).setText("13900001111");
		((EditText) register.findViewById(R.id.etPassword)).setText("12345");
		TestSupport.tap(register, "注册");
		assertTrue("six characters at least", TestSupport.toasted("请填写6位以上密码"));
		((EditText) register.findViewById(R.id.etPassword)).setText("123456");
		register.findViewById(R.id.btnLogin).performClick();
		assertTrue(TestSupport.waitFor(register::isFinishing));
		assertTrue(TestSupport.requested("https://www.beauty-shop.example/", "auth/register", "user_name=13900001111", "password=123456"));
		// A successful register is followed by a login with the same fields, which is why the
		// stored customer id reads 42 again.
		assertTrue("the login that follows too", TestSupport.requested("https://www.beauty-shop.example/", "auth/login",
				"user_name=13900001111", "password=123456"));
		assertEquals("42", PrefController.getAccount().getCustomer_id());
		main.setCurrentTab(0);
		main.setCurrentTab(3);
		assertTrue("the age range of the registered customer", TestSupport.shows(main, "26-35岁"));
	}

	@Test
	public void theProfileUpdatesItsDetailsAndAvatar() throws Exception {
		// The account is stored as signed in before the main screen starts, so the profile items
		// open straight away.
		TestSupport.login("42");
		MainActivity main = TestSupport.startMain();
		Activity detail = TestSupport.openProfileItem(main, "个人资料");
		assertTrue(detail instanceof PersonalDetailActivity);
		EditText nickname = (EditText) detail.findViewById(R.id.etContacts);
		assertEquals("王先生", nickname.getText().toString());
		// An empty nickname must be refused with a toast when 完成 is tapped.
		nickname.setText("");
		detail.findViewById(R.id.btnFinish).performClick();
		assertTrue("a nickname is required", TestSupport.toasted("请填写昵称"));
		nickname.setText("小王");
		detail.findViewById(R.id.btnFinish).performClick();
		assertTrue(TestSupport.toasted("资料更新成功"));
		// The log holds form values URL-encoded in UTF-8, so the nickname is compared in that
		// form.
		assertTrue(TestSupport.requested("customers/profile/update", "nickname=" + URLEncoder.encode("小王", "UTF-8")));

		// the avatar: a picture from the gallery, cropped, then uploaded
		detail = TestSupport.openProfileItem(main, "个人资料");
		// The avatar opens a dialog whose btnSel starts the gallery for a result; a temp file
		// holding three bytes is returned as the picked picture.
		detail.findViewById(R.id.civAvatar).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnSel).performClick();
		ShadowActivity.IntentForResult pick = TestSupport.startedForResult(detail);
		File picture = File.createTempFile("gallery", ".jpg");
		Files.write(picture.toPath(), new byte[] { 1, 2, 3 });
		Shadows.shadowOf(detail).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		ShadowActivity.IntentForResult crop = TestSupport.startedForResult(detail);
		// Request code 2 is the crop. The crop writes to the Uri given in EXTRA_OUTPUT, so the
		// test writes bytes there before answering RESULT_OK, and the upload follows.
		assertEquals(2, crop.requestCode);
		Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(new File(output.getPath()).toPath(), new byte[] { 4, 5, 6 });
		Shadows.shadowOf(detail).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		assertTrue(TestSupport.toasted("头像上传成功"));
		// The avatar URL from the upload's answer is saved into the stored account.
		assertEquals("http://www.shop.example/images/avatar42-new.jpg", PrefController.getAccount().getAvatar());
	}

	@Test
	public void theWalletShowsTheBalanceAndItsHistoryToTheEnd() throws Exception {
		TestSupport.login("42");
		MainActivity main = TestSupport.startMain();
		Activity wallet = TestSupport.openProfileItem(main, "我的钱包");
		assertTrue(wallet instanceof WalletActivity);
		// The balance comes from the backend; the recharge amount field stays hidden while both
		// recharge choices are shown.
		assertTrue(TestSupport.shows(wallet, "128.50"));
		assertFalse("recharge is hidden with its amount field", wallet.findViewById(R.id.etRecharge).isShown());
		assertTrue(TestSupport.shows(wallet, "微信充值"));
		assertTrue(TestSupport.shows(wallet, "支付宝充值"));
		// History pages load one after another as the list asks. Once page 3 has been requested
		// and the screen settles, page 5 must never be requested, so paging stops where the
		// history runs out.
		assertTrue(TestSupport.waitFor(() -> TestSupport.requested("customers/balance-transactions", "page=3")));
		TestSupport.settle();
		assertFalse("the history ends", TestSupport.requested("customers/balance-transactions", "page=5"));
		// Builds a fresh wallet screen with lvRecharge, lets the page 2 request fail, and expects
		// that page to be requested again.
		assertTrue("a page of the history that failed is asked for again", TestSupport.failedPageAskedAgain(WalletActivity.class,
				new Intent(), R.id.lvRecharge, "customers/balance-transactions", "page=2"));
	}

	@Test
	public void redEnvelopesOpenFromHomeAndACodeIsRedeemed() throws Exception {
		TestSupport.login("42");
		MainActivity main = TestSupport.startMain();
		// The home grid cell holding llMenuFour opens the red envelope list.
		TestSupport.inList((GridView) main.findViewById(R.id.gvHome), R.id.llMenuFour).performClick();
		Activity red = TestSupport.next(main);
		assertTrue(red instanceof RedEnvelopeActivity);
		assertTrue(TestSupport.shows(red, "新人红包"));
		// The title bar's right action opens the redeem screen.
		red.findViewById(R.id.actionRight).performClick();
		Activity redeem = TestSupport.next(red);
		assertTrue(redeem instanceof ExchangeRedEnvelopeActivity);
		((EditText) redeem.findViewById(R.id.etExchangeNumber)).setText("NEW2026");
		redeem.findViewById(R.id.btnExchange).performClick();
		assertTrue(TestSupport.toasted("兑换成功！"));
		// The code typed in has to travel as redeem_code.
		assertTrue(TestSupport.requested("customers/gifts/redeem", "redeem_code=NEW2026"));
	}
}
