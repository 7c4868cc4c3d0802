/*
 * Hosts the detail screen for one workout as four swipeable pages (chart, detail, pace, route)
 * under a TabLayout, and uses its public static fields as data shared with those fragments;
 * MapFragment, for example, reads totalStep, distance and calories. Tab selection records the
 * visible page in currFragmentTag, and the share buttons use that tag to pick which fragment
 * captures and shares its screen. Because the statics outlive the activity, clear resets them when
 * the user leaves through Back or the header back arrow. Every touch is also passed to the chart
 * fragment before normal dispatch.
 */
package com.melrotro.android.vibyte.ui.sport;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrotro.android.vibyte.R;
import com.melrotro.android.vibyte.error.ErrorReporter;
import com.melrotro.android.vibyte.model.Measurement;

import java.util.ArrayList;
import java.util.List;

public class SportDetailActivity extends FragmentActivity {

    private List<String> list_title;
    private List<Fragment> list_fragment;//ViewPager的数据源

    private WithspeedFragment withspeedFragment;
    private ChartsFragment chartsFragment;
    private DetailFragment detailFragment;
    private MapFragment mapFragment;
    private TabLayout tabLayout;
    private ViewPager vp_FindFragment_pager;
    String datetimeStr;
    RelativeLayout shareLayout;
    /**
     * Start time parts, public and static so other classes can read them; nothing in this class
     * assigns them.
     */
    public static int startYear;
    public static int startMonth;
    public static int startDay;
    public static int startHour;
    public static int startMinute;
    public static int startSecond;
    String TAG = "SportDetailActivity";
    private FragmentPagerAdapter fAdapter;

    public static final int MEASURE_TIME = 15;
    /**
     * This field is static. onCreate() resets it to the first tab and tab selection changes it;
     * clear() does not reset it.
     */
    public static String currFragmentTag = "ChartsFragment";//当前展示的Fragment
    public static int activeVersion = 3;

    /**
     * Static lists that clear empties and sets to null; being static, they survive between
     * openings of this screen unless cleared.
     */
    public static List<Float> withSpeedList = null;
    public static List<Float> withSpeedRunList = null;
    public static float withspeedMax;//区间平均速度
    public static float withspeedMin;//区间平均速度
    public static float withspeedAvg;//区间平均速度
    public static float withspeedRunMax;//跑步段落中的平均速度
    public static float withspeedRunMin;//跑步段落中的平均速度


