/*
 * Extends ListView with a pull-down header and a load-more footer. onTouchEvent grows the header
 * as the user drags down from the top. On release beyond the content height, it enters refreshing
 * and calls IXListViewListener.onRefresh, and the owner calls stopRefresh when done. Load more
 * starts from a footer click or when scrolling stops on the last position. It calls onLoadMore,
 * and the owner answers with stopLoadMore. The pullRefreshing and pullLoading flags keep a second
 * request from starting while one is running.
 */
package com.mall.wine.ui.component.XListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.mall.wine.R;

/**
 * 支持下拉刷新、上拉加载更多的ListView
 * 头部(xlistview_header)与底部(xlistview_footer)不是列表项, 列表位置比适配器位置多1
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
    // 下拉距离与头部显示高度之比
    private static final float OFFSET_RADIO = 1.8f;

    /**
     * Raw Y of the previous touch event, or -1 when no gesture is being tracked.
     */
    private float lastY = -1;
    private IXListViewListener listViewListener;

    private View headerView;
    private View headerContent;
    private TextView headerHintTextView;
    private TextView headerTimeTextView;
    /**
     * The header height past which a release triggers a refresh, and at which the header holds
     * while refreshing.
     */
    private int headerContentHeight;
    private boolean enablePullRefresh = true;
    private boolean pullRefreshing = false;

    private View footerContent;
    private TextView footerHintTextView;
    private boolean enablePullLoad;
    private boolean pullLoading;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        headerView = inflater.inflate(R.layout.xlistview_header, null);
        // The header starts at zero height, so it stays hidden until pulled.
        headerView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        headerContent = headerView.findViewById(R.id.xlistview_header_content);
        headerHintTextView = (TextView) headerView.findViewById(R.id.xlistview_header_hint_textview);
        headerTimeTextView = (TextView) headerView.findViewById(R.id.xlistview_header_time);
        headerContentHeight = headerContent.getLayoutParams().height;
        addHeaderView(headerView, null, false);

        View footerView = inflater.inflate(R.layout.xlistview_footer, null);
        footerContent = footerView.findViewById(R.id.xlistview_footer_content);
        footerHintTextView = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
        footerContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footerView, null, false);
        // The footer starts hidden until the owner enables loading.
        setPullLoadEnable(false);
        // Uses super so the list receives its own scroll events and can detect reaching the
        // footer.
        super.setOnScrollListener(this);
    }

    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
        // INVISIBLE hides the header content but keeps its layout.
        headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
        if (!enable) {
            // Disabling also clears the loading flag, so a later enable can start loading again.
            pullLoading = false;
        }
        footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void stopRefresh() {
        if (pullRefreshing) {
            pullRefreshing = false;
            headerHintTextView.setText(R.string.xlistview_header_hint_normal);
            // Collapses the header only if a refresh was running; otherwise the call does nothing.
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        pullLoading = false;
        footerHintTextView.setText(R.string.xlistview_footer_hint_normal);
    }

    public void setRefreshTime(String time) {
        headerTimeTextView.setText(getContext().getString(R.string.xlistview_header_last_time) + time);
    }

    public void setXListViewListener(IXListViewListener listener) {
        listViewListener = listener;
    }

    private int getHeaderHeight() {
        return headerView.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        // Negative heights clamp to 0, which happens when the user pushes back up past the top.
        headerView.getLayoutParams().height = Math.max(height, 0);
        headerView.requestLayout();
    }

    private void startLoadMore() {
        // Load more must be enabled, not already running, and have a listener to call.
        if (enablePullLoad && !pullLoading && listViewListener != null) {
            pullLoading = true;
            footerHintTextView.setText(R.string.xlistview_header_hint_loading);
            listViewListener.onLoadMore(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastY = ev.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            // When no ACTION_DOWN was seen, the first move only sets the baseline, giving a deltaY
            // of 0.
            if (lastY < 0) {
                lastY = ev.getRawY();
            }
            float deltaY = ev.getRawY() - lastY;
            lastY = ev.getRawY();
            // Pulling applies only while the first row is visible and either the header is already
            // open or the finger moves down. This lets an upward drag shrink an open header.
            if (enablePullRefresh && !pullRefreshing && getFirstVisiblePosition() == 0
                    && (getHeaderHeight() > 0 || deltaY > 0)) {
                // Movement is divided by OFFSET_RADIO, so a 90-pixel drag grows the header by 50
                // pixels.
                setHeaderHeight((int) (getHeaderHeight() + deltaY / OFFSET_RADIO));
                headerHintTextView.setText(getHeaderHeight() > headerContentHeight
                        ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
                // Keeps the list at the top while the header grows.
                setSelection(0);
            }
            break;
        // UP, CANCEL and any other action end the tracked gesture.
        default:
            lastY = -1;
            // A release beyond the content height snaps the header to that height and calls
            // onRefresh. A shorter pull springs back to 0 unless a refresh is already showing.
            if (enablePullRefresh && !pullRefreshing && getHeaderHeight() > headerContentHeight) {
                pullRefreshing = true;
                headerHintTextView.setText(R.string.xlistview_header_hint_loading);
                setHeaderHeight(headerContentHeight);
                if (listViewListener != null) {
                    listViewListener.onRefresh(this);
                }
            } else if (!pullRefreshing) {
                setHeaderHeight(0);
            }
            break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 滚动停在最后一行时加载更多
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() >= getCount() - 1) {
            // getCount includes the header and footer. With 10 items it is 12, so positions run 0
            // to 11, and loading starts once position 11, the footer, is visible.
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Implemented by the owner, which should answer each callback with stopRefresh or
     * stopLoadMore.
     */
    public interface IXListViewListener {
        void onRefresh(XListView xListView);

        void onLoadMore(XListView xListView);
    }
}
