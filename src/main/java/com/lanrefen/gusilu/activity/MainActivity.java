/*
 * Shows the app's main tabbed screen. A bottom row of radio buttons swaps fragments into one
 * container: four tabs load a LiveFragment, each given its own page address, and the last shows
 * MyFragment. onCreate tints the status bar, binds the views, installs the first tab, asks for
 * permissions when logged in, registers with EventBus and requests the schedule that
 * scheduleAlarms later turns into alarms from the alarmBean field. Authenticated requests send the
 * stored login token as a bearer header. Flags here and on the shared Myapp instance stop token,
 * unread-count and profile requests from repeating.
 */
package com.lanrefen.gusilu.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrefen.gusilu.R;
import com.lanrefen.gusilu.base.Myapp;
import com.lanrefen.gusilu.base.TextHolder;
import com.lanrefen.gusilu.base.UrlConstants;
import com.lanrefen.gusilu.bean.AlarmBean;
import com.lanrefen.gusilu.bean.Message;
import com.lanrefen.gusilu.fragment.LiveFragment;
import com.lanrefen.gusilu.fragment.MyFragment;
import com.lanrefen.gusilu.receiver.AlarmReceiver;
import com.lanrefen.gusilu.util.NetworkUtil;
import com.lanrefen.gusilu.util.SharePreferenceUtil;
import com.lanrefen.gusilu.util.ToastUtil;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.readystatesoftware.viewbadger.BadgeView;
import com.yanzhenjie.permission.AndPermission;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends FragmentActivity implements View.OnClickListener{

    private RadioGroup tabGroup;
    private RadioButton liveTab;
    private RadioButton trainTab;
    private RadioButton strategyTab;
    private RadioButton articleTab;
    private RadioButton myTab;
    private LinearLayout bottomBar;
    private RelativeLayout titleBar;
    private TextView titleText;
    private ImageView backButton;
    private FrameLayout container;
    Myapp app;
    private CookieManager cookieManager;
    Message message;
    LinearLayout badgeLayout;
    BadgeView badge;
    AlarmBean alarmBean;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    protected final String className = this.getClass().getName();
    /**
     * Set just before loadUnreadCount, so further taps on the live tab skip the request while this
     * stays true.
     */
    boolean unreadCountLoading = false;
    /**
     * Same guard for the profile request made from the my tab.
     */
    boolean profileLoaded = false;
    private List<Fragment> fragments = new ArrayList();
    /**
     * Time in ms of the last back press that showed the exit hint; starting at 0 means the first
     * press always shows it.
     */
    private long lastBackTime=0;


    /**
     * Sets or clears only FLAG_TRANSLUCENT_STATUS and leaves the other window flags as they are;
     * the edited attributes take effect only once they are passed back through setAttributes. The
     * flag exists from KitKat on, so the caller checks the SDK level.
     */
    @TargetApi( Build.VERSION_CODES.KITKAT )
    private void setTranslucentStatus( boolean on ){
        Window win=getWindow();
        android.view.WindowManager.LayoutParams winParams=win.getAttributes();
        final int bits=WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if( on ){
            winParams.flags|=bits;
        } else{
            winParams.flags&=~bits;
        }
        win.setAttributes( winParams );
    }

    /**
     * Requests phone-state, Wi-Fi-state, task and location permissions under request code 101; the
     * system's answer comes back through onRequestPermissionsResult, which hands it to
     * AndPermission.
     */
    private void requestAppPermissions() {
        AndPermission.with(this)
                .requestCode(101)
                .permission(
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.GET_TASKS,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                )
                .send();
    }

    /**
     * Must run after setContentView, because it looks views up, and after app is assigned, because
     * it reads app.loggedIn.
     */
    private void initViews(){
        container=(FrameLayout)this.findViewById(R.id.main_container);
        tabGroup=(RadioGroup)this.findViewById(R.id.tab_group);
        liveTab=(RadioButton)this.findViewById(R.id.live);
        trainTab=(RadioButton)this.findViewById(R.id.train);
        strategyTab=(RadioButton)this.findViewById(R.id.strategy);
        articleTab=(RadioButton)this.findViewById(R.id.article);
        myTab=(RadioButton)this.findViewById(R.id.my);
        bottomBar=(LinearLayout)this.findViewById(R.id.bottom_bar);
        titleBar=(RelativeLayout)this.findViewById(R.id.title_bar);
        titleText=(TextView)this.findViewById(R.id.title_text);
        backButton=(ImageView)this.findViewById(R.id.back);
        badgeLayout=(LinearLayout) this.findViewById(R.id.badge);
        badge=(BadgeView) this.findViewById(R.id.badge_v);

        liveTab.setOnClickListener(this);
        trainTab.setOnClickListener(this);
        strategyTab.setOnClickListener(this);
        articleTab.setOnClickListener(this);
        myTab.setOnClickListener(this);

        // tokenRefreshed lives on the shared Myapp instance, not on this activity, so a later
        // MainActivity instance skips the refresh; it is set before the request starts, so a
        // pending request is not repeated either.
        if(app.loggedIn && NetworkUtil.CheckConnection(this) && !app.tokenRefreshed){
            app.tokenRefreshed=true;
            refreshToken();
        }
    }





    private void showLiveFragment(){
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Checking the button from code does not call onClick, so the fragment is installed here
        // directly.
        liveTab.setChecked(true);
        LiveFragment liveFragment=new LiveFragment();
        //向Fragment传值
        Bundle bundle =new Bundle();
        // LiveFragment reads the page to show from the "url" argument; the live tab in onClick
        // passes the same value.
        bundle.putString("url","http://m.site.example/home?android=1");
        liveFragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.main_container,liveFragment);
        fragmentTransaction.commit();

    }

    /**
     * These requests call getToken on getLoginUser(), so a logged-in user must exist;
     * loadUnreadCount, loadProfileData and refreshToken are only reached after an app.loggedIn
     * check.
     */
    private void loadUnreadCount(){
        OkHttpUtils.get().addHeader("device","android").addHeader("Authorization","Bearer "+app.getLoginUser().getToken()).url(UrlConstants.unreadCountApiUrl).build().execute(new MessageCountCallback(this));
    }

    private  void loadProfileData(){
        OkHttpUtils.get().addHeader("device","android").addHeader("Authorization","Bearer "+app.getLoginUser().getToken()).url(UrlConstants.orderCountApiUrl).build().execute(new OrderCountCallback(this));
    }

    private void refreshToken(){
        // POSTs with the current token; AutoLoginCallback handles the reply.
        OkHttpUtils.post().addHeader("device","android").addHeader("Authorization","Bearer "+app.getLoginUser().getToken()).url(UrlConstants.refreshTokenApiUrl).build().execute(new AutoLoginCallback(this));
    }

    /**
     * Package-private, so other classes in this package can call it; sends remember=1 with the
     * token and passes the reply to CookieRefreshCallback.
     */
    final void refreshCookies() {
        OkHttpUtils.post().url(UrlConstants.refreshCookieApiUrl).addHeader("device","android").addHeader("Authorization","Bearer "+app.getLoginUser().getToken()).addParams("remember","1").build().execute(new CookieRefreshCallback(this));
    }

    private void loadLiveSchedule(){
        // Sends no Authorization header, unlike the other requests; AlarmTimeCallback receives the
        // schedule.
        OkHttpUtils.get().url(UrlConstants.trainApiUrl).build().execute(new AlarmTimeCallback(this));
    }

    /**
     * For each schedule entry, up to two "HH:mm" start times become one-shot wake-up alarms for
     * today. An alarm is set only when one of the entry's days matches today's slot in days and
     * the time has not passed yet. alarmBean must be filled before this runs, or the loop throws.
     */
    final void scheduleAlarms(){
        AlarmManager m = (AlarmManager) getSystemService( ALARM_SERVICE );
        // Indexed by DAY_OF_WEEK - 1, so Sunday (1) maps to index 0 and Saturday (7) to index 6.
        String[] days={"","","","","","",""};
        for (int i=0;i<alarmBean.getList().size();i++){
            // Times without a colon are skipped; a value like "ab:cd" still gets past this check
            // and makes parseInt throw NumberFormatException.
            if(alarmBean.getList().get(i).getStart_time1().contains(":")){
                int hour=Integer.parseInt(alarmBean.getList().get(i).getStart_time1().split(":")[0]);
                int min=Integer.parseInt(alarmBean.getList().get(i).getStart_time1().split(":")[1]);
                Calendar calendar=Calendar.getInstance();
                long nowt=System.currentTimeMillis();
                calendar.setTimeInMillis(System.currentTimeMillis());
                // Changing the zone after setTimeInMillis keeps the instant and recomputes the
                // fields in GMT+8, so the hour and minute set below are GMT+8 wall-clock times
                // whatever the device zone.
                TimeZone tz =TimeZone.getTimeZone("GMT+8"); // 设置时区 东8区
                calendar.setTimeZone(tz);
                calendar.set(Calendar.HOUR_OF_DAY,hour);
                calendar.set(Calendar.MINUTE,min);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                // Read after the time fields are set, so this is today's weekday in GMT+8.
                int day=calendar.get(Calendar.DAY_OF_WEEK);
                for(int j=0;j<alarmBean.getList().get(i).getDays().size();j++){
                    if(alarmBean.getList().get(i).getDays().get(j).equals(days[day-1])) {
                        long t = calendar.getTimeInMillis();
                        // Times already past today are not scheduled; nothing is set for a later
                        // day.
                        if (nowt <= t) {
                            // ELAPSED_REALTIME_WAKEUP counts on the elapsedRealtime clock, so the
                            // wall-clock delay is added to it. For example, at 09:00 a 10:30 start
                            // gives t - nowt = 5,400,000 ms past the current elapsed time.
                            long lt =  t - nowt + SystemClock.elapsedRealtime();
                            Intent intent = new Intent(this, AlarmReceiver.class);
                            // The action "1"+i keeps each entry's first slot apart from its second
                            // ("2"+i) and from the other entries. With request code 0 for all of
                            // them, a differing action is what gives each alarm its own
                            // PendingIntent instead of reusing one.
                            intent.setAction("1"+i);
                            m.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,lt, PendingIntent.getBroadcast(this, 0, intent, 0));
                            Log.d("111","设置简单闹铃成功!");

                        }
                    }
                }
            }
            // Same steps for the entry's second start time, using the action prefix "2".
            if(alarmBean.getList().get(i).getStart_time2().contains(":")){
                int hour=Integer.parseInt(alarmBean.getList().get(i).getStart_time2().split(":")[0]);
                int min=Integer.parseInt(alarmBean.getList().get(i).getStart_time2().split(":")[1]);
                Calendar calendar=Calendar.getInstance();
                long nowt=System.currentTimeMillis();
                calendar.setTimeInMillis(System.currentTimeMillis());
                TimeZone tz =TimeZone.getTimeZone("GMT+8"); // 设置时区 东8区
                calendar.setTimeZone(tz);
                calendar.set(Calendar.HOUR_OF_DAY,hour);
                calendar.set(Calendar.MINUTE,min);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                int day=calendar.get(Calendar.DAY_OF_WEEK);
                for(int j=0;j<alarmBean.getList().get(i).getDays().size();j++){
                    if(alarmBean.getList().get(i).getDays().get(j).equals(days[day-1])) {
                        long t = calendar.getTimeInMillis();
                        if (nowt <= t) {
                            long lt =  t - nowt + SystemClock.elapsedRealtime();
                            Intent intent = new Intent(this, AlarmReceiver.class);
                            intent.setAction("2"+i);
                            m.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,lt, PendingIntent.getBroadcast(this, 0, intent, 0));
                            Log.d("111","设置简单闹铃成功!");

                        }
                    }
                }
            }

        }

    }

    /**
     * Public entry point for switching to the my tab from outside onClick; unlike that path it
     * does not request profile data and it stores the manager and transaction in the fields.
     */
    public void showMyFragment()
    {
        myTab.setChecked(true);
        fragmentManager = this.getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        MyFragment myFragment=new MyFragment();
        fragmentTransaction.replace(R.id.main_container,myFragment);
        fragmentTransaction.commit();
    }

    /**
     * The stored "user" preference is first overwritten with an empty value and then removed.
     * Cookie removal is written through CookieSyncManager.sync below Lollipop and
     * CookieManager.flush from Lollipop on.
     */
    public void logout() {
        app.loggedIn = false;
        SharePreferenceUtil.saveObject(app, "user", "");
        SharePreferenceUtil.remove(app, "user");
        app.loggedIn = false;

        this.cookieManager = CookieManager.getInstance();
        this.cookieManager.removeSessionCookie();
        this.cookieManager.removeAllCookie();
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
            CookieSyncManager.getInstance().sync();
        }else {
            this.cookieManager.flush();
        }

    }

    //处理返回按键,判断连按两次

    public void handleBackPress() {
        //判断是否连按两次
        if (System.currentTimeMillis() - lastBackTime > 2000) {
            // A press more than 2000 ms after the recorded one only restarts the window. For
            // example, presses at 10,000 and 11,500 ms differ by 1,500, so the second one reaches
            // finish().
            lastBackTime = System.currentTimeMillis();
            ToastUtil.showShort(this, "再按一次将退出程序");
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only these two request-code and result pairs are passed on as EventBus messages; any
        // other result is ignored.
        if(resultCode==RESULT_CANCELED && requestCode==1002){
            EventBus.getDefault().post(new TextHolder("loginrefdata"));
        }else if (resultCode==RESULT_OK && requestCode==1005){
            EventBus.getDefault().post(new TextHolder("Loinginitdate"));
        }
    }


    @Override
    public void onClick(View view) {
        // One transaction per click, committed at the end of the method. Setting the arguments
        // after replace is still in time because nothing is committed until then.
        FragmentTransaction manager =this.getSupportFragmentManager().beginTransaction();
        LiveFragment fragment;
        Bundle bundle =new Bundle();
        switch (view.getId()) {
            case R.id.live:
                liveTab.setChecked(true);
                titleBar.setVisibility(View.VISIBLE);
                //刷新未读消认
                if(app.loggedIn && unreadCountLoading == false){
                    unreadCountLoading=true;
                    loadUnreadCount();
                }

                fragment=new LiveFragment();
                manager.replace(R.id.main_container, fragment);
                bundle.putString("url","http://m.site.example/home?android=1");
                fragment.setArguments(bundle);
                titleText.setText("");
                titleText.setVisibility(View.VISIBLE);
                break;
            case R.id.train:
                trainTab.setChecked(true);
                titleBar.setVisibility(View.VISIBLE);
                fragment=new LiveFragment();
                manager.replace(R.id.main_container, fragment);
                bundle.putString("url","http://m.site.example/train?android=1");
                fragment.setArguments(bundle);
                titleText.setText("");
                titleText.setVisibility(View.VISIBLE);
                break;
            case R.id.strategy:
                strategyTab.setChecked(true);
                titleBar.setVisibility(View.VISIBLE);
                fragment = new LiveFragment();
                manager.replace(R.id.main_container, fragment);
                bundle.putString("url","http://m.site.example/strategy?android=1");
                fragment.setArguments(bundle);
                titleText.setText("");
                titleText.setVisibility(View.VISIBLE);
                break;
            case R.id.article:
                articleTab.setChecked(true);
                titleBar.setVisibility(View.VISIBLE);
                fragment=new LiveFragment();
                manager.replace(R.id.main_container, fragment);
                bundle.putString("url","http://m.site.example/article?android=1");
                fragment.setArguments(bundle);
                titleText.setVisibility(View.VISIBLE);
                titleText.setText("");
                break;
            case R.id.my:
                // Only the title text is hidden; the title bar keeps its state from the previous
                // tab.
                titleText.setVisibility(View.INVISIBLE);
                if(app.loggedIn && profileLoaded==false){
                    profileLoaded=true;
                    loadProfileData();
                }
                myTab.setChecked(true);
                manager.replace(R.id.main_container,new MyFragment());
                break;
        }
        manager.commit();
    }





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // app is assigned before initViews because initViews reads its login and token-refresh
        // flags.
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_main);
        app=Myapp.getInstance();

        // The translucent flag exists from KitKat on; SystemBarTintManager then colours the area
        // under the status bar with JPColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.JPColor);
        initViews();
        showLiveFragment();
        if(app.loggedIn){
            requestAppPermissions();
        }
        // Paired with unregister in onDestroy so the bus does not keep a destroyed activity.
        EventBus.getDefault().register(this);
        loadLiveSchedule();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes to handleBackPress, and super.onKeyDown is skipped for it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    //EventBus通信
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TextHolder text){
        // Runs on the main thread because of ThreadMode.MAIN; "tuichu" logs out, and "notifi" only
        // writes a log line.
        if (text.getText().equals("tuichu")){
            logout();
        }else if(text.getText().equals("notifi")){
            Log.d("111","");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // When an existing instance is brought forward with a new intent, the same "Loinginitdate"
        // event as a 1005 result is posted.
        EventBus.getDefault().post(new TextHolder("Loinginitdate"));
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the result to AndPermission so it can deliver the outcome for request code 101.
        AndPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }


}
