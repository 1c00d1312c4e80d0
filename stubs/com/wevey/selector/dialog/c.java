/*
 * Stand-in for the dialog-selector library's two-button alert dialog (obfuscated names kept as the
 * app calls them): built by d; a() shows it, b() dismisses it. The left button calls the
 * listener's a(View), the right one its b(View).
 */
package com.wevey.selector.dialog;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class c {
    private final Dialog dialog;

    c(final d builder) {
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
        left.setOnClickListener(v -> builder.listener.a(v));
        buttons.addView(left, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button right = new Button(builder.context);
        right.setText(builder.rightText);
        right.setTextColor(res.getColor(builder.rightColor));
        right.setOnClickListener(v -> builder.listener.b(v));
        buttons.addView(right, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);

        dialog = new Dialog(builder.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.getWindow().setLayout((int) (screen.widthPixels * builder.width),
                (int) (screen.heightPixels * builder.height));
    }

    public void a() {
        dialog.show();
    }

    public void b() {
        dialog.dismiss();
    }
}
