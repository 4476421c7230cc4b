package com.zaltalix.voicechat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.zaltalix.voicechat.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * ListView that grows a header when pulled down at the top and a footer bottom margin when pulled
 * up at the bottom. It registers itself as its own scroll listener and forwards events to the
 * user's listener.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * you can listen ListView.OnScrollListener or this one. it will invoke
	 * onHeaderScroll when the header or footer scrolls.
	 */
	public static interface XListViewScrollListener extends
			AbsListView.OnScrollListener {
		public void onHeaderScroll(View headerView);
	}

	// -- header view
	// header view content, use it to calculate the Header's height. And hide it
	// when disable pull refresh.
	private RelativeLayout headerContent;
	private XListViewHeader headerView;
	private int headerHeight;
	private XListViewFooter footerView;

	// -- last Y position
	private float lastY = -1; // save event y

	// -- listener
	private XListViewListener listener;

	private Scroller scroller; // used for scroll back
	// -- user's scroll listener
	private OnScrollListener scrollListener;

	// -- the total count, used for load more
	private int totalItemCount;

	// -- features
	private boolean pullLoadEnable;
	private boolean pullRefreshEnable = true;

	// 0: header scrolls back, 1: footer scrolls back
	private int scrollType;

	private boolean loadingMore;
	private boolean refreshing = false;
	private boolean footerAdded = false;

	private TextView headerTime;

	// -- for constructor
	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}
	public void setCustomHeadText(Map<Integer, String> texts) {
		headerView.setCustom(true);
		headerView.setHeadViewTexts(texts);
	} 
	public void setCustomHeadTextColor(Map<Integer, Integer> clors) {
		headerView.setCustom(true);
		headerView.setHeadViewTextColors(clors);
	}
	public void setCustomHeadTextColor(int clor) {
		headerView.setCustom(true);
		headerView.setHeadViewTextColors(clor);
	}

	private void initWithContext(Context context) {
		scroller = new Scroller(context, new DecelerateInterpolator());
		// XListView need the scroll event, and it will dispatch the event to
		// user's listener (as a proxy).
		super.setOnScrollListener(this);
		// init header view
		headerView = new XListViewHeader(context);
		headerContent = (RelativeLayout) headerView
				.findViewById(R.id.xlistview_header_content);
		headerTime = (TextView) headerView.findViewById(R.id.xlistview_header_time);
		addHeaderView(headerView);
		// init footer view
		footerView = new XListViewFooter(context);

		// init header height
		headerView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// headerHeight stays 0 until the first layout. It measures headerContent
						// rather than headerView, whose visible height changes while pulling, and
						// the listener removes itself so it measures only once.
						headerHeight = headerContent.getHeight();
						getViewTreeObserver().removeGlobalOnLayoutListener(
								this);
					}
				});
	}

	/**
	 * The footer is added before super.setAdapter and only on the first call, so repeated
	 * setAdapter calls do not stack footers.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		// add the footer view only once.

		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footerView);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		// INVISIBLE hides the header content but still keeps its layout space.
		if (!pullRefreshEnable) { // disable, hide the content
			headerContent.setVisibility(View.INVISIBLE);
		} else {
			headerContent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * enable or disable pull up load more feature.
	 */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		if (!pullLoadEnable) {
			footerView.hide();
			footerView.setOnClickListener(null);
		} else {
			// Clears any pending load so the footer accepts state updates again.
			loadingMore = false;
			footerView.show();
			footerView.setState(0); // normal
			// both "pull up" and "click" will invoke load more.
			footerView.setOnClickListener(this::onFooterClick);
		}
	}

	void onFooterClick(View footerView) {
		startLoadMore();
	}

	/**
	 * stop refresh, reset header view
	 */
	public void stopRefresh() {
		// refreshing is cleared before the reset so the header collapses to 0 instead of stopping
		// at full height.
		if (refreshing) {
			refreshing = false;
			resetHeaderHeight();
		}
	}

	/**
	 * stop load more, reset footer view
	 */
	public void stopLoadMore() {
		if (loadingMore) {
			loadingMore = false;
			footerView.setState(0); // normal
		}
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	/**
	 * Only XListViewScrollListener gets the extra callback. The argument passed is this list view.
	 */
	private void notifyScrollListener() {
		if (scrollListener instanceof XListViewScrollListener) {
			((XListViewScrollListener) scrollListener).onHeaderScroll(this);
		}
	}

	/**
	 * The header state becomes ready once the visible height passes the measured headerHeight.
	 * setSelection(0) keeps the list pinned to the top while the header grows.
	 */
	private void updateHeaderHeight(float delta) {
		headerView.setVisiableHeight((int) delta
				+ headerView.getVisiableHeight());
		if (pullRefreshEnable && !refreshing) { // 未处于刷新状态，更新箭头
			if (headerView.getVisiableHeight() > headerHeight) {
				headerView.setState(1); // ready
			} else {
				headerView.setState(0); // normal
			}
		}
		setSelection(0); // scroll to top each time
	}

	/**
	 * reset header view's height.
	 */
	private void resetHeaderHeight() {
		// While refreshing, a header at or below full height is left alone. Otherwise it animates
		// over 400 ms to headerHeight if refreshing, or to 0. For example, height 300 with
		// headerHeight 180 while refreshing scrolls by -120.
		int height = headerView.getVisiableHeight();
		if (height == 0) { // did not shrink back
			return;
		}
		if (refreshing && height <= headerHeight) {
			return;
		}

		int destHeight = 0; // default: scroll back to dismiss header.
		// is refreshing, just scroll back to show all the header.
		if (refreshing && height > headerHeight) {
			destHeight = headerHeight;
		}
		// Header and footer share one scroller, and scrollType tells computeScroll which one to
		// drive. Starting one animation replaces the other.
		scrollType = 0;
		scroller.startScroll(0, height, 0, destHeight - height,
				400);
		// trigger computeScroll
		invalidate();
	}

	private void updateFooterMargin(float delta) {
		int height = footerView.getBottomMargin() + (int) delta;
		if (pullLoadEnable && !loadingMore) { // 未处于加载更多状态
			// The same 50 px threshold as PULL_LOAD_MORE_DELTA, so "ready" shows exactly when
			// release would load more.
			if (height > 50) { // 状态箭头更新
				footerView.setState(1); // ready
			} else {
				footerView.setState(0); // normal
			}
		}
		footerView.setBottomMargin(height);
	}

	/**
	 * reset footer view's height.
	 */
	private void resetFooterMargin() {
		int margin = footerView.getBottomMargin();
		// A margin of 0 or less means there is nothing to animate back.
		if (margin <= 0) { // 没有移动过
			return;
		}
		int destMargin = 0;
		scrollType = 1;
		scroller.startScroll(0, margin, 0, destMargin - margin,
				400);
		// trigger computeScroll
		invalidate();
	}

	/**
	 * Reached both from a footer click and from a pull-up release. The footer shows loading before
	 * the listener is called.
	 */
	private void startLoadMore() {
		loadingMore = true;
		footerView.setState(2); // loading
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间
		String str = formatter.format(curDate); 
		setRefreshTime(getResources().getString(R.string.Lastupdate)+ ": "+ str);

		// -1 means no gesture is in progress. Seeding lastY here keeps the first MOVE delta from
		// being measured against -1.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Raw screen Y is used. A positive delta means the finger moved down.
			final float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			
			// The drag is damped by OFFSET_RADIO: a 90 px finger move grows the header by 50 px.
			if (getFirstVisiblePosition() == 0
					&& (headerView.getVisiableHeight() > 0 || deltaY > 0)) {
				// the first item is showing, header has shown or pull down.
				updateHeaderHeight(deltaY / OFFSET_RADIO);
				notifyScrollListener();
			} else if (getLastVisiblePosition() == totalItemCount - 1
					&& (footerView.getBottomMargin() > 0 || deltaY < 0)) {
				// last item, already pulled up or want to pull up.
				updateFooterMargin(-deltaY / OFFSET_RADIO);
			}
			break;
		// UP, CANCEL and every other action end the gesture. Refresh fires only when the header
		// was pulled past its full height, and the header is then reset either way.
		default:
			lastY = -1; // reset
			if (getFirstVisiblePosition() == 0) {
				// invoke refresh
				if (pullRefreshEnable
						&& headerView.getVisiableHeight() > headerHeight) {
					refreshing = true;
					headerView.setState(2); // refreshing
					if (listener != null) {
						listener.onRefresh();
					}
				}
				resetHeaderHeight();
			} else if (getLastVisiblePosition() == totalItemCount - 1) {
				// invoke load more.
				if (pullLoadEnable
						&& footerView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterMargin();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// Runs each frame while the scroller is active. postInvalidate schedules the next frame
		// until the animation ends.
		if (scroller.computeScrollOffset()) {
			if (scrollType == 0) {
				headerView.setVisiableHeight(scroller.getCurrY());
			} else {
				footerView.setBottomMargin(scroller.getCurrY());
			}
			postInvalidate();
			notifyScrollListener();
		}
		super.computeScroll();
	}

	/**
	 * Stores the user's listener instead of replacing this view as the ListView's listener.
	 */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		scrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	/**
	 * Keeps the count ListView reports, which onTouchEvent uses to tell when the last row is on
	 * screen.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// send to user's listener
		this.totalItemCount = totalItemCount;
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	public void setXListViewListener(XListViewListener l) {
		listener = l;
	}

	/**
	 * Finger travel is divided by this; 1.8 turns 90 px of movement into 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f; // damping of the pull distance
	private static final int PULL_LOAD_MORE_DELTA = 50; // when pull up > 50px
														// at bottom, trigger
														// load more.

	/**
	 * implements this interface to get refresh/load more event.
	 */
	public interface XListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
