/*
 * Maps string page ids to activity classes and opens the matching screen from a FragmentActivity.
 * A static map, filled once when the class loads, backs getJumpClass. Both startActivity overloads
 * look the id up there first and do nothing when it is unknown. The id mapped to CaptureActivity
 * goes through ActivityIntegrator instead of a plain Intent, and any other class is started
 * directly, with or without a result. Four ids add a boolean "isWaimai" extra so that screens
 * reached from several ids can tell those entries apart.
 */
package com.lz.beauty.compare.shop.support.utils;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.lz.beauty.compare.shop.support.ui.activity.appointment.AppointmentActivity;
import com.lz.beauty.compare.shop.support.ui.activity.appointment.MyAppointmentActivity;
import com.lz.beauty.compare.shop.support.ui.activity.found.CommentsDetailActivity;
import com.lz.beauty.compare.shop.support.ui.activity.found.FoundActivity;
import com.lz.beauty.compare.shop.support.ui.activity.found.FoundDetailActivity;
import com.lz.beauty.compare.shop.support.ui.activity.found.TopicActivity;
import com.lz.beauty.compare.shop.support.ui.activity.notification.NotificationListActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.ConfirmOrderActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.FoodOrderActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.FoodOrderDetailActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.GroupAlertActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.MsgDetailActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.MyAddressActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.MyGroupActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.OrderActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.OrderCarActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.OrderDetailActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.PayAlertActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.PayBillActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.TakeOutOrderDetailActivity;
import com.lz.beauty.compare.shop.support.ui.activity.point.MyExchangeActivity;
import com.lz.beauty.compare.shop.support.ui.activity.point.MyPointsActivity;
import com.lz.beauty.compare.shop.support.ui.activity.privilege.MyPayOrderActivity;
import com.lz.beauty.compare.shop.support.ui.activity.privilege.PrivilegeOrderActivity;
import com.lz.beauty.compare.shop.support.ui.activity.profile.CheckInActivity;
import com.lz.beauty.compare.shop.support.ui.activity.profile.PersonalDetailActivity;
import com.lz.beauty.compare.shop.support.ui.activity.profile.ProfileActivity;
import com.lz.beauty.compare.shop.support.ui.activity.profile.ShopLocationActivity;
import com.lz.beauty.compare.shop.support.ui.activity.profile.WalletActivity;
import com.lz.beauty.compare.shop.support.ui.activity.queue.MyQueueActivity;
import com.lz.beauty.compare.shop.support.ui.activity.queue.QueueActivity;
import com.lz.beauty.compare.shop.support.ui.activity.red.RedEnvelopeActivity;
import com.lz.beauty.compare.shop.support.ui.activity.setting.ComplainActivity;
import com.lz.beauty.compare.shop.support.ui.activity.setting.SettingActivity;
import com.lz.beauty.compare.shop.support.utils.widget.scan.ActivityIntegrator;
import com.lz.beauty.compare.shop.zxing.support.CaptureActivity;

import java.util.HashMap;
import java.util.Map;

public class Jump2Page {

	public static final String KEY = "key";
	public static final String VALUE = "value";
	
