/*
 * Stand-in for uk.co.senab.photoview.PhotoView, written from this app's calls: an ImageView built
 * from a layout, showing the avatar (no zooming).
 */
package uk.co.senab.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Both constructors only call ImageView's, while the library's PhotoView also sets up its zoom
 * attacher in them.
 */
public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
