/*
 * Drives FeedBackActivity under Robolectric against the local server that AppHost starts before
 * each test, and judges every submission by the toasts it shows and by whether the screen
 * finishes. The shared submit helper types the text, clicks commit, then runs the main looper
 * until the expected number of toasts appears. The tests cover empty and plain text, a photo that
 * is picked, cleared and picked again, an expired token that is refreshed before a retry, and a
 * void token that forces a new login.
 */
package com.lanrefen.gusilu.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.lanrefen.gusilu.AppHost;
import com.lanrefen.gusilu.R;
import com.lanrefen.gusilu.base.Myapp;
import com.lanrefen.gusilu.util.SharePreferenceUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.lanrefen.gusilu.activity.RegisterTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    @Before
    public void setUp() throws Exception {
        // Sign-ins and tokens live on this server, so it has to be running before any test touches
        // the network.
        AppHost.startServer();
    }

    /** Submits the text and waits for the toasts expected, in that order. */
    static void submit(Activity feedback, String text, String... expected) {
        // The count below is compared exactly, so toasts left over from an earlier submit on the
        // same activity must be cleared first.
        ShadowToast.reset();
        type(feedback, R.id.et_feedback_contact, text);
        feedback.findViewById(R.id.btn_feedback_commit).performClick();
        // Waits up to 8000 ms for the toast count to reach the number expected. In the
        // expired-token case that is two toasts: a failure, then a success.
        AppHost.runUntil(() -> ShadowToast.shownToastCount() == expected.length, 8000);
        // Runs a further 100 ms under a condition that never holds, so a late extra toast still
        // fails the exact count check below.
        AppHost.runUntil(() -> false, 100);
        assertEquals(expected.length, ShadowToast.shownToastCount());
        for (String each : expected) {
            // Each expected text is also the assertion message, so a failure names the toast that
            // is missing.
            assertTrue(each, ShadowToast.showedToast(each));
        }
    }

    @Test
    public void feedbackWithTextAlone() {
        AppHost.signIn("反馈甲", "13774000001", "pass111");
        Activity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // Empty text yields one toast and leaves the activity open, so the same instance can be
        // used for the second submission.
        submit(feedback, "", "内容不能为空！");
        assertFalse(feedback.isFinishing());
        submit(feedback, "页面加载太慢", "提交成功");
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void feedbackWithPickedPhoto() throws Exception {
        AppHost.signIn("反馈乙", "13774000002", "pass222");
        ActivityController<FeedBackActivity> controller = Robolectric.buildActivity(FeedBackActivity.class).setup();
        FeedBackActivity feedback = controller.get();
        ImageView photoView = feedback.findViewById(R.id.iv_feedback_photo);
        String path = ProfileTest.photo(feedback);
        photoView.performClick();
        ProfileTest.pickPhoto(feedback, path);
        // The pause and resume cycle runs before each check of the photo view, and the assertion
        // expects the picked image to be applied by then.
        controller.pause().resume();
        assertTrue(photoView.getDrawable() instanceof BitmapDrawable);
        // Clicking a view that already holds a picked image restores the default drawable, and the
        // next assertion shows that no dialog is left showing.
        photoView.performClick();
        controller.pause().resume();
        assertEquals(R.drawable.feedback_photo, Shadows.shadowOf(photoView.getDrawable()).getCreatedFromResId());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The photo is picked again, so the submission below carries it.
        photoView.performClick();
        ProfileTest.pickPhoto(feedback, path);
        controller.pause().resume();
        submit(feedback, "截图里的按钮点不动", "提交成功");
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void expiredTokenIsRefreshedAndFeedbackSentAgain() {
        AppHost.signIn("反馈丙", "13774000003", "pass333");
        String token = Myapp.getInstance().getLoginUser().getToken();
        // With the token marked expired on the server, the activity is expected to show a failure
        // toast, get a new token and resubmit, ending with the success toast.
        AppHost.server.expireToken(token);
        Activity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        submit(feedback, "登录过期后提交", "提交失败", "提交成功");
        assertTrue(feedback.isFinishing());
        // Proves that the refresh replaced the stored login token.
        assertFalse(token.equals(Myapp.getInstance().getLoginUser().getToken()));
    }

    @Test
    public void voidTokenAsksForLogin() throws Exception {
        AppHost.signIn("反馈丁", "13774000004", "pass444");
        // With the token made void, the second toast asks the user to log in again. The test then
        // expects Login1Activity to be started, the saved user preference to be emptied and a
        // "tuichu" event to be posted.
        ProfileTest.voidToken();
        LoginTest.Events events = new LoginTest.Events();
        // Registering before the activity is built captures the events posted during submit. The
        // finally block unregisters, so the subscriber does not leak into later tests that share
        // the default bus.
        EventBus.getDefault().register(events);
        try {
            Activity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
            submit(feedback, "令牌失效", "提交失败", "用户信息失效，请重新登录");
            Intent next = Shadows.shadowOf(feedback).getNextStartedActivity();
            assertEquals(Login1Activity.class.getName(), next.getComponent().getClassName());
            assertEquals("", SharePreferenceUtil.get(feedback, "user"));
            assertTrue(events.texts.contains("tuichu"));
            // Unlike a successful submit, this path leaves the feedback screen open.
            assertFalse(feedback.isFinishing());
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }
}