	/**
	 * Several ids share one class: for example, "5-2-1" and "5-3-1" both open OrderActivity, and
	 * only the extra added in startActivity separates them. Lookup is an exact string match, so
	 * "5-3" or "5-3-1 " finds nothing.
	 */
	private static Map<String, Class<?>> jump = new HashMap<String, Class<?>>();
	static {
		jump.put("3-1-1", CaptureActivity.class);
		jump.put("3-1-2", AppointmentActivity.class);
		jump.put("5-2-1", OrderActivity.class);
		jump.put("5-2-4-1", OrderDetailActivity.class);
		jump.put("5-3-1", OrderActivity.class);
		jump.put("5-3-3-1", OrderDetailActivity.class);
		jump.put("6-1-1", FoundActivity.class);
		jump.put("6-1-3-2", FoundDetailActivity.class);
		jump.put("6-1-4", CommentsDetailActivity.class);
		jump.put("7-1-2-1", PersonalDetailActivity.class);
		jump.put("7-2-1", NotificationListActivity.class);
		jump.put("7-3-1", FoodOrderActivity.class);
		jump.put("7-3-2", FoodOrderDetailActivity.class);
		jump.put("7-4-1", OrderCarActivity.class);
		jump.put("7-4-2", PayBillActivity.class);
		jump.put("7-5-1", FoodOrderActivity.class);
		jump.put("7-5-2-1", TakeOutOrderDetailActivity.class);
		jump.put("7-6-1", OrderCarActivity.class);
		jump.put("7-6-2", ConfirmOrderActivity.class);
		jump.put("7-6-3", PayAlertActivity.class);
		jump.put("7-7-1", MyPointsActivity.class);
		jump.put("7-8-1", MyExchangeActivity.class);
		jump.put("7-9-1-1", TopicActivity.class);
		jump.put("7-10-1", MyAddressActivity.class);
		jump.put("7-10-2", MsgDetailActivity.class);
		jump.put("7-11-1", ShopLocationActivity.class);
		jump.put("7-12-1", SettingActivity.class);
		jump.put("7-13-1", MyAppointmentActivity.class);
		jump.put("7-14-1", MyQueueActivity.class);
		jump.put("7-15-1-1", CheckInActivity.class);
		jump.put("8-1-1-1", QueueActivity.class);
		jump.put("9-1", RedEnvelopeActivity.class);
		jump.put("20-1", ProfileActivity.class);
		jump.put("20-1-1", WalletActivity.class);
		jump.put("21-1-1", MyGroupActivity.class);
		jump.put("22-1", PrivilegeOrderActivity.class);
		jump.put("23-1", MyPayOrderActivity.class);
		jump.put("24-1", ComplainActivity.class);
        jump.put("100-1-1", GroupAlertActivity.class);
	}

	/**
	 * Returns null for any id not put in the static block. HashMap.get also accepts null and
	 * returns null here, since no null key is stored.
	 */
	public static Class<?> getJumpClass(String pageId) {
		return jump.get(pageId);
	}

	/**
	 * This overload builds its own Intent. An unknown or null tag makes the call do nothing, so
	 * tag.equals below never sees null.
	 */
	public static void startActivity(String tag,
									 FragmentActivity activity, boolean needResult, int requestCode) {
		Class<?> jump = Jump2Page.getJumpClass(tag);
		if (jump != null) {
			// Comparing with == works because each class has a single Class object per loader. The
			// scan path ignores needResult and requestCode and calls initiateScan with 1.
			if (jump == CaptureActivity.class) {
				ActivityIntegrator integrator = new ActivityIntegrator(activity);
				integrator.initiateScan(1);
			} else {

				// needResult is checked before the flagged ids, so a launch for a result never
				// carries the "isWaimai" extra. For example, tag "7-6-1" with needResult true
				// starts OrderCarActivity without it.
				if (needResult) {
					activity.startActivityForResult(new Intent(activity, jump),
							requestCode);
				} else if (tag.equals("5-3-3-1") || tag.equals("5-3-1") ||
                        tag.equals("7-6-1") || tag.equals("7-5-1")) {
					activity.startActivity(new Intent(activity, jump).putExtra("isWaimai", true));
				} else {
					activity.startActivity(new Intent(activity, jump));
				}

			}
		}
	}

	/**
	 * This overload fills an Intent supplied by the caller. putExtra and setClass change that
	 * intent in place, so the caller sees the extra and the component afterwards.
	 */
	public static void startActivity(String tag, FragmentActivity activity,
									 Intent intent, boolean needResult, int requestCode) {
		Class<?> jump = Jump2Page.getJumpClass(tag);
		if (jump != null) {

			// Unlike the other overload, the flag is added before needResult is checked, so
			// launches for a result keep it too.
			if (tag.equals("5-3-3-1") || tag.equals("5-3-1") ||
					tag.equals("7-6-1") || tag.equals("7-5-1")) {
				intent.putExtra("isWaimai", true);
			}


            // On the scan path the caller's intent, needResult and requestCode go unused, and
            // initiateScan is called here without an argument.
            if (jump == CaptureActivity.class) {
                ActivityIntegrator integrator = new ActivityIntegrator(activity);
                integrator.initiateScan();
            } else {
                // setClass replaces any component the intent already named, while the intent's
                // extras and action stay as they were.
                intent.setClass(activity, jump);
                if (needResult) {
                    activity.startActivityForResult(intent, requestCode);
                } else {
                    activity.startActivity(intent);
                }
            }
		}
	}

}
