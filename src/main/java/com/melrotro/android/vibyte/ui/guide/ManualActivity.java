/*
 * Runs an on-phone walkthrough of a wearable's screens. A clock overlay must first be unlocked by
 * a double tap, and after that flings swap the mock screen image, its arrow hints and a tip text.
 * Touches reach a GestureDetector through dispatchTouchEvent. Its onFling sorts each swipe into a
 * direction and hands it to showArrowView, which updates the shared preDirection and
 * horizontalFlag state and picks a show…View method. The seven screen bitmaps are decoded in
 * onCreate, freed when the UI is hidden, and decoded again in onStart, which uses the same state
 * to redraw the current screen; the skip button leaves for the login or menu activity.
 */
package com.melrotro.android.vibyte.ui.guide;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrotro.android.vibyte.R;
import com.melrotro.android.vibyte.storage.AccountPrefs;
import com.melrotro.android.vibyte.storage.RealtimeData;
import com.melrotro.android.vibyte.storage.UserManager;
import com.melrotro.android.vibyte.database.TodayDataManager;
import com.melrotro.android.vibyte.util.PermissionChecker;
import com.melrotro.android.vibyte.ui.MenuActivity;
import com.melrotro.android.vibyte.ui.login.LoginActivity;

public class ManualActivity extends Activity implements GestureDetector.OnGestureListener{
    /**
     * Direction codes shared by onFling, showArrowView and preDirection: CENTER is the home
     * screen, TOP the message screen and BOTTOM the sport screen. LEFT and RIGHT record the last
     * horizontal fling on the ring of heart-rate, calorie, distance and step screens.
     */
    final int CENTER = 0;
    final int TOP = 1;
    final int LEFT = 2;
    final int RIGHT = 3;
    final int BOTTOM = 4;
    String TAG = "ManualActivity";

    ImageView arrowLeftIv;
    ImageView arrowRightIv;
    ImageView arrowTopIv;
    ImageView arrowBottomIv;
    TextView clockTv;
    /**
     * Starts true, so onFling ignores every fling until the clock overlay is unlocked; nothing
     * sets it back to true.
     */
    boolean isClock = true;

    ImageView contentIv;
    Button skipBt;
    Animation animation;
    /**
     * Time of the last clock tap; the clock listener compares each new tap with it to detect a
     * double tap.
     */
    long startTime = System.currentTimeMillis();

    Bitmap contentHomeBmp;
    Bitmap contentSportBmp;
    Bitmap contentMessageBmp;
    Bitmap contentHrBmp;
    Bitmap contentCalorialBmp;
    Bitmap contentDistanceBmp;
    Bitmap contentStepBmp;
    /**
     * Set by onTrimMemory after the bitmaps are recycled and cleared by onStart when it decodes
     * them again, so decoding repeats only after the UI was hidden.
     */
    boolean bitmapsRecycled = false;

    TextView  tipTv;

    /**
     * 手势
     */
    private GestureDetector gestureDetector = null;
    /**
     * Last direction accepted by showArrowView; it decides which later flings are allowed and
     * which screen onStart redraws, and showHomeView puts it back to CENTER.
     */
    private int preDirection = CENTER;
    /**当前是隶属于左右哪个界面   初始=0*/
    private int horizontalFlag = 0;

    /**
     * Tip texts that the matching show…View method puts in tipTv; each names the swipes (and, on
     * the sport screen, a tap) available there.
     */
    private String homeTipStr = "点击解锁\r\n左划进入步数界面\r\n右划进入心率测量界面\r\n下划进入活动测量界面\r\n上划查看信息\r\n";
    private String sportTipStr = "单击开始或暂停，右划退出";
    private String messageTipStr = "上滑查看更多信息，右划退出";
    private String stepTipStr = "左划查看距离，右划退出";
    private String calorialTipStr = "左划测量心率，右划查看距离";
    private String distanceTipStr = "左划查看卡路里，右划查看步数";
    private String hrTipStr = "左划退出，右划查看卡路里";

    /**
     * Extra from the launching intent that onKeyDown compares with "DeviceFragment"; it is null
     * when the extra is absent, and the equals call handles that.
     */
    String fromClass;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PermissionChecker.getInstance().checkNotificationPermission(this);

        Intent intent = getIntent();
        fromClass = intent.getStringExtra("fromClass");

        setContentView(R.layout.activity_manual);

