/*
 * Stand-in for cn.sharesdk.framework.Platform (sign-in service, not rebuilt), written from this
 * app's calls: the client counts as valid only when the WeChat app ("com.tencent.mm") is installed;
 * no account is ever stored; showUser cannot sign in and reports an error to the listener.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.pm.PackageManager;

public class Platform {
    private final Context context;
    private final String name;
    private PlatformActionListener listener;

    Platform(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public void SSOSetting(boolean disabled) {
    }

    public boolean isClientValid() {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isValid() {
        return false;
    }

    public void removeAccount() {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * This always reports an error to the listener. Real ShareSDK signs the user in and delivers
     * the profile through onComplete.
     */
    public void showUser(String account) {
        listener.onError(this, 8, new UnsupportedOperationException(name + " sign-in is not available"));
    }
}
