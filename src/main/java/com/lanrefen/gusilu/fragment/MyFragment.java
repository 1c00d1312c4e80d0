/*
 * The user's tab. onCreateView inflates the views, wires the avatar, name and login text to one
 * handler, draws the current sign-in state, then subscribes to EventBus, and onDestroyView
 * unsubscribes. showUser reads Myapp's loggedIn flag and login user afresh each time, so a posted
 * sign-in text makes the tab redraw from whatever Myapp holds then. A tap opens the profile screen
 * when signed in and the login screen otherwise, both for a result that goes to the host activity.
 */
package com.lanrefen.gusilu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanrefen.gusilu.R;
import com.lanrefen.gusilu.activity.Login1Activity;
import com.lanrefen.gusilu.activity.UserInfoActivity;
import com.lanrefen.gusilu.base.Myapp;
import com.lanrefen.gusilu.base.TextHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The "my" tab: the signed-in user's avatar and name, or the login entry, and the purchased entry.
 */
public class MyFragment extends Fragment implements View.OnClickListener {

    private CircleImageView avatarView;
    private TextView nameText;
    private TextView loginText;
    private LinearLayout livesLayout;
    /**
     * Fetched once per view creation; its loggedIn flag and login user are read again on every
     * redraw.
     */
    private Myapp app;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        app = Myapp.getInstance();
        avatarView = (CircleImageView) view.findViewById(R.id.my_avatar);
        nameText = (TextView) view.findViewById(R.id.my_name);
        loginText = (TextView) view.findViewById(R.id.my_login);
        livesLayout = (LinearLayout) view.findViewById(R.id.my_lives_layout);
        avatarView.setOnClickListener(this);
        nameText.setOnClickListener(this);
        loginText.setOnClickListener(this);
        showUser();
        // Paired with the unregister in onDestroyView; a recreated view registers again, and
        // EventBus throws if the same subscriber registers twice.
        EventBus.getDefault().register(this);
        return view;
    }

    /**
     * Signed in: the avatar comes from its URL, showing the default image while it loads, or the
     * default image alone when the URL is empty; the name is shown and the login text hidden.
     * Signed out: default image, login text shown, purchased entry hidden. This method never shows
     * the purchased entry; only the foumai_yes event does.
     */
    private void showUser() {
        if (app.loggedIn) {
            if (app.getLoginUser().getUser().getAvatar().isEmpty()) {
                avatarView.setImageResource(R.mipmap.default_male);
            } else {
                Glide.with(getActivity()).load(app.getLoginUser().getUser().getAvatar()).dontAnimate()
                        .placeholder(R.mipmap.default_male).into(avatarView);
            }
            nameText.setText(app.getLoginUser().getUser().getName());
            nameText.setVisibility(View.VISIBLE);
            loginText.setVisibility(View.GONE);
        } else {
            avatarView.setImageResource(R.mipmap.default_male);
            nameText.setVisibility(View.GONE);
            loginText.setVisibility(View.VISIBLE);
            livesLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The three views share this handler, so which one was tapped makes no difference.
        if (app.loggedIn) {
            // Request code 1002 goes to the host activity's onActivityResult, not to this
            // fragment, because the activity starts it.
            getActivity().startActivityForResult(new Intent(getActivity(), UserInfoActivity.class), 1002);
        } else {
            // The flag on the shared Myapp is set before login starts, so it is already true while
            // the login screen runs; 1005 is the request code the host activity sees.
            app.resultPending = true;
            getActivity().startActivityForResult(new Intent(getActivity(), Login1Activity.class), 1005);
        }
    }

    /**
     * Delivered on the main thread because the handler changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TextHolder event) {
        // Each of these texts only redraws from Myapp's current state, so repeated or mixed events
        // leave the same result.
        if (event.getText().equals("loginrefdata") || event.getText().equals("Loinginitdate")
                || event.getText().equals("loginok") || event.getText().equals("tuichu")) {
            showUser();
        } else if (event.getText().equals("foumai_yes")) {
            livesLayout.setVisibility(View.VISIBLE);
        } else if (event.getText().equals("foumai_no")) {
            livesLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering here rather than in onDestroy matches the registration in onCreateView, so
        // each view lifetime holds exactly one registration.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
