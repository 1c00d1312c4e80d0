/*
 * Stand-in for the dialog-selector library's selection-list dialog (obfuscated names kept as the
 * app calls them): built by h; a(List) sets the items (Buttons whose click calls the listener's
 * a(Button, position)), a() shows it, b() dismisses it; its cancel button dismisses it.
 */
package com.wevey.selector.dialog;

import android.app.Dialog;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class e {
    private final h builder;
    private final Dialog dialog;
    private final LinearLayout items;
    private final float density;

    e(h builder) {
        this.builder = builder;
        Resources res = builder.context.getResources();
        density = res.getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(builder.context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(res.getColor(builder.backgroundColor));

        TextView title = new TextView(builder.context);
        title.setText(builder.title);
        title.setTextSize(builder.titleTextSize);
        title.setTextColor(res.getColor(builder.titleColor));
        title.setGravity(Gravity.CENTER);
        root.addView(title, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (builder.titleHeight * density)));

        items = new LinearLayout(builder.context);
        items.setOrientation(LinearLayout.VERTICAL);
        root.addView(items);

        Button cancel = new Button(builder.context);
        cancel.setText(builder.cancelText);
        cancel.setTextSize(builder.itemTextSize);
        cancel.setOnClickListener(v -> b());
        root.addView(cancel, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (builder.itemHeight * density)));

        dialog = new Dialog(builder.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        dialog.setCancelable(builder.cancelable);
        dialog.getWindow().setLayout((int) (res.getDisplayMetrics().widthPixels * builder.width),
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void a(List<String> texts) {
        items.removeAllViews();
        for (int i = 0; i < texts.size(); i++) {
            final int position = i;
            final Button item = new Button(builder.context);
            item.setText(texts.get(i));
            item.setTextSize(builder.itemTextSize);
            item.setOnClickListener(v -> builder.listener.a(item, position));
            items.addView(item, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (int) (builder.itemHeight * density)));
        }
    }

    public void a() {
        dialog.show();
    }

    public void b() {
        dialog.dismiss();
    }
}
