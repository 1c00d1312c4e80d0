/*
 * Stand-in for cn.sharesdk.framework.ShareSDK (sign-in service, not rebuilt), written from this
 * app's calls: initSDK, stopSDK, getPlatform(context, name).
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    /**
     * Does nothing here, while ShareSDK's own initSDK sets up the SDK.
     */
    public static void initSDK(Context context) {
    }

    public static void stopSDK(Context context) {
    }

    public static Platform getPlatform(Context context, String name) {
        return new Platform(context, name);
    }
}
