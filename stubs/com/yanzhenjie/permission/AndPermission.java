/*
 * Stand-in for com.yanzhenjie.permission.AndPermission, written from this app's calls:
 * with(activity).requestCode(n).permission(...).send() asks the platform for the permissions;
 * onRequestPermissionsResult(...) takes the platform's answer.
 */
package com.yanzhenjie.permission;

import android.app.Activity;

public class AndPermission {

    public static Request with(Activity activity) {
        return new Request(activity);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode,
                                                  String[] permissions, int[] grantResults) {
        // The app acts on no answer (it declares no receiver for the outcome), so nothing is delivered.
    }

    public static class Request {
        private final Activity activity;
        private int requestCode;
        private String[] permissions;

        Request(Activity activity) {
            this.activity = activity;
        }

        public Request requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Request permission(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        /**
         * Calls Activity.requestPermissions, which exists only from API 23. AndPermission itself
         * reports success without asking on older releases.
         */
        public void send() {
            activity.requestPermissions(permissions, requestCode);
        }
    }
}
