/*
 * Shows a row of business-category tabs above a ViewPager of FragmentAuthentication pages,
 * building both from a list fetched from the server. onCreate reads an optional starting tab
 * index, then initData requests the list. Only its success callback fills the shared static arrays
 * nametab (ids) and tabTitle (names), then binds views, builds the tab bar and pager, and installs
 * listeners, in that order. The RadioGroup and the ViewPager drive each other: choosing a page
 * clicks the matching radio button, and checking a button slides the indicator image, selects that
 * page and scrolls the tab bar.
 */
package com.ws.bankgz.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.cylezo.view.activity.WsBaseActivity;
import com.ws.app.base.config.Global;
import com.ws.app.http.GetHtmlRunnable;
import com.ws.app.http.Httpbackdata;
import com.ws.app.http.ThreadPoolUtils;
import com.ws.app.utils.dialog.DialogUtil;
import com.ws.bankgz.R;
import com.ws.bankgz.fragment.FragmentAuthentication;
import com.ws.bankgz.view.SyncHorizontalScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 业务认证类别
 *
 */
public class AuthenticationActivity extends WsBaseActivity {

    //标签列表
    public static String[] tabTitle;
    /**
     * Kept static so the static TabFragmentPagerAdapter can read the ids; each index matches the
     * same index in tabTitle and the page position.
     */
    public static String[] nametab;

    /**
     * Passed unchanged as "is_sh" to every page fragment.
     */
    public static String is_sh = "0";
    private ViewPager mViewPager;// 页卡内容
    private ImageView iv_nav_indicator;// 动画图片
    private RelativeLayout rl_nav;//包含水平滚动TabHost的父RelativeLayout
    private RadioGroup rg_nav_content;// 横向的RadioGroup
    private TabFragmentPagerAdapter mAdapter;// Fragment适配器
    private SyncHorizontalScrollView mHsv;// 自定义的HorizontialScrollView，能够监听滚动并能将控件移动到指定位置
    private LayoutInflater mInflater;
    private int indicatorWidth;// 水平滚动条宽度
    private int currentIndicatorLeft = 0;// 当前按钮距离左边的距离=currentIndicatorLeft
    private ArrayList<HashMap<String, String>> listArray;
    private String is_readtxl, qz, status;
    /**
     * True until the pager's first scroll event, selection or scroll-state change; used once to
     * check the starting tab.
     */
    private boolean ischeck = true;
    private List<String> list = new ArrayList<String>();
    StringBuffer sb = new StringBuffer();
    private AlertDialog dlgbd;
    /**
     * Index of the tab and page shown first; stays 0 when no "status" extra is given.
     */
    private int status_s = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWsWiewDelegate().setHeadercenter("业务列表");
        getWsWiewDelegate().setHeaderLeft(R.drawable.left, "返回", null);
        setContentView(R.layout.activity_tab);
        ischeck = true;
        if (getIntent().hasExtra("status")) {
            //表示跳转过来
            status = getIntent().getStringExtra("status");
            // The extra is read as a decimal string and used directly as the starting page and tab
            // index.
            status_s = Integer.parseInt(status);
        }

