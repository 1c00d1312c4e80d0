/*
 * Stand-in for the dialog-selector library's selection-list dialog, written from this app's calls:
 * built by its Builder (cancel on touching outside, cancelable, title, title and item heights in dp,
 * title and item text sizes in sp, title and background colour resources, width as a share of the
 * screen, the cancel button's text, the listener); setDatas(List) sets the items (Buttons whose
 * click calls the listener's onItemClick(Button, position)), show() shows it, dismiss() dismisses
 * it; its cancel button dismisses it.
 */
package com.wevey.selector.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class NormalSelectionDialog {
    private final Builder builder;
    private final Dialog dialog;
    private final LinearLayout items;
    private final float density;

    NormalSelectionDialog(Builder builder) {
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
        cancel.setOnClickListener(v -> dismiss());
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

    public void setDatas(List<String> texts) {
        items.removeAllViews();
        for (int i = 0; i < texts.size(); i++) {
            final int position = i;
            final Button item = new Button(builder.context);
            item.setText(texts.get(i));
            item.setTextSize(builder.itemTextSize);
            item.setOnClickListener(v -> builder.listener.onItemClick(item, position));
            items.addView(item, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (int) (builder.itemHeight * density)));
        }
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }


    public static class Builder {
        final Context context;
        boolean canceledOnTouchOutside;
        boolean cancelable;
        String title;
        int titleHeight;
        int titleTextSize;
        int titleColor;
        int itemHeight;
        int itemTextSize;
        int backgroundColor;
        float width;
        String cancelText;
        DialogOnItemClickListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setTitleText(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitleHeight(int titleHeight) {
            this.titleHeight = titleHeight;
            return this;
        }

        public Builder setTitleTextSize(int titleTextSize) {
            this.titleTextSize = titleTextSize;
            return this;
        }

        public Builder setTitleTextColor(int titleColor) {
            this.titleColor = titleColor;
            return this;
        }

        public Builder setItemHeight(int itemHeight) {
            this.itemHeight = itemHeight;
            return this;
        }

        public Builder setWidth(float width) {
            this.width = width;
            return this;
        }

        public Builder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder setItemTextSize(int itemTextSize) {
            this.itemTextSize = itemTextSize;
            return this;
        }

        public Builder setCancelButtonText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setOnItemListener(DialogOnItemClickListener listener) {
            this.listener = listener;
            return this;
        }

        public NormalSelectionDialog build() {
            return new NormalSelectionDialog(this);
        }
    }
}
