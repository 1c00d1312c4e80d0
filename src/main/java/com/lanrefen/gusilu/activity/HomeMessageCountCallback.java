/*
 * Updates HomeActivity's unread-message badges from the count reply. handleMessageCount parses the
 * body into the activity's message field, then shows or hides messageLayout and reviewLayout
 * together and clears unreadCountLoading. Empty bodies and request errors are only logged.
 */
package com.lanrefen.gusilu.activity;

import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.lanrefen.gusilu.bean.Message;
import com.lanrefen.gusilu.callback.ApiCallback;

import okhttp3.Call;

/**
 * Callback for the unread message count
 */
class HomeMessageCountCallback extends ApiCallback {
    final HomeActivity activity;
    HomeMessageCountCallback(HomeActivity activity) {
        this.activity = activity;
    }

    /**
     * Errors are only logged; unreadCountLoading is not reset here.
     */
    @Override
    public void onError(Call call, Exception e, int id) {
        Log.d("aaa", "用户信息失效1");
    }

    @Override
    public void onResponse(String response, int id) {
        handleMessageCount(response, id);
    }

    /**
     * Both badges show the same message count, and a count of zero or less hides both layouts.
     */
    public void handleMessageCount(String response, int id) {
        // An empty body keeps the previous message object and leaves unreadCountLoading as it was.
        if (!"".equals(response)) {
            Gson gson = new Gson();
            // The parsed object replaces activity.message, so other code reading that field sees
            // the latest count.
            activity.message = gson.fromJson(response, Message.class);
            if (activity.message.getCount() > 0) {
                activity.messageLayout.setVisibility(View.VISIBLE);
                // Example: a count of 3 shows both layouts with the text "3" on each badge. A
                // count of 0 hides both layouts and leaves the badge text as it was.
                activity.messageBadge.setText("" + activity.message.getCount());
                activity.reviewLayout.setVisibility(View.VISIBLE);
                activity.reviewBadge.setText("" + activity.message.getCount());
            } else {
                activity.messageLayout.setVisibility(View.GONE);
                activity.reviewLayout.setVisibility(View.GONE);
            }
            // Cleared only after a non-empty reply has been applied.
            activity.unreadCountLoading = false;
            Log.d("aaa", "获取到用户信息");
        } else {
            Log.d("aaa", "用户信息失效2");
        }
    }
}