    public static List<Float> stepnList = null;
    public static List<Float> stepAddList;
    public static List<Float> hrList;
    public static float stepLength;//步幅
    public static float speedMax;//跑步实时速度最大值
    public static float speedAvg;//跑步实时速度平均值
    public static List<Float> speedList = null;//跑步实时速度
    public static List<Measurement> distanceWithspeedList = null;//区间速度跑步（快走）
    public static float distanceWithspeedMax;//区间速度跑步（快走）
    public static float distanceWithspeedMin;//区间速度跑步（快走）
    public static float distanceWithspeedAvg;//区间速度跑步（快走）
    public static int hrMax = 0;
    public static int hrMin = 0;
    public static int hrAvg = 0;
    public static int stepNMax = 0;
    public static int stepNMin = 0;
    public static int stepNAvg = 0;
    /**
     * Display strings that MapFragment passes straight to setText; clear puts them back to "-".
     */
    public static String totalStep = "-";
    public static String calories = "-";//卡路里
    public static String distance = "-";//距离

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure during setup is reported, leaving the activity open with whatever had been
        // built.
        try {
            setContentView(R.layout.activity_timehr);
            datetimeStr = getIntent().getStringExtra("datetime_value");
            shareLayout = (RelativeLayout) findViewById(R.id.share_layout);

            // The tag is static and may still name the tab a previous instance left open, while
            // the new pager starts on the first page.
            currFragmentTag = "ChartsFragment";
            initControls();

            TextView textView = (TextView) findViewById(R.id.head_text);
            textView.setText(datetimeStr);
            initEvents();

        } catch (Exception e) {
            ErrorReporter.report(SportDetailActivity.this, TAG, "onCreate()", e.toString());
        }
    }

    private void initEvents() {
        findViewById(R.id.head_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clear runs before finish so the static data does not carry into the next opening
                // of the screen.
                clear();
                finish();
            }
        });
        findViewById(R.id.share_wxs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareLayout.setVisibility(View.GONE);
                // Any tag other than the three named here, including "MapFragment", goes to the
                // route page.
                if (currFragmentTag.equals("ChartsFragment")) {
                    chartsFragment.shareToFriendsLine();
                } else if (currFragmentTag.equals("DetailFragment")) {
                    detailFragment.shareToFriendsLine();
                } else if (currFragmentTag.equals("WithspeedFragment")) {
                    withspeedFragment.shareToFriendsLine();
                } else {
                    mapFragment.shareToFriendsLine();
                }
            }
        });
        findViewById(R.id.share_cancle_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareLayout.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.share_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareLayout.setVisibility(View.GONE);
                // share_wx dispatches on the same tag, but calls shareToFriend for the chart,
                // detail and route pages.
                if (currFragmentTag.equals("ChartsFragment")) {
                    chartsFragment.shareToFriend();
                } else if (currFragmentTag.equals("DetailFragment")) {
                    detailFragment.shareToFriend();
                } else if (currFragmentTag.equals("WithspeedFragment")) {
                    withspeedFragment.shareToFriendsLine();
                } else {
                    mapFragment.shareToFriend();
                }
            }
        });
        findViewById(R.id.head_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share panel opens only here; each share choice and the cancel button hide it
                // again before acting.
                shareLayout.setVisibility(View.VISIBLE);
            }
        });
        // Setting a listener makes the overlay clickable, so taps on its empty area are consumed
        // instead of reaching the pages beneath.
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                return;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The share panel is hidden whenever the activity pauses, so it is closed when the user
        // returns.
        shareLayout.setVisibility(View.GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch's coordinates go to the chart fragment whatever tab is visible, and the
        // event is then dispatched normally.
        if (chartsFragment != null) {
            chartsFragment.onTouchEvent(ev.getX(), ev.getY());
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of Back clears the statics; super then handles the key as usual.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            clear();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void clear() {
        // Each list is cleared and set to null only when it is non-empty, so an empty list stays
        // in place; a second call finds null lists and only resets the numbers again.
        if (stepAddList != null && stepAddList.size() > 0) {
            stepAddList.clear();
            stepAddList = null;
        }
        if (withSpeedList != null && withSpeedList.size() > 0) {
            withSpeedList.clear();
            withSpeedList = null;
        }
        if (withSpeedRunList != null && withSpeedRunList.size() > 0) {
            withSpeedRunList.clear();
            withSpeedRunList = null;
        }
        if (stepnList != null && stepnList.size() > 0) {
            stepnList.clear();
            stepnList = null;
        }
        if (speedList != null && speedList.size() > 0) {
            speedList.clear();
            speedList = null;
        }
        if (distanceWithspeedList != null && distanceWithspeedList.size() > 0) {
            distanceWithspeedList.clear();
            distanceWithspeedList = null;
        }
        totalStep = "-";
        calories = "-";//卡路里
        distance = "-";//距离
        datetimeStr = "";
        hrMax = 0;
        hrMin = 0;
        hrAvg = 0;
        stepNMax = 0;
        stepNMin = 0;
        stepNAvg = 0;
        speedMax = 0f;
        speedAvg = 0f;
        withspeedMax = 0f;
        withspeedMin = 0f;
        withspeedAvg = 0f;
        withspeedRunMax = 0f;
        withspeedRunMin = 0f;
    }

    /**
     * 初始化控件
     */
    private void initControls() {
        try {
            tabLayout = (TabLayout) findViewById(R.id.tab_FindFragment_title);
            vp_FindFragment_pager = (ViewPager) findViewById(R.id.vp_FindFragment_pager);

            //初始化ViewPager页面的集合
            mapFragment = new MapFragment();
            chartsFragment = new ChartsFragment();
            withspeedFragment = new WithspeedFragment();
            detailFragment = new DetailFragment();

            list_fragment = new ArrayList<>();
            list_fragment.add(chartsFragment);
            list_fragment.add(detailFragment);
            list_fragment.add(withspeedFragment);
            list_fragment.add(mapFragment);

            //初始化ViewPager页面集合的标题
            list_title = new ArrayList<>();
            list_title.add("图表");
            list_title.add("详细");
            list_title.add("配速");
            list_title.add("路线");

            // Only three tabs are added by hand, but setupWithViewPager below rebuilds the tabs
            // from the adapter's page titles, one per page.
            tabLayout.setTabMode(tabLayout.MODE_FIXED);
            tabLayout.addTab(tabLayout.newTab().setText(list_title.get(0)));//添加tab选项卡
            tabLayout.addTab(tabLayout.newTab().setText(list_title.get(1)));
            tabLayout.addTab(tabLayout.newTab().setText(list_title.get(2)));

            //给ViewPager设置适配器
            fAdapter = new TabAdapter(getSupportFragmentManager(), list_fragment, list_title);
            vp_FindFragment_pager.setAdapter(fAdapter);
            // 将TabLayout和ViewPager关联起来：
            tabLayout.setupWithViewPager(vp_FindFragment_pager);
            // Positions follow list_fragment order, so position 3, the route page, falls to the
            // else branch.
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {//从0开始
                    if (tab.getPosition() == 0) {
                        currFragmentTag = "ChartsFragment";
                    } else if (tab.getPosition() == 1) {
                        currFragmentTag = "DetailFragment";
                    } else if (tab.getPosition() == 2) {
                        currFragmentTag = "WithspeedFragment";
                    } else {
                        currFragmentTag = "MapFragment";
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

        } catch (Exception e) {
            ErrorReporter.report(SportDetailActivity.this, TAG, "initControls()", e.toString());
        }
    }

    //适配器　
    public class TabAdapter extends FragmentPagerAdapter {
        private List<Fragment> list_fragment;
        private List<String> list_Title;

        /**
         * Keeps the given lists as passed; getCount uses the title count while getItem indexes the
         * fragment list, so both must hold the same number of entries, four here.
         */
        public TabAdapter(FragmentManager fm, List<Fragment> list_fragment, List<String> list_Title) {
            super(fm);
            this.list_fragment = list_fragment;
            this.list_Title = list_Title;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps any position inside the title list; with four titles, position 5
            // gives index 1.
            return list_Title.get(position % list_Title.size());
        }

        //得到每个页面
        @Override
        public Fragment getItem(int position) {
            // Returns the instances created in initControls, ordered charts, detail, pace, route.
            return list_fragment.get(position);
        }

        //页面数量
        @Override
        public int getCount() {
            return list_Title.size();
        }
    }
}