        arrowLeftIv = (ImageView) findViewById(R.id.manual_arrow_left);
        arrowRightIv = (ImageView) findViewById(R.id.manual_arrow_right);
        arrowTopIv = (ImageView) findViewById(R.id.manual_arrow_up);
        arrowBottomIv = (ImageView) findViewById(R.id.manual_arrow_down);
        clockTv = (TextView) findViewById(R.id.manual_image_clock);
        // Restarted here so the first clock tap is measured from creation time.
        startTime = System.currentTimeMillis();
        clockTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 一秒内连续点击两次则解锁
                if (System.currentTimeMillis() - startTime < 1000) {
                    isClock = false;
                    clockTv.setVisibility(View.GONE);
                }
                // Updated after the check, so each tap is compared with the one before it: taps at
                // 0 and 1500 ms do not unlock, but a third tap at 2200 ms does because 700 < 1000.
                startTime = System.currentTimeMillis();
            }
        });

        contentIv = (ImageView) findViewById(R.id.manual_image_content);
        tipTv = (TextView) findViewById(android.R.id.text1);

        skipBt = (Button) findViewById(android.R.id.button1);
        animation = AnimationUtils.loadAnimation(this, R.anim.animation_scale);

        // Must run before setImageBitmap; the home image matches the starting state of
        // horizontalFlag 0 and preDirection CENTER.
        decodeScreenBitmaps();
        contentIv.setImageBitmap(contentHomeBmp);

        /**手势*/
        gestureDetector = new GestureDetector(this);

        startAnimation();

        skipBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records that the guide has been seen, whichever screen follows.
                AccountPrefs.getInstance(ManualActivity.this).markFirstUseDone();
                // When a daily reset is due, both the realtime figures and today's stored rows are
                // cleared before the next screen reads them.
                if (UserManager.getInstance(ManualActivity.this).needsDailyReset()) {
                    RealtimeData.getInstance(ManualActivity.this).resetToday(TAG +"->新的一天，重置实时数据");//重置今天的实时数据
                    TodayDataManager.getInstance(ManualActivity.this).clear2(TAG +"->新的一天，删除当天数据");//删除当天数据
                }
                //如果用户尚未登录，则跳转到登录界面登录；如果已经登陆，则直接跳转到主界面
                if (!AccountPrefs.getInstance(ManualActivity.this).isLoggedIn()) {
                    Intent intent = new Intent(ManualActivity.this, LoginActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing instance of the
                    // target, and finish() at the end removes the guide itself so Back does not
                    // return to it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(ManualActivity.this, MenuActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                finish();
            }
        });
    }

    /** Decodes the seven guide screens' bitmaps. */
    private void decodeScreenBitmaps() {
        // Called from onCreate and again from onStart after onTrimMemory recycled the previous
        // set, so each field gets a fresh Bitmap.
        contentHomeBmp = BitmapFactory.decodeResource(getResources(), R.mipmap.content_0);
        contentSportBmp = BitmapFactory.decodeResource(getResources(), R.mipmap.content_1);
        contentMessageBmp = BitmapFactory.decodeResource(getResources(), R.mipmap.content_2);
        contentHrBmp = BitmapFactory.decodeResource(getResources(), R.mipmap.content_3);
        contentCalorialBmp = BitmapFactory.decodeResource(getResources(), R.mipmap.content_4);
        contentDistanceBmp = BitmapFactory.decodeResource(getResources(), R.mipmap.content_5);
        contentStepBmp = BitmapFactory.decodeResource(getResources(), R.mipmap.content_6);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Decodes the screen bitmaps again if they were freed while the UI was hidden.
        if (bitmapsRecycled) {
            bitmapsRecycled = false;
            decodeScreenBitmaps();
            // contentIv still holds a recycled bitmap, so the current screen is redrawn with the
            // new ones. TOP and BOTTOM go straight to message or sport; CENTER, LEFT and RIGHT go
            // through showHorizontalView, where horizontalFlag 0 gives home and -2 gives distance.
            if (preDirection == TOP) {
                showMessageView(TOP);
            } else if (preDirection == BOTTOM) {
                showSportView(BOTTOM);
            } else {
                showHorizontalView();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the native pixel memory of all seven bitmaps once the activity is gone.
        contentHomeBmp.recycle();
        contentSportBmp.recycle();
        contentMessageBmp.recycle();
        contentHrBmp.recycle();
        contentCalorialBmp.recycle();
        contentDistanceBmp.recycle();
        contentStepBmp.recycle();
    }
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        switch (level) {
            // Only the UI-hidden level frees the bitmaps, and the flag makes onStart decode them
            // before the guide is seen again; other levels keep them.
            case TRIM_MEMORY_UI_HIDDEN:
                if(contentHomeBmp != null) contentHomeBmp.recycle();
                if(contentSportBmp != null) contentSportBmp.recycle();
                if(contentMessageBmp != null) contentMessageBmp.recycle();
                if(contentHrBmp != null) contentHrBmp.recycle();
                if(contentCalorialBmp != null) contentCalorialBmp.recycle();
                if(contentDistanceBmp != null) contentDistanceBmp.recycle();
                if(contentStepBmp != null) contentStepBmp.recycle();
                bitmapsRecycled = true;
                break;
            default:break;
        }
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Lets child views such as the clock and skip button handle the event first, then feeds
        // the same event to the gesture detector and returns its result instead of super's.
        super.dispatchTouchEvent(ev);
        return gestureDetector.onTouchEvent(ev);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        // Flings are ignored while the clock overlay is up, yet the method still returns true,
        // consuming the fling either way.
        if (!isClock) {
            //判断上下或者左右
            //（横向的距离变化大则为左右滑动）
            if (Math.abs(e2.getX() - e1.getX()) < Math.abs(e1.getY() - e2.getY())) {
                Log.e(TAG, "上下");
                // Y grows downward, so a difference above 120 px is a downward swipe (BOTTOM);
                // moves of 120 px or less in either direction do nothing.
                if ((e2.getY() - e1.getY()) > 120) {
                    Log.e(TAG, "下");
                    showArrowView(BOTTOM);
                } else if ((e2.getY() - e1.getY()) < -120) {
                    Log.e(TAG, "上");
                    showArrowView(TOP);
                }
            } else {

                Log.e(TAG, "左右");
                // A rightward move of more than 120 px maps to RIGHT and a leftward one to LEFT;
                // for example dx = -200 gives LEFT.
                if ((e2.getX() - e1.getX()) > 120) {
                    Log.e(TAG, "右");
                    showArrowView(RIGHT);

                } else if ((e2.getX() - e1.getX()) < -120) {
                    Log.e(TAG, "左");
                    showArrowView(LEFT);
                }
            }
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        return  gestureDetector.onTouchEvent(event);
    }


    /**
     * Applies one fling direction to the navigation state. Horizontal flings step horizontalFlag
     * by one and redraw; from the message or sport screen only a right fling works, and it returns
     * home; up and down flings are accepted only from home.
     */
    private void showArrowView(int preTBLRDirection) {

        switch (preTBLRDirection) {

            case LEFT:
                switch (preDirection) {
                    case CENTER:
                        // From home the first left fling makes the count -1 and shows steps
                        // directly, the same screen showHorizontalView would pick for -1.
                        horizontalFlag--;
                        preDirection = preTBLRDirection;
                        showStepView();
                        break;
                    case LEFT:
                        horizontalFlag--;
                        preDirection = preTBLRDirection;
                        showHorizontalView();
                        break;
                    // A left fling from TOP or BOTTOM does nothing; the RIGHT case below still
                    // matches only by its own label because this default ends with break.
                    default:
                        break;
                    case  RIGHT:
                        // A left fling after a right one counts back down, for example from 2
                        // (calories) to 1 (heart rate).
                        horizontalFlag--;
                        preDirection = preTBLRDirection;
                        showHorizontalView();
                }
                break;
            case RIGHT:
                switch (preDirection) {
                    case CENTER:
                        horizontalFlag++;
                        preDirection = preTBLRDirection;
                        showHrView();
                        break;
                    case LEFT:
                        horizontalFlag++;
                        preDirection = preTBLRDirection;
                        showHorizontalView();
                        break;
                    case  RIGHT:
                        horizontalFlag++;
                        preDirection = preTBLRDirection;
                        showHorizontalView();
                        break;
                    // From message or sport the count is still 0, and showHomeView resets
                    // preDirection to CENTER right after it is set to RIGHT here.
                    case TOP:
                        preDirection = preTBLRDirection;
                        showHomeView();
                        break;
                    case BOTTOM:
                        preDirection = preTBLRDirection;
                        showHomeView();
                        break;
                    default:
                        break;
                }
                break;
            case TOP:
                // Up flings from any screen but home are logged and dropped, so the message screen
                // is reachable only from home.
                if (preDirection != CENTER) {

                    //提示
                    Log.e(TAG, "preDirection="+preDirection+"       CENTER=" + CENTER);
                    return;
                }
                //提示
                Log.e(TAG, "preDirection="+preDirection+"       CENTER=" + CENTER);

                preDirection = preTBLRDirection;
                showMessageView(TOP);
                break;
            case BOTTOM:
                // Same rule for down flings, so the sport screen is reachable only from home.
                if (preDirection != CENTER) {
                    Log.e(TAG, "preDirection="+preDirection+"       CENTER=" + CENTER);
                    return;
                }
                //提示
                Log.e(TAG, "preDirection="+preDirection+"       CENTER=" + CENTER);
                preDirection = preTBLRDirection;
                showSportView(BOTTOM);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                // Only a guide opened with fromClass "DeviceFragment" goes to the menu on Back;
                // the key event is passed to super in every case.
                if ("DeviceFragment".equals(fromClass)) {
                    Intent intent = new Intent(new Intent(this,MenuActivity.class));
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Resets both navigation values, so reaching home through showHorizontalView at 0 or ±5 starts
     * the ring count over; all four arrows show because every direction works from home.
     */
    private void showHomeView() {
        horizontalFlag = 0;
        preDirection = CENTER;
        arrowLeftIv.setVisibility(View.VISIBLE);
        arrowRightIv.setVisibility(View.VISIBLE);
        arrowTopIv.setVisibility(View.VISIBLE);
        arrowBottomIv.setVisibility(View.VISIBLE);
        contentIv.setImageBitmap(contentHomeBmp);
        tipTv.setText(homeTipStr);
    }
    /**
     * Stores the direction so onStart can redraw this screen; only the right arrow shows since a
     * right fling is the only way out.
     */
    private void showSportView(int preTBLRDirection) {
        preDirection = preTBLRDirection;
        arrowLeftIv.setVisibility(View.GONE);
        arrowRightIv.setVisibility(View.VISIBLE);
        arrowTopIv.setVisibility(View.GONE);
        arrowBottomIv.setVisibility(View.GONE);
        contentIv.setImageBitmap(contentSportBmp);
        tipTv.setText(sportTipStr);
    }

    /**
     * Same layout as showSportView, for the screen reached by an up fling.
     */
    private void showMessageView(int preTBLRDirection) {
        preDirection = preTBLRDirection;
        arrowLeftIv.setVisibility(View.GONE);
        arrowRightIv.setVisibility(View.VISIBLE);
        arrowTopIv.setVisibility(View.GONE);
        arrowBottomIv.setVisibility(View.GONE);
        contentIv.setImageBitmap(contentMessageBmp);
        tipTv.setText(messageTipStr);
    }
    /**
     * The four ring screens share one arrow layout, left and right only, and leave preDirection
     * and horizontalFlag to their callers.
     */
    private void showStepView() {
        arrowLeftIv.setVisibility(View.VISIBLE);
        arrowRightIv.setVisibility(View.VISIBLE);
        arrowTopIv.setVisibility(View.GONE);
        arrowBottomIv.setVisibility(View.GONE);
        contentIv.setImageBitmap(contentStepBmp);
        tipTv.setText(stepTipStr);

    }
    private void showCalorialView() {
        arrowLeftIv.setVisibility(View.VISIBLE);
        arrowRightIv.setVisibility(View.VISIBLE);
        arrowTopIv.setVisibility(View.GONE);
        arrowBottomIv.setVisibility(View.GONE);
        contentIv.setImageBitmap(contentCalorialBmp);
        tipTv.setText(calorialTipStr);

    }
    private void showDistanceView() {
        arrowLeftIv.setVisibility(View.VISIBLE);
        arrowRightIv.setVisibility(View.VISIBLE);
        arrowTopIv.setVisibility(View.GONE);
        arrowBottomIv.setVisibility(View.GONE);
        contentIv.setImageBitmap(contentDistanceBmp);
        tipTv.setText(distanceTipStr);

    }
    private void showHrView() {
        arrowLeftIv.setVisibility(View.VISIBLE);
        arrowRightIv.setVisibility(View.VISIBLE);
        arrowTopIv.setVisibility(View.GONE);
        arrowBottomIv.setVisibility(View.GONE);
        contentIv.setImageBitmap(contentHrBmp);
        tipTv.setText(hrTipStr);
    }

    /**
     * Maps horizontalFlag to a screen. Right flings count up and left flings count down, so a
     * value and its negative lie on opposite sides of the ring: 1 heart rate, 2 calories,
     * 3 distance, 4 steps, -1 steps, -2 distance, -3 calories, -4 heart rate, and 0 and ±5 home.
     * Reaching ±5 calls showHomeView, which resets the count to 0. So five right flings from home
     * go 1, 2, 3, 4 and then back to 0. Values outside -5..5 match no case and leave the screen
     * as it is.
     */
    private void showHorizontalView() {

        // The count stays within -5..5, because each horizontal fling moves it by one and ±5 lands
        // on showHomeView, which sets it back to 0.
        switch (horizontalFlag) {
            case 0:
                showHomeView();
                break;
            case 1:
                showHrView();
                break;
            case 2:
                showCalorialView();
                break;
            case 3:
                showDistanceView();
                break;
            case 4:
                showStepView();
                break;
            case 5:
                showHomeView();
                break;
            case -1:
                showStepView();
                break;
            case -2:
                showDistanceView();
                break;
            case -3:
                showCalorialView();
                break;
            case -4:
                showHrView();
                break;
            case -5:
                showHomeView();
                break;
        }
    }

    public void startAnimation(){
    }
}
