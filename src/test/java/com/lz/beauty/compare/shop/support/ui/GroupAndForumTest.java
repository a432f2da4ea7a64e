/*
 * Runs the group-buying and forum screens under Robolectric after TestSupport.start(true). Besides
 * the screen flows, it checks behaviour that shows over time. Group countdowns are read before and
 * after advancing the main looper's clock. Pulls to refresh are made with TestSupport.finger after
 * startBackend. Paged lists are checked to hold each entry once and to ask again for a page that
 * failed. The private helpers do the counting: countedDown and secondsIn turn the countdown text
 * into seconds, and bannerThreads counts FoundActivity's live banner threads by class name.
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
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.kejirj.baadi.R;
import com.lz.beauty.compare.shop.support.TestSupport;
import com.lz.beauty.compare.shop.support.ui.activity.MainActivity;
import com.lz.beauty.compare.shop.support.ui.activity.found.ChannelActivity;
import com.lz.beauty.compare.shop.support.ui.activity.found.CommentsDetailActivity;
import com.lz.beauty.compare.shop.support.ui.activity.found.FoundActivity;
import com.lz.beauty.compare.shop.support.ui.activity.found.FoundDetailActivity;
import com.lz.beauty.compare.shop.support.ui.activity.found.NewTopicActivity;
import com.lz.beauty.compare.shop.support.ui.activity.found.TopicActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.ConfirmOrderActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.GroupAlertActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.GroupDetailActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.GroupPlayActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.MyAddressActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.MyGroupDetailActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.OrderCarActivity;
import com.lz.beauty.compare.shop.support.utils.PrefController;

import java.time.Duration;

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
 * Jobs 10 and 11: group buying from its product and the customer's groups; the forum from its home banner.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupAndForumTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.start(true);
	}

	@Test
	public void aGroupOpensFromItsProductAndTheCustomersGroupsShowWhoJoined() throws Exception {
		MainActivity main = TestSupport.startMain();
		assertTrue(TestSupport.shows(main, "招牌红烧肉三人团"));
		// Tapping the group's home grid cell opens its detail page.
		TestSupport.clickRow((GridView) main.findViewById(R.id.gvHome), "招牌红烧肉三人团");
		Activity group = TestSupport.next(main);
		assertTrue(group instanceof GroupDetailActivity);
		assertTrue(TestSupport.shows(group, "￥30.00开团"));
		TestSupport.settle();
		// pulled to refresh, the countdown starts again from the answer and counts one second a second
		TestSupport.startBackend();
		// Drags from the list's first child 400 down, far enough to refresh; the refresh must
		// request products/details for 2001 again.
		TestSupport.finger(group, ((ListView) group.findViewById(R.id.lvGroupDetail)).getChildAt(0), 400);
		assertTrue(TestSupport.waitFor(() -> TestSupport.requested("products/details", "2001")));
		TestSupport.settle();
		// One timer drops the text by 5 in 5 seconds. If the refresh left the old timer running
		// beside the new one, the drop would be 10.
		assertEquals(5, countedDown(group, 5));
		assertEquals("[]", TestSupport.withoutRoom(group).toString());
		View play = TestSupport.inList((ListView) group.findViewById(R.id.lvGroupDetail), R.id.tvPlayDetail);
		assertEquals("玩法详情", ((TextView) play).getText().toString());
		play.performClick();
		// 玩法详情 starts GroupPlayActivity plainly, not for a result.
		assertEquals(GroupPlayActivity.class.getName(), Shadows.shadowOf(group).getNextStartedActivity().getComponent().getClassName());
		// 直接购买 puts the group product into the cart
		group.findViewById(R.id.btnOldAddCar).performClick();
		assertEquals(OrderCarActivity.class.getName(), TestSupport.startedForResult(group).intent.getComponent().getClassName());

		// The quantity dialog starts at 1. The first + reaches 2, and the second + is refused with
		// the limit toast, so the checkout below carries quantity=2.
		group.findViewById(R.id.btnAddGroup).performClick();
		Dialog count = ShadowDialog.getLatestDialog();
		count.findViewById(R.id.tvPlus).performClick();
		count.findViewById(R.id.tvPlus).performClick();
		assertTrue("two at most", TestSupport.toasted("每人限购2件"));
		count.findViewById(R.id.btnConfirm).performClick();
		assertTrue(TestSupport.waitFor(() -> TestSupport.requested("customers/takeaway-orders/checkout",
				"group_campaign_id=31", "quantity=2")));
		ShadowActivity.IntentForResult pay = TestSupport.startedForResult(group);
		assertEquals(ConfirmOrderActivity.class.getName(), pay.intent.getComponent().getClassName());
		// The Group extra "Create" comes with a checkout that opens a new team.
		assertEquals("Create", pay.intent.getStringExtra("Group"));
		// paid in person to the customer's default address, the group's alert shows the new team
		Activity confirm = Robolectric.buildActivity(ConfirmOrderActivity.class, pay.intent).setup().get();
		assertTrue(TestSupport.shows(confirm, "招牌红烧肉三人团"));
		// The address list is built from the recorded Intent, and its actionLeft sets the result
		// that carries the default address 501 back to the confirm screen.
		TestSupport.tap(confirm, "请选择收货地址");
		ShadowActivity.IntentForResult choose = TestSupport.startedForResult(confirm);
		Activity addresses = Robolectric.buildActivity(MyAddressActivity.class, choose.intent).setup().get();
		assertTrue(TestSupport.shows(addresses, "人民广场 - 黄浦区人民大道200号"));
		addresses.findViewById(R.id.actionLeft).performClick();
		Shadows.shadowOf(confirm).receiveResult(choose.intent, Activity.RESULT_OK, Shadows.shadowOf(addresses).getResultIntent());
		TestSupport.tap(confirm, "当面支付");
		TestSupport.tap(confirm, "买单");
		assertTrue(TestSupport.waitFor(() -> TestSupport.requested("customers/takeaway-orders/checkout-complete", "address_id=501")));
		Activity alert = TestSupport.next(confirm);
		assertTrue(alert instanceof GroupAlertActivity);
		assertTrue(TestSupport.shows(alert, "开团成功！"));
		// A three-person group with only its opener joined still lacks two people.
		assertTrue(TestSupport.shows(alert, "还差2人成团，快分享给好友一起参团吧"));

		Activity mine = TestSupport.openProfileItem(main, "我的拼团");
		assertTrue(TestSupport.shows(mine, "酸菜鱼双人团"));
		TestSupport.settle();
		assertEquals("[]", TestSupport.withoutRoom(mine).toString());
		// a pull that starts on a cell is measured from there: one shorter than the header springs back, one past it refreshes
		View cell = TestSupport.shownRow((GridView) mine.findViewById(R.id.gvMyGroup), "招牌红烧肉三人团");
		TestSupport.startBackend();
		// A 60 pull starting on the cell is shorter than the header, so no request follows; the
		// 400 pull below crosses it and requests page 1.
		TestSupport.finger(mine, cell, 60);
		TestSupport.settle();
		assertFalse(TestSupport.requested("group_campaign_teams/mine"));
		TestSupport.finger(mine, cell, 400);
		assertTrue(TestSupport.waitFor(() -> TestSupport.requested("group_campaign_teams/mine", "page=1")));
		TestSupport.settle();
		TestSupport.shownRow((GridView) mine.findViewById(R.id.gvMyGroup), "招牌红烧肉三人团").performClick();
		Activity team = TestSupport.next(mine);
		assertTrue(team instanceof MyGroupDetailActivity);
		// The team from the list lacks one more person.
		assertTrue(TestSupport.shows(team, "还差1人成团"));
		TestSupport.startBackend();
		TestSupport.finger(team, ((ListView) team.findViewById(R.id.lvGroupDetail)).getChildAt(0), 400);
		assertTrue(TestSupport.waitFor(() -> TestSupport.requested("group_campaign_teams/details")));
		TestSupport.settle();
		assertEquals("one countdown after a refresh", 5, countedDown(team, 5));
		// off the network a team's detail doesn't come: its 直接购买 waits for it
		assertTrue(TestSupport.tapsBeforeItsAnswerStartNothing(MyGroupDetailActivity.class,
				new Intent().putExtra("group_campaign_team_id", "7001"), R.id.btnOldAddCar));
		assertTrue(TestSupport.shows(team, "小李"));
		TestSupport.settle();
		assertEquals("[]", TestSupport.withoutRoom(team).toString());
		team.findViewById(R.id.llShare).performClick();
		// Sharing sends the team's id 7001.
		assertTrue(TestSupport.waitFor(() -> TestSupport.requested("group_campaign_teams/share", "team_id=7001")));
		// the team's 直接购买 counts on the group product's row, and the cart opens on it
		team.findViewById(R.id.btnOldAddCar).performClick();
		// The team's 直接购买 leaves one cart row with count 2.
		assertEquals(1, PrefController.getOrderCar().size());
		assertEquals(2, PrefController.getOrderCar().get(0).chooseNum);
		Activity car = Robolectric.buildActivity(OrderCarActivity.class, TestSupport.startedForResult(team).intent).setup().get();
		// Opening the cart asks the backend for the group product's SKU 200101.
		assertTrue(TestSupport.waitFor(() -> TestSupport.requested("cart/items", "product_sku_ids=200101")));
		assertTrue(TestSupport.shows(car, "招牌红烧肉三人团"));
	}

	@Test
	public void theForumListsChannelsArticlesAndCommentsAndTakesNewOnes() throws Exception {
		MainActivity main = TestSupport.startMain();
		// The banners fill in after a request, so the test waits until banner 3 exists before
		// tapping it.
		assertTrue(TestSupport.waitFor(() -> TestSupport.banner(main, 3) != null));
		TestSupport.banner(main, 3).performClick();
		Activity found = TestSupport.next(main);
		assertTrue(TestSupport.shows(found, "美食分享"));
		TestSupport.clickRow((ListView) found.findViewById(R.id.lvFound), "美食分享");
		Activity channel = TestSupport.next(found);
		found.finish();
		assertTrue(channel instanceof ChannelActivity);
		assertTrue(TestSupport.shows(channel, "周末打卡招牌红烧肉"));

		ListView articles = (ListView) channel.findViewById(R.id.lvChannel);
		assertTrue(TestSupport.shows(channel, "精华"));
		// the list's next page answers before 精华 takes the list back to page 1
		TestSupport.settle();
		TestSupport.inList(articles, R.id.rbDigest).performClick();
		// The trailing space in the path matches only the list request, because the log puts a
		// space after the URL; forum/channels/articles/create doesn't match. rbDigest switches the
		// list to filter_by=best.
		assertTrue(TestSupport.waitFor(() -> TestSupport.requested("forum/channels/articles ", "filter_by=best")));

		channel.findViewById(R.id.actionRight).performClick();
		ShadowActivity.IntentForResult started = TestSupport.startedForResult(channel);
		NewTopicActivity topic = Robolectric.buildActivity(NewTopicActivity.class, started.intent).setup().get();
		// 发布 with an empty description has to be refused with a toast.
		TestSupport.tap(topic, "发布");
		assertTrue("a description is required", TestSupport.toasted("请填写话题描述"));
		((EditText) topic.findViewById(R.id.etDesc)).setText("推荐酸菜鱼");
		topic.findViewById(R.id.btnSend).performClick();
		assertTrue(TestSupport.toasted("话题发布成功！"));
		assertTrue(TestSupport.requested("forum/channels/articles/create"));

		TestSupport.clickRow(articles, "周末打卡招牌红烧肉");
		Activity article = TestSupport.next(channel);
		assertTrue(article instanceof FoundDetailActivity);
		assertTrue(TestSupport.shows(article, "肥而不腻，配米饭一绝"));
		assertTrue(TestSupport.shows(article, "看着就好吃！"));
		((EditText) article.findViewById(R.id.etComment)).setText("明天就去");
		article.findViewById(R.id.btnRelease).performClick();
		assertTrue(TestSupport.toasted("评论发表成功"));

		TestSupport.clickRow((ListView) article.findViewById(R.id.lvFoundDetail), "看着就好吃！");
		Activity comment = TestSupport.next(article);
		assertTrue(comment instanceof CommentsDetailActivity);
		assertTrue(TestSupport.shows(comment, "一起去吧"));
		// Opening a comment requests its detail with both the article id 301 and the comment id
		// 401.
		assertTrue(TestSupport.requested("comments/details", "article_id=301", "comment_id=401"));

		Activity topics = TestSupport.openProfileItem(main, "我的话题");
		assertTrue(topics instanceof TopicActivity);
		assertTrue(TestSupport.shows(topics, "酸菜鱼怎么点最划算"));
		// tvJoinTopic switches the list to a second set of topics, which holds a title the first
		// set lacks.
		topics.findViewById(R.id.tvJoinTopic).performClick();
		assertTrue(TestSupport.shows(topics, "十二月会员日活动公告"));
	}

	@Test
	public void aChannelListsEachArticleOnceAndWaitsForItsHeader() throws Exception {
		// off the network the channel's header doesn't come: its new topic button waits for it
		assertTrue(TestSupport.tapsBeforeItsAnswerStartNothing(ChannelActivity.class, new Intent().putExtra("channel_id", 1),
				R.id.actionRight));

		// a new topic taken back: its answer and onResume ask for page 1 once between them
		ActivityController<ChannelActivity> channel = Robolectric.buildActivity(ChannelActivity.class,
				new Intent().putExtra("channel_id", 1)).setup();
		ListView articles = (ListView) channel.get().findViewById(R.id.lvChannel);
		assertTrue(TestSupport.shows(channel.get(), "周末打卡招牌红烧肉"));
		TestSupport.settle();
		channel.get().findViewById(R.id.actionRight).performClick();
		ShadowActivity.IntentForResult topic = TestSupport.startedForResult(channel.get());
		// Pausing before the result and resuming after it follows the order a returning activity
		// goes through. The result's reload and onResume's reload must together leave 2 articles,
		// not 4.
		channel.pause();
		Shadows.shadowOf(channel.get()).receiveResult(topic.intent, Activity.RESULT_OK, null);
		channel.resume();
		TestSupport.settle();
		// The wrapped adapter counts only the articles, without the list's header and footer
		// views.
		assertEquals("each article once", 2, ((HeaderViewListAdapter) articles.getAdapter()).getWrappedAdapter().getCount());

		assertTrue("a page of articles that failed is asked for again", TestSupport.failedPageAskedAgain(ChannelActivity.class,
				new Intent().putExtra("channel_id", 1), R.id.lvChannel, "forum/channels/articles ", "page=2"));
		// The same check for a page of comments, on the article detail screen.
		assertTrue("a page of comments that failed is asked for again", TestSupport.failedPageAskedAgain(FoundDetailActivity.class,
				new Intent().putExtra("article_id", "301").putExtra("channel_id", 1), R.id.lvFoundDetail, "articles/comments ", "page=2"));

		// a reply that the forum refuses keeps its text
		Activity comment = Robolectric.buildActivity(CommentsDetailActivity.class,
				new Intent().putExtra("article_id", "301").putExtra("comment_id", 402)).setup().get();
		// This screen opens on comment 402; the reply to it is refused by the backend, and the
		// text must stay in the box.
		assertTrue(TestSupport.shows(comment, "看着就好吃！"));
		((EditText) comment.findViewById(R.id.etComment)).setText("同意");
		comment.findViewById(R.id.btnRelease).performClick();
		assertTrue(TestSupport.toasted("评论失败"));
		assertEquals("同意", ((EditText) comment.findViewById(R.id.etComment)).getText().toString());
	}

	@Test
	public void myTopicsListEachTopicOnceAndAskAgainForAFailedPage() throws Exception {
		// signed in from the list, refreshed, then come back to: each topic once
		ActivityController<TopicActivity> topics = TestSupport.openedSigningIn(TopicActivity.class);
		ListView list = (ListView) topics.get().findViewById(R.id.lvTopic);
		assertTrue(TestSupport.shows(topics.get(), "酸菜鱼怎么点最划算"));
		TestSupport.settle();
		// Two topics, with the footer views left out of the count.
		assertEquals(2, list.getCount() - list.getFooterViewsCount());
		TestSupport.startBackend();
		TestSupport.finger(topics.get(), list.getChildAt(0), 400);
		assertTrue(TestSupport.waitFor(() -> TestSupport.requested("articles/issued", "page=1")));
		TestSupport.settle();
		// After a refresh and a pause and resume, the list must still hold each topic once.
		topics.pause().resume();
		TestSupport.settle();
		assertEquals(2, list.getCount() - list.getFooterViewsCount());
		// the footer opens nothing
		list.performItemClick(list.getChildAt(2), 2, 0);
		assertNull(Shadows.shadowOf(topics.get()).getNextStartedActivity());

		assertTrue("a page that failed is asked for again",
				TestSupport.failedPageAskedAgain(TopicActivity.class, new Intent(), R.id.lvTopic, "articles/issued", "page=2"));
	}

	@Test
	public void theForumBannerKeepsOneThreadWhenStoppedAndResumedAtOnce() throws Exception {
		// Counted first because banner threads from earlier tests may still be alive.
		int before = bannerThreads();
		ActivityController<FoundActivity> found = Robolectric.buildActivity(FoundActivity.class).setup();
		assertEquals(before + 1, bannerThreads());
		// A full stop-and-restart cycle; the 2.5 second sleep below is longer than the two seconds
		// the left-over thread sleeps.
		found.pause().stop().restart().start().resume();
		// the banner thread that the stop left sleeps for two seconds, then ends
		Thread.sleep(2500);
		assertEquals(before + 1, bannerThreads());
	}

	/** How many seconds a group page's countdown (tvSysj, d天h小时m分s秒) goes down in this many seconds. */
	private static long countedDown(Activity page, int seconds) {
		TextView left = (TextView) TestSupport.inList((ListView) page.findViewById(R.id.lvGroupDetail), R.id.tvSysj);
		long before = secondsIn(left.getText().toString());
		// idleFor advances the main looper's clock, so the posted countdown ticks for that many
		// seconds run without real waiting.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		return before - secondsIn(left.getText().toString());
	}

	private static long secondsIn(String shown) {
		// Splits on runs of non-digits, expecting the text to begin with the day digits and hold
		// four numbers. For example, 1天2小时3分4秒 gives 1, 2, 3 and 4, and ((1*24+2)*60+3)*60+4 =
		// 93784 seconds.
		String[] parts = shown.split("[^0-9]+");
		return ((Long.parseLong(parts[0]) * 24 + Long.parseLong(parts[1])) * 60 + Long.parseLong(parts[2])) * 60 + Long.parseLong(parts[3]);
	}

	private static int bannerThreads() {
		int count = 0;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Matched by the end of the class name, since BannerThread is nested in FoundActivity;
			// only threads still alive count.
			if (thread.isAlive() && thread.getClass().getName().endsWith("FoundActivity$BannerThread")) {
				count++;
			}
		}
		return count;
	}
}
