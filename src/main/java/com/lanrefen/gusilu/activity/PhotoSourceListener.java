package com.lanrefen.gusilu.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.widget.Button;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

/**
 * Photo source choice for FeedBackActivity. Index 0 takes a camera shot; any other index opens the
 * picker.
 */
class PhotoSourceListener implements com.wevey.selector.dialog.b {
    final FeedBackActivity activity;

    PhotoSourceListener(FeedBackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(Button button, int index) {
        if (index == 0) {
            File folder = Environment.getExternalStorageDirectory();
            DateFormat fmt = new DateFormat();
            // The file name is built from the current time down to the second.
            String picname = fmt.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
            // Kept on the activity so the result for request code 1 can find the file.
            activity.cameraFile = new File(folder, picname);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(activity.cameraFile));
            // The camera uses request code 1; the picker uses 233.
            activity.startActivityForResult(intent, 1);

        } else {

            me.iwf.photopicker.e.a().a(1).c(false).b(false).a(false).
                    a(activity, 233);
        }

        // Runs after either choice.
        activity.photoDialog.b();
    }
}
