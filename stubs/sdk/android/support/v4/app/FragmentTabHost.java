/*
 * Replacement for support-v4's FragmentTabHost, which the served support-v4 r7 lacks: a TabHost
 * whose tabs each show one fragment in the container given to setup(); the fragment of the
 * current tab is attached, the others detached.
 */
package android.support.v4.app;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.List;

public class FragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {
	private final List<TabInfo> tabs = new ArrayList<TabInfo>();
	private Context context;
	private FragmentManager manager;
	private int containerId;
	private OnTabChangeListener onTabChangeListener;
	private TabInfo lastTab;

	private static final class TabInfo {
		final String tag;
		final Class<?> clss;
		final Bundle args;
		Fragment fragment;
		/** the frame the fragment manager wrapped the fragment's view in when it was last detached */
		View wrapper;

		TabInfo(String tag, Class<?> clss, Bundle args) {
			this.tag = tag;
			this.clss = clss;
			this.args = args;
		}
	}

	public FragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setup(Context context, FragmentManager manager, int containerId) {
		super.setup();
		this.context = context;
		this.manager = manager;
		this.containerId = containerId;
		super.setOnTabChangedListener(this);
	}

	@Override
	public void setOnTabChangedListener(OnTabChangeListener l) {
		onTabChangeListener = l;
	}

	public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
		tabSpec.setContent(new TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				return new View(context);
			}
		});
		TabInfo info = new TabInfo(tabSpec.getTag(), clss, args);
		tabs.add(info);
		addTab(tabSpec);
		if (tabs.size() == 1) {
			// the first tab is the current one
			show(info);
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		for (TabInfo info : tabs) {
			if (info.tag.equals(tabId)) {
				show(info);
			}
		}
		if (onTabChangeListener != null) {
			onTabChangeListener.onTabChanged(tabId);
		}
	}

	private void show(TabInfo info) {
		if (info == lastTab) {
			return;
		}
		FragmentTransaction ft = manager.beginTransaction();
		if (lastTab != null && lastTab.fragment != null) {
			lastTab.wrapper = lastTab.fragment.getView();
			ft.detach(lastTab.fragment);
		}
		if (info.fragment == null) {
			info.fragment = Fragment.instantiate(context, info.clss.getName(), info.args);
			ft.add(containerId, info.fragment, info.tag);
		} else {
			// a fragment that keeps its view hands the same view back: free it from its old frame
			if (info.wrapper instanceof ViewGroup) {
				((ViewGroup) info.wrapper).removeAllViews();
			}
			ft.attach(info.fragment);
		}
		lastTab = info;
		ft.commitAllowingStateLoss();
		manager.executePendingTransactions();
	}
}
