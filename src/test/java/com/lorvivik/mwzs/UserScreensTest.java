package com.lorvivik.mwzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;


import com.lorvivik.mwzs.common.UserInfoManager;
import com.lorvivik.mwzs.ui.user.MineInfoEditActivity;
import com.lorvivik.mwzs.ui.user.feedback.QuestionFeedbackActivity;
import com.lorvivik.mwzs.ui.user.login.register.MobileRegisterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J19 profile edit, J21 feedback: the user's own screens, logged in on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserScreensTest {

    @Before
    public void logIn() {
        AccountTest.register(AppRun.start(new Intent(RuntimeEnvironment.getApplication(), MobileRegisterActivity.class)), AccountTest.newMobile());
    }

    /** J19: choosing a gender and submitting saves it on the server and in the stored user. */
    @Test
    public void profileEditSavesGender() {
        Activity edit = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), MineInfoEditActivity.class));
        AccountTest.click(edit, R.id.tv_sex);
        AppRun.click(AppRun.dialog().getWindow().getDecorView(), R.id.tv_woman);
        AccountTest.click(edit, R.id.tv_right);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2, UserInfoManager.getInstance().getUserInfo().getGender());
        assertTrue(edit.isFinishing());
    }

    /** J21: feedback opened as a suggestion is sent and closes the screen; empty content is refused. */
    @Test
    public void feedbackIsSent() {
        Activity fb = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), QuestionFeedbackActivity.class)
                .putExtra("key_to_feedback_suggest", true));
        AccountTest.click(fb, R.id.tv_submit);
        assertEquals("请输入反馈内容!", ShadowToast.getTextOfLatestToast());
        ((EditText) fb.findViewById(R.id.et_content)).setText("下载太慢");
        AccountTest.click(fb, R.id.tv_submit);
        assertEquals("反馈成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(fb.isFinishing());
    }

}
