/*
 * Application object that restores the saved user and alarm settings at start-up. It exposes them,
 * plus a set of plain public fields, to every screen through getInstance or getApplication. Only
 * the alarm setter persists; the callbacks save the user themselves through SharePreferenceUtil
 * under "user".
 */
package com.lanrefen.gusilu.base;

import android.app.Application;

import com.lanrefen.gusilu.bean.AlarmBean;
import com.lanrefen.gusilu.bean.User;
import com.lanrefen.gusilu.util.SharePreferenceUtil;

import cn.jpush.android.api.JPushInterface;

/**
 * The application: holds the signed-in user and the flags and values that screens hand on to each
 * other.
 */
public class Myapp extends Application {

    /**
     * Set in onCreate, so getInstance returns null before the application has been created.
     */
    private static Myapp instance;

    private User user;
    private AlarmBean alarmBean;

    public boolean loggedIn;
    public String registrationId;
    // Set once the token has been refreshed in this run.
    public boolean tokenRefreshed;
    public boolean needLogin;
    // A login screen was opened for a result that is still to be delivered.
    public boolean resultPending;
    public boolean loginOk;
    public boolean userInfoUpdated;
    public boolean needReloadUser;
    public boolean canLookPhoto;
    public String orderId;
    public String returnUrl;
    // The order id taken from a pay link.
    public String payUrl;
    // The product id taken from a create-order link.
    public String orderUrl;
    public boolean fromPayUrl;

    public static Myapp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Read once at start-up; nothing here updates the field afterwards.
        registrationId = JPushInterface.getRegistrationID(this);
        // The user saved at the last login is signed in again.
        user = SharePreferenceUtil.readObject(this, "user", User.class);
        if (user != null) {
            loggedIn = true;
        }
        alarmBean = SharePreferenceUtil.readObject(this, "alarmBean", AlarmBean.class);
    }

    public User getLoginUser() {
        return user;
    }

    /**
     * Replaces the in-memory user only; callers save it themselves.
     */
    public void setLoginUser(User user) {
        this.user = user;
    }

    public AlarmBean getAlarmBean() {
        return alarmBean;
    }

    public void setAlarmBean(AlarmBean alarmBean) {
        this.alarmBean = alarmBean;
        // Saved at once, so the alarm settings survive a restart.
        SharePreferenceUtil.saveObject(this, "alarmBean", alarmBean);
    }
}
