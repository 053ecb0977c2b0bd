/*
 * A SwipeRefreshLayout meant to wrap a WsLoadMoreListView. It passes pull-to-refresh on to an
 * IRefreshAndLoadMoreLisenter, ignores touches while the list is loading a page, and does not
 * intercept mostly horizontal drags. The listener comes from the Context if it implements the
 * interface, or from the setter. The OnRefreshListener is installed only if a listener is already
 * set when bindData runs. Because the installed callback reads the field each time a refresh
 * happens, a later setter call changes where refreshes go.
 */
package com.cylezo.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.ws.app.http.Logger;

import java.util.HashMap;

public class WsSwipeRefreshAndLoadMoreLayout extends SwipeRefreshLayout implements IWsView {
    private int mTouchSlop;
    private float startX;
    private float startY;
    private WsLoadMoreListView mLoadMoreListView;
    private IRefreshAndLoadMoreLisenter refreshAndLoadMoreLisenter;
    private final Context context;

    public interface IRefreshAndLoadMoreLisenter {
        void onRefresh();

        void onLoadMore();
    }

    @Override
    public void bindData(HashMap<String, String> datas) {
        // Only the first child is checked; a load-more list anywhere else is not linked.
        if (mLoadMoreListView == null && getChildAt(0) instanceof WsLoadMoreListView) {
            mLoadMoreListView = (WsLoadMoreListView) getChildAt(0);
        }
        if (refreshAndLoadMoreLisenter != null) {
            // The callback reads refreshAndLoadMoreLisenter when the refresh happens, not when it
            // is installed.
            setOnRefreshListener(new OnRefreshListener() {

                @Override
                public void onRefresh() {
                    Logger.e("lmj111", "dtat21>>>>>>" + refreshAndLoadMoreLisenter);
                    refreshAndLoadMoreLisenter.onRefresh();
                }
            });
        }
    }

    @Override
    public String[] getClick() {
        return new String[0];
    }

    private TypedArray typedArray;
    private String[] clicks;

    @Override
    public void bindData(HashMap<String, String> datas, WsVIewClickListener wsViewClickListener) {
        bindData(datas);
        clicks = WsViewTools.initAttrsByData((Activity) getContext(), datas, clicks);
    }

    @Override
    public String getClassName() {
        return null;
    }

    public WsSwipeRefreshAndLoadMoreLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The touch slop is the distance a finger must move before a drag counts as deliberate; it
        // is used in onInterceptTouchEvent.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        getResources();
        // 设置下拉刷新进度条颜色
        setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        if (context instanceof IRefreshAndLoadMoreLisenter) {
            refreshAndLoadMoreLisenter = (IRefreshAndLoadMoreLisenter) context;
        }
        typedArray = getContext().obtainStyledAttributes(attrs, WsViewTools.getWsAttrsIds(context));
        clicks = WsViewTools.initAttrs(this, context, typedArray);

    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While the list is loading a page, returning false means this layout consumes no events,
        // so a pull-to-refresh cannot start in the middle of a page load.
        if (mLoadMoreListView != null && mLoadMoreListView.isLoading()) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    public void setRefreshAndLoadMoreLisenter(IRefreshAndLoadMoreLisenter refreshAndLoadMoreLisenter) {
        this.refreshAndLoadMoreLisenter = refreshAndLoadMoreLisenter;
    }

    private boolean mIsVpDragger;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean flag = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                startX = ev.getX();
                // Each new gesture starts out as not horizontal.
                mIsVpDragger = false;
                flag = super.onInterceptTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // 横向拖动时不拦截，交给子控件处理
                if (!mIsVpDragger) {
                    float endY = ev.getY();
                    float endX = ev.getX();
                    float distanceX = Math.abs(endX - startX);
                    float distanceY = Math.abs(endY - startY);
                    // Example: with a slop of 8 px, a move of dx 20 and dy 5 marks the gesture as
                    // horizontal. From then on, flag stays false for every later MOVE of that
                    // gesture, and the child gets the drag.
                    if (distanceX > mTouchSlop && distanceX > distanceY) {
                        mIsVpDragger = true;
                        flag = false;
                    } else {
                        flag = super.onInterceptTouchEvent(ev);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clear the horizontal mark so it cannot carry over into the next gesture.
                mIsVpDragger = false;
                flag = super.onInterceptTouchEvent(ev);
                break;
            default:
                flag = super.onInterceptTouchEvent(ev);
                break;
        }
        return flag;
    }
}
