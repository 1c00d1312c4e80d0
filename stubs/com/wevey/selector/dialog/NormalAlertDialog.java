/*
 * Stand-in for the dialog-selector library's two-button alert dialog, written from this app's calls:
 * built by its Builder (height and width as shares of the screen, title shown or not, title,
 * content and button texts and their colour resources, the listener); show() shows it, dismiss()
 * dismisses it. The left button calls the listener's clickLeftButton(View), the right one its
 * clickRightButton(View).
 */
package com.wevey.selector.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NormalAlertDialog {
    private final Dialog dialog;

    NormalAlertDialog(final Builder builder) {
        Resources res = builder.context.getResources();
        DisplayMetrics screen = res.getDisplayMetrics();
        LinearLayout root = new LinearLayout(builder.context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        TextView title = new TextView(builder.context);
        title.setText(builder.title);
        title.setTextColor(res.getColor(builder.titleColor));
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, (int) (12 * screen.density), 0, 0);
        title.setVisibility(builder.titleVisible ? View.VISIBLE : View.GONE);
        root.addView(title);

        TextView message = new TextView(builder.context);
        message.setText(builder.message);
        message.setTextColor(res.getColor(builder.messageColor));
        message.setTextSize(16);
        message.setGravity(Gravity.CENTER);
        root.addView(message, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout buttons = new LinearLayout(builder.context);
        Button left = new Button(builder.context);
        left.setText(builder.leftText);
        left.setTextColor(res.getColor(builder.leftColor));
        left.setOnClickListener(v -> builder.listener.clickLeftButton(v));
        buttons.addView(left, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button right = new Button(builder.context);
        right.setText(builder.rightText);
        right.setTextColor(res.getColor(builder.rightColor));
        right.setOnClickListener(v -> builder.listener.clickRightButton(v));
        buttons.addView(right, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);

        dialog = new Dialog(builder.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.getWindow().setLayout((int) (screen.widthPixels * builder.width),
                (int) (screen.heightPixels * builder.height));
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class Builder {
        final Context context;
        float height;
        float width;
        boolean titleVisible;
        String title;
        String message;
        String leftText;
        String rightText;
        int titleColor;
        int messageColor;
        int leftColor;
        int rightColor;
        DialogOnClickListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setHeight(float height) {
            this.height = height;
            return this;
        }

        public Builder setWidth(float width) {
            this.width = width;
            return this;
        }

        public Builder setTitleVisible(boolean titleVisible) {
            this.titleVisible = titleVisible;
            return this;
        }

        public Builder setTitleText(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitleTextColor(int titleColor) {
            this.titleColor = titleColor;
            return this;
        }

        public Builder setContentText(String message) {
            this.message = message;
            return this;
        }

        public Builder setContentTextColor(int messageColor) {
            this.messageColor = messageColor;
            return this;
        }

        public Builder setLeftButtonText(String leftText) {
            this.leftText = leftText;
            return this;
        }

        public Builder setLeftButtonTextColor(int leftColor) {
            this.leftColor = leftColor;
            return this;
        }

        public Builder setRightButtonText(String rightText) {
            this.rightText = rightText;
            return this;
        }

        public Builder setRightButtonTextColor(int rightColor) {
            this.rightColor = rightColor;
            return this;
        }

        public Builder setOnClickListener(DialogOnClickListener listener) {
            this.listener = listener;
            return this;
        }

        public NormalAlertDialog build() {
            return new NormalAlertDialog(this);
        }
    }
}
