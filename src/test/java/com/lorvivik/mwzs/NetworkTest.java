/*
 * Checks the app's Retrofit services and its Rx error handling against the test server. send
 * pushes any Observable through the app's errorHandler and schedulerTransformer and then settles,
 * so observer callbacks have run when it returns. startMain brings up the main activity, which
 * then receives any login-screen start caused by a session error. registerAndLogin makes a
 * logged-in member through SMS registration. The tests cover successful answers, a server status
 * message, an invalid session and a connection failure.
 */
package com.lorvivik.mwzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.lorvivik.mwzs.common.UserInfoManager;
import com.lorvivik.mwzs.entity.AppLatestInfo;
import com.lorvivik.mwzs.entity.GameItemEntity;
import com.lorvivik.mwzs.entity.GiftEntity;
import com.lorvivik.mwzs.entity.MemberEntity;
import com.lorvivik.mwzs.entity.UserInfo;
import com.lorvivik.mwzs.network.RetrofitHelper;
import com.lorvivik.mwzs.network.RxTransformers;
import com.lorvivik.mwzs.network.base.DataObserver;
import com.lorvivik.mwzs.network.base.ListObserver;
import com.lorvivik.mwzs.network.client.RetrofitClient;
import com.lorvivik.mwzs.ui.user.login.username.LoginByUsernameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

/** The app's four Retrofit clients against the stand-in, and the error paths its observers branch on. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    /**
     * Sets three app-cache flags to false and grants storage permission before launch.
     */
    static Activity startMain() {
        SLApp.getAppCache().setAgreePrivacy(false);
        SLApp.getAppCache().setShowPermissionDialog(false);
        SLApp.getAppCache().setShowGuide(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The screen after the launched one is taken as main; clearing its started-activity queue
        // makes later getNextStartedActivity checks see only starts caused by the test.
        Activity main = AppRun.next(AppRun.launch());
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    /** Sends the call as the app does: errors mapped, answered on the main thread, into the observer. */
    static <O extends DisposableObserver<Object>> O send(Observable<?> call, O observer) {
        // The unchecked cast lets any Observable feed a DisposableObserver<Object>; the observer's
        // own type is only relied on when it reads the data.
        @SuppressWarnings("unchecked")
        Observable<Object> c = (Observable<Object>) call;
        c.compose(RxTransformers.INSTANCE.errorHandler()).compose(RxTransformers.INSTANCE.schedulerTransformer()).subscribeWith(observer);
        // Settling before returning lets callers read what the observer collected at once.
        AppRun.settle();
        return observer;
    }

    /** Registers a new member through UserApi and logs in as the register screen does. */
    static UserInfo registerAndLogin() {
        // Worked example: nextInt(89999999) gives 0 to 89999998, so the suffix runs from 10000000
        // to 99999998 and the mobile is always eleven digits.
        String mobile = "139" + (10000000 + new Random().nextInt(89999999));
        // The code must be sent first so SERVER.smsCode can read it back for register.
        send(RetrofitHelper.Companion.getInstance().getSdkApi().sendSmsCode(mobile, "register"), new DataObserver<Object>());
        List<MemberEntity<UserInfo>> got = new ArrayList<>();
        send(RetrofitHelper.Companion.getInstance().getSdkApi().register(mobile, AppRun.SERVER.smsCode(mobile, "register")),
                new DataObserver<MemberEntity<UserInfo>>() {
                    @Override
                    public void onData(MemberEntity<UserInfo> data) {
                        got.add(data);
                    }
                });
        // Throws if onData never ran, for example when registration answered with an error.
        UserInfo user = got.get(0).getMember();
        // The token arrives on the MemberEntity, not on the member, so it is copied over before
        // login.
        user.setAccess_token(got.get(0).getAccess_token());
        UserInfoManager.getInstance().login(user);
        return user;
    }

    @Test
    public void eachClientReachesTheStandInAndAnswersIntoTheObservers() {
        startMain();
        RetrofitHelper helper = RetrofitHelper.Companion.getInstance();
        List<GameItemEntity> games = new ArrayList<>();
        send(helper.getUserApi().getTodayNewGameList(1, "1"), new ListObserver<GameItemEntity>() {
            @Override
            protected void onList(List<? extends GameItemEntity> result) {
                games.addAll(result);
            }
        });
        assertFalse("GameService: the game list", games.isEmpty());

        List<Object> answers = new ArrayList<>();
        send(helper.getApiService().fetchAppUpdate(), new DataObserver<AppLatestInfo>() {
            @Override
            public void onData(AppLatestInfo data) {
                answers.add(data.getVersion());
            }
        });
        send(RetrofitClient.INSTANCE.getApiService().getGiftDetail("11", "2", "sign", ""), new DataObserver<GiftEntity>() {
            @Override
            public void onData(GiftEntity data) {
                answers.add(data.getId());
            }
        });
        // Two answers mean both onData callbacks ran.
        assertEquals("ApiService: the latest version; GameGiftApi: the gift", 2, answers.size());
        // Index 1 is the gift id because the update call was sent first and send settles before
        // returning.
        assertEquals("11", answers.get(1));

        UserInfo user = registerAndLogin();
        assertFalse("UserApi: a token for the new member", user.getAccess_token().isEmpty());
        assertTrue(UserInfoManager.getInstance().isLogin());
    }

    @Test
    public void aStatusOtherThanOneShowsTheServersMessage() {
        Activity main = startMain();
        registerAndLogin();
        // An unknown game id gets a status other than one, and the server's message is shown as
        // the toast.
        send(RetrofitHelper.Companion.getInstance().getUserApi().statisticsInstall("no-such-game", "a"), new DataObserver<Object>());
        assertEquals("游戏不存在", ShadowToast.getTextOfLatestToast());
        assertTrue("an ordinary error keeps the user logged in", UserInfoManager.getInstance().isLogin());
        // An ordinary error starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** 1003 (a token the server did not issue) and 401 (no token) both log out and open the login screen. */
    @Test
    public void anInvalidSessionLogsOutAndOpensLogin() {
        Activity main = startMain();
        registerAndLogin();
        // A token the server never issued makes the next call answer 1003.
        UserInfoManager.getInstance().getUserInfo().setAccess_token("stale-token");
        send(RetrofitHelper.Companion.getInstance().getSdkApi().setPassword("123456", "123456"), new DataObserver<Object>());
        assertFalse(UserInfoManager.getInstance().isLogin());
        Intent login = shadowOf(main).getNextStartedActivity();
        assertNotNull(login);
        assertEquals(LoginByUsernameActivity.class.getName(), login.getComponent().getClassName());

        // Now logged out, the same call goes without a token and takes the 401 path, with its own
        // toast.
        send(RetrofitHelper.Companion.getInstance().getSdkApi().setPassword("123456", "123456"), new DataObserver<Object>());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginByUsernameActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNetworkFailureShowsTheFailureText() {
        startMain();
        // An error Observable reaches errorHandler directly; no request is made.
        send(Observable.error(new ConnectException("refused")), new DataObserver<Object>());
        assertEquals("当前的网络不给力，请检查网络连接！", ShadowToast.getTextOfLatestToast());
    }
}
