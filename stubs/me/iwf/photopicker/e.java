/*
 * Stand-in for the photopicker library's builder (obfuscated names kept as the app calls them):
 * e.a() starts it, a(int) photo count, a/b/c(boolean) camera, gif and preview options (all ignored:
 * the stand-in picks one photo), a(activity, requestCode) opens PhotoPickerActivity for a result.
 */
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;

public class e {

    public static e a() {
        return new e();
    }

    public e a(int photoCount) {
        return this;
    }

    public e a(boolean option) {
        return this;
    }

    public e b(boolean option) {
        return this;
    }

    public e c(boolean option) {
        return this;
    }

    public void a(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, PhotoPickerActivity.class), requestCode);
    }
}