        initData();
    }

    private void initData() {
        DialogUtil.showLoadingDialog(this);
        String[] keys = {"mod", "action", "u_token"};
        String[] vals = {"gzy_yw_list", "get_title", Global.getUtoken()};
        ThreadPoolUtils.getStrFromServer("https://api.example/api.php/", keys, vals, mhandler, new GetHtmlRunnable.CallBack() {
            @Override
            public void loadSuccess(Httpbackdata data) {
                // Each returned row supplies "id" and "name"; both arrays are filled in the same
                // loop, so index i in either refers to the same tab.
                DialogUtil.stopDialog2();
                listArray = data.getDataListArray();
                nametab = new String[listArray.size()];
                tabTitle = new String[listArray.size()];
                for (int i = 0; i < listArray.size(); i++) {
                    nametab[i] = listArray.get(i).get("id");
                    tabTitle[i] = listArray.get(i).get("name");
                }

                // Views must be bound before initViews sizes them, and setListener expects the
                // RadioGroup to already hold one button per tab.
                findViewById();
                initViews();
                setListener();
            }

            @Override
            public void loadError(String error) {
                DialogUtil.stopDialog2();
                showLong(error);
            }
        });
    }

    public void initViews() {
        // 获取屏幕信息，现阶段是为了获取屏幕宽度（宽度将作为tab标签的水平宽度），也能提取其他信息
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 标签的宽度indicatorWidth=屏幕宽度/标签数量
        // indicatorWidth这里赋值给tab标签宽度和ImageView宽度
        indicatorWidth = listArray.isEmpty() ? 0 : dm.widthPixels / listArray.size();
        ViewGroup.LayoutParams cursor_Params = iv_nav_indicator.getLayoutParams();
        cursor_Params.width = indicatorWidth;// 初始化滑动下标的宽
        iv_nav_indicator.setLayoutParams(cursor_Params);

        // Slides the indicator straight to the last tab when that is the starting one; with 4 tabs
        // of 270 pixels it moves from 0 to 810.
        if (status_s == tabTitle.length - 1) {
            //表示打开最后一个页面
            TranslateAnimation animation = new TranslateAnimation(0, indicatorWidth * (tabTitle.length - 1), 0, 0);
            animation.setInterpolator(new LinearInterpolator());
            animation.setFillAfter(true);// True:图片停在动画结束位置
            iv_nav_indicator.startAnimation(animation);// 开始动画
        }
        mHsv.setSomeParam(rl_nav, null, null, this);
        // 关于HorizontialScrollView的滚动:向右滚动距离=当前按钮左边的距离-第3个按钮左边的距离

        mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 初始化HorizontialScrollView
        initNavigationHSV();

        mAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
        // A limit equal to the tab count keeps every page's fragment attached instead of releasing
        // pages far from the current one.
        mViewPager.setOffscreenPageLimit(tabTitle.length);
        mViewPager.setAdapter(mAdapter);
        // Opens on the starting page; the matching radio button is checked later by the first
        // onPageScrolled call.
        mViewPager.setCurrentItem(status_s);
    }

    /**
     * HorizontialScrollView中放置RadioGroup
     */
    private void initNavigationHSV() {
        // Cleared first so a repeated call does not append a second set of buttons.
        rg_nav_content.removeAllViews();

        for (int i = 0; i < tabTitle.length; i++) {
            RadioButton rb = (RadioButton) mInflater.inflate(R.layout.nav_radiogroup_item, null);
            // Each button's id equals its index, which onCheckedChanged uses as both child index
            // and page index.
            rb.setId(i);
            rb.setText(tabTitle[i]);
            rb.setLayoutParams(new ViewGroup.LayoutParams(indicatorWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            rg_nav_content.addView(rb);
        }
    }

    /**
     * 实例化含需要操作的控件
     */
    private void findViewById() {
        rl_nav = (RelativeLayout) findViewById(R.id.rl_nav);
        mHsv = (SyncHorizontalScrollView) findViewById(R.id.mHsv);
        rg_nav_content = (RadioGroup) findViewById(R.id.rg_nav_content);
        iv_nav_indicator = (ImageView) findViewById(R.id.iv_nav_indicator);
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
    }

    /**
     * 设置tab按钮和viewpage滑动的监听
     */
    private void setListener() {
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) { // 播放手动切换的动画
                // performClick checks the button, which fires onCheckedChanged; that calls
                // setCurrentItem with the page already shown, so the exchange ends there.
                ischeck = false;
                if (rg_nav_content != null && rg_nav_content.getChildCount() > position) {
                    ((RadioButton) rg_nav_content.getChildAt(position)).performClick();//定位到指定位置
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (ischeck) {//首次滚动时选中初始标签
                    // Syncs the tab bar to the starting page, which setCurrentItem alone does not
                    // do.
                    rg_nav_content.getChildAt(status_s).performClick();
                    ischeck = false;
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                ischeck = false;
            }
        });

        rg_nav_content.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (rg_nav_content.getChildAt(checkedId) != null) {
                    // Animates from the left edge stored after the previous check (0 before the
                    // first) to the new button's left edge, then stores that edge for the next
                    // move.
                    TranslateAnimation animation = new TranslateAnimation(currentIndicatorLeft, rg_nav_content.getChildAt(checkedId).getLeft(), 0, 0);
                    animation.setInterpolator(new LinearInterpolator());
                    animation.setFillAfter(true);//停留在动画结束位置
                    iv_nav_indicator.startAnimation(animation);
                    mViewPager.setCurrentItem(checkedId);

                    // 保存当前RadioButton的x值
                    currentIndicatorLeft = ((RadioButton) rg_nav_content.getChildAt(checkedId)).getLeft();

                    // The scroll target is the checked button's left edge minus the third
                    // button's, so the checked tab lands in third place; with 270-pixel tabs,
                    // checking index 3 gives 810 − 540 = 270. Indexes 0 and 1 use 0 as their edge,
                    // and the size check guarantees a third button exists.
                    if (listArray.size() > 3) {//tab菜单数量大于3滑动
                        mHsv.smoothScrollTo((checkedId > 1 ? ((RadioButton) rg_nav_content.getChildAt(checkedId)).getLeft() : 0) - ((RadioButton) rg_nav_content.getChildAt(2)).getLeft(), 0);
                    }
                }
            }
        });
    }

    @Override
    public void onReLoadContent() {

    }

    /**
     * Static, so page data comes from the static nametab, tabTitle and is_sh fields, which must be
     * filled before getCount or getItem runs.
     */
    public static class TabFragmentPagerAdapter extends FragmentPagerAdapter {

        public TabFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Every branch, the numbered cases included, creates the same fragment type with id
            // nametab[position] and the current is_sh, so a position maps directly to the row
            // index of the server list.
            Fragment ft = null;
            //判断fragment数量
            switch (position) {
                case 0:
                    ft = new FragmentAuthentication();
                    Bundle args0 = new Bundle();
                    args0.putString("id", nametab[0]);
                    args0.putString("is_sh", is_sh);
                    ft.setArguments(args0);

                    break;

                case 1:
                    ft = new FragmentAuthentication();
                    Bundle args1 = new Bundle();
                    args1.putString("id", nametab[1]);
                    args1.putString("is_sh", is_sh);
                    ft.setArguments(args1);
                    break;

                case 2:
                    ft = new FragmentAuthentication();
                    Bundle args2 = new Bundle();
                    args2.putString("id", nametab[2]);
                    args2.putString("is_sh", is_sh);
                    ft.setArguments(args2);
                    break;

                case 3:
                    ft = new FragmentAuthentication();
                    Bundle args3 = new Bundle();
                    args3.putString("id", nametab[3]);
                    args3.putString("is_sh", is_sh);
                    ft.setArguments(args3);
                    break;

                default:
                    ft = new FragmentAuthentication();
                    Bundle args = new Bundle();
                    args.putString("id", nametab[position]);
                    args.putString("is_sh", is_sh);
                    ft.setArguments(args);
                    break;

            }

            return ft;
        }

        @Override
        public int getCount() {
            return tabTitle.length;
        }
    }
}
