/*
 * Fetches tab ids and names from the server for the is_sh flag, then builds a horizontally
 * scrolling strip of equal-width radio buttons with a sliding indicator, and a ViewPager holding
 * one FragmentAdmin per tab. Views are looked up, sized and wired only inside the success
 * callback, because the layout depends on the tab count. The tab arrays and is_sh are static so
 * the static pager adapter can read them. Strip and pager keep each other in step: each radio
 * button's id is its tab index, which is also its page index.
 */
package com.ws.bankgz.activity;

import android.app.Activity;
import android.app.AlertDialog;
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
import com.ws.bankgz.fragment.FragmentAdmin;
import com.ws.bankgz.view.SyncHorizontalScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdminActivity extends WsBaseActivity {

    private ImageView iv_nav_indicator;
    private int indicatorWidth;
    private ViewPager mViewPager;

    private TabFragmentPagerAdapter mAdapter;
    private LayoutInflater mInflater;
    private SyncHorizontalScrollView mHsv;
    private RadioGroup rg_nav_content;
    private RelativeLayout rl_nav;
    private AlertDialog dlgbd;
    private String qz;
    /**
     * Filled together from the response: nametab[i] is the id and tabTitle[i] the name of tab i.
     */
    public static String [] nametab;
    public static String [] tabTitle;

    /**
     * Static, so an Intent without an is_sh extra keeps the value left by the previous instance,
     * starting from "0".
     */
    public static String is_sh="0";

    private String is_readtxl;
    private String status;

    /**
     * Left edge of the last selected tab, used as the start of the next indicator slide.
     */
    private int currentIndicatorLeft = 0;
    /**
     * True until the first page scroll or selection; while set, the first onPageScrolled call
     * clicks the initial tab so strip and indicator match status_s.
     */
    private boolean ischeck=true;

    private List<String> list=new ArrayList<>();
    StringBuffer sb = new StringBuffer();
    private ArrayList<HashMap<String, String>> listArray;
    /**
     * Index of the tab to open first; stays 0 when the Intent has no status, and Integer.parseInt
     * throws if status is not a number.
     */
    private int status_s=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.getWsWiewDelegate().setHeadercenter("业务列表");
        this.getWsWiewDelegate()
                .setHeaderLeft(R.drawable.left, "返回", null);

        setContentView(R.layout.activity_tab);
        ischeck=true;

        if (getIntent().hasExtra("is_sh")){
            is_sh = getIntent().getStringExtra("is_sh");
        }
        if (getIntent().hasExtra("status")){
            status = getIntent().getStringExtra("status");
            status_s = Integer.parseInt(status);
        }
        initData();
    }
    private void initData(){
        // Dismissed by stopDialog2 on both the success and the error path.
        DialogUtil.showLoadingDialog(AdminActivity.this);
        String[] keys = {"mod", "action", "u_token","is_sh"};
        String[] vals = {"gz_yw_list", "get_title", Global.getUtoken(), is_sh};
        ThreadPoolUtils.getStrFromServer("https://api.notary.example/api.php/", keys, vals, mhandler,
                new GetHtmlRunnable.CallBack() {
                    @Override
                    public void loadSuccess(Httpbackdata data) {
                        DialogUtil.stopDialog2();
                        listArray = data.getDataListArray();
                        nametab = new String[listArray.size()];
                        tabTitle = new String[listArray.size()];

                        for (int a=0;a<listArray.size();a++){
                            nametab[a] = listArray.get(a).get("id");
                            tabTitle[a] = listArray.get(a).get("name");
                        }
                        // Order matters: views must be found before initViews sizes them, and
                        // setListener needs the radio group and pager in place.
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
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Each tab gets an equal share of the screen width, e.g. 1080 px / 4 tabs = 270 px. An
        // empty list has no tab and no indicator.
        indicatorWidth = listArray.isEmpty() ? 0 : dm.widthPixels / listArray.size();

        ViewGroup.LayoutParams cursor_Params = iv_nav_indicator.getLayoutParams();
        cursor_Params.width = indicatorWidth;// 初始化滑动下标的宽
        iv_nav_indicator.setLayoutParams(cursor_Params);

        // Only the last tab has its indicator moved up front; with 4 tabs of 270 px it slides from
        // 0 to 810 px. Other tabs are reached through the first onPageScrolled click.
        if(status_s == tabTitle.length-1){
            TranslateAnimation animation = new TranslateAnimation(0, indicatorWidth * (tabTitle.length-1), 0, 0);
            animation.setInterpolator(new LinearInterpolator());
            animation.setFillAfter(true);
            iv_nav_indicator.startAnimation(animation);
        }
        mHsv.setSomeParam(rl_nav, null, null,this);
        mInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        initNavigationHSV();

        mAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
        // A limit equal to the tab count keeps every page's fragment alive while swiping.
        mViewPager.setOffscreenPageLimit(tabTitle.length);

        mViewPager.setAdapter(mAdapter);
        // Opening on status_s needs it to be a valid tab index; the arrays are already filled
        // here, which getCount depends on.
        mViewPager.setCurrentItem(status_s);
    }

    /**
     * 初始化HorizontalScrollView
     */
    private void initNavigationHSV() {
        rg_nav_content.removeAllViews();
        for (int i = 0; i < tabTitle.length; i++) {
            RadioButton rb = (RadioButton) mInflater.inflate(R.layout.nav_radiogroup_item, null);
            // The id is the tab index, so onCheckedChanged can use checkedId both as a child index
            // and as a page index.
            rb.setId(i);
            rb.setText(tabTitle[i]);
            // Each button is exactly one indicator width wide, so tab i's left edge is i times
            // that width.
            rb.setLayoutParams(new ViewGroup.LayoutParams(indicatorWidth, ViewGroup.LayoutParams.MATCH_PARENT));// 重设宽度

            rg_nav_content.addView(rb);
        }
    }

    private void findViewById() {
        rl_nav = (RelativeLayout) findViewById(R.id.rl_nav);
        mHsv = (SyncHorizontalScrollView) findViewById(R.id.mHsv);
        rg_nav_content = (RadioGroup) findViewById(R.id.rg_nav_content);
        iv_nav_indicator = (ImageView) findViewById(R.id.iv_nav_indicator);
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
    }

    private void setListener() {
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                ischeck = false;
                if (rg_nav_content != null && rg_nav_content.getChildCount() > position) {
                    ((RadioButton) rg_nav_content.getChildAt(position)).performClick();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if(ischeck){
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
            public void onCheckedChanged(RadioGroup group,final int checkedId) {
                if(rg_nav_content.getChildAt(checkedId)!=null){
                    // Each animation starts from the previous tab's left edge and fills after, so the
                    // indicator slides from the previous tab to this one.
                    TranslateAnimation animation = new TranslateAnimation(currentIndicatorLeft, rg_nav_content.getChildAt(checkedId).getLeft(), 0, 0);
                    animation.setInterpolator(new LinearInterpolator());
                    animation.setFillAfter(true);
                    iv_nav_indicator.startAnimation(animation);

                    // Selecting from the strip also turns the pager to that page.
                    mViewPager.setCurrentItem(checkedId);

                    // Saved after starting the animation so the next slide begins from this tab.
                    currentIndicatorLeft = ((RadioButton) rg_nav_content.getChildAt(checkedId)).getLeft();
                    // With more than three tabs the strip scrolls so the selected tab lines up
                    // where the third tab sits: with 270 px tabs, checkedId 4 targets 1080 − 540 =
                    // 540 px, while checkedId 0 or 1 targets −540 px.
                    if(listArray.size()>3){
                        mHsv.smoothScrollTo((checkedId > 1 ? ((RadioButton) rg_nav_content.getChildAt(checkedId)).getLeft() : 0)
                                - ((RadioButton) rg_nav_content.getChildAt(2)).getLeft(), 0);
                    }
                }
            }
        });
    }
    @Override
    public void onReLoadContent() {

    }

    /**
     * Static, so it cannot reach the activity instance and reads the static nametab, tabTitle and
     * is_sh instead.
     */
    public static class TabFragmentPagerAdapter extends FragmentPagerAdapter{

        public TabFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Every branch builds the same FragmentAdmin with nametab[position] as "id" and is_sh
            // as arguments; cases 0 to 3 differ from the default only in using a fixed index equal
            // to position.
            Fragment ft = null;
            switch (position){
                case 0:
                    ft = new FragmentAdmin();
                    Bundle args = new Bundle();
                    args.putString("id", nametab[0]);
                    args.putString("is_sh",is_sh);
                    ft.setArguments(args);
                    break;
                case 1:
                    ft = new FragmentAdmin();
                    Bundle args1 = new Bundle();
                    args1.putString("id", nametab[1]);
                    args1.putString("is_sh",is_sh);
                    ft.setArguments(args1);
                    break;
                case 2:
                    ft = new FragmentAdmin();
                    Bundle args2 = new Bundle();
                    args2.putString("id", nametab[2]);
                    args2.putString("is_sh",is_sh);
                    ft.setArguments(args2);
                    break;
                case 3:
                    ft = new FragmentAdmin();
                    Bundle args3 = new Bundle();
                    args3.putString("id", nametab[3]);
                    args3.putString("is_sh",is_sh);
                    ft.setArguments(args3);
                    break;
                default:
                    ft = new FragmentAdmin();
                    Bundle args4 = new Bundle();
                    args4.putString("id", nametab[position]);
                    args4.putString("is_sh",is_sh);
                    ft.setArguments(args4);
                    break;
            }
            return ft;
        }

        @Override
        public int getCount() {
            // The page count follows tabTitle, so tabTitle must be filled before the adapter is
            // set.
            return tabTitle.length;
        }

    }

}
