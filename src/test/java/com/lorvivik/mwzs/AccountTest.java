/*
 * Robolectric tests that drive the account screens by typing into fields and clicking views. They
 * read SMS codes straight from AppRun.SERVER and check each outcome through UserInfoManager's
 * login state and user info. Every test starts logged out through the @Before method, and each
 * registers a fresh random mobile so that tests do not share an account. click settles pending
 * work after each tap, so the next assertion sees the server's answer.
 */
package com.lorvivik.mwzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.lorvivik.mwzs.common.UserInfoManager;
import com.lorvivik.mwzs.ui.game.detail.gift.GiftDetailActivity;
import com.lorvivik.mwzs.ui.user.login.InviteCodeRegisterActivity;
import com.lorvivik.mwzs.ui.user.login.SetPwdActivity;
import com.lorvivik.mwzs.ui.user.login.bind.BindMobileActivity;
import com.lorvivik.mwzs.ui.user.login.mobile.LoginByMobileActivity;
import com.lorvivik.mwzs.ui.user.login.pwd.forget.CheckSuccessSetPwdActivity;
import com.lorvivik.mwzs.ui.user.login.pwd.forget.ForgetPwdActivity;
import com.lorvivik.mwzs.ui.user.login.register.MobileRegisterActivity;
import com.lorvivik.mwzs.ui.user.login.username.LoginByUsernameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Accounts: login, register, passwords, bind mobile, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void loggedOut() {
        // UserInfoManager is a shared instance, so a login left over from another test would
        // otherwise change which screens open.
        UserInfoManager.getInstance().logout();
    }

    static String newMobile() {
        // The result is always 11 characters: "13" plus the random value zero-padded to nine
        // digits. For example, 0.0423 gives 42300000, which pads to 042300000, making 13042300000.
        // Math.random stays below 1, so the value never needs more than nine digits.
        return "13" + String.format("%09d", (long) (Math.random() * 1e9));
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        AppRun.click(a.getWindow().getDecorView(), id);
    }

    /** Registers through the app's register screen and returns the registered mobile; the user is logged in. */
    static Activity register(Activity register, String mobile) {
        type(register, R.id.et_mobile, mobile);
        click(register, R.id.tv_get_code);
        // The code must be requested first through tv_get_code, so that the server holds one for
        // this mobile under the "register" purpose.
        type(register, R.id.et_code, AppRun.SERVER.smsCode(mobile, "register"));
        // Ticks the agreement box before submitting. register returns whatever activity the app
        // opens next, which the first test expects to be SetPwdActivity.
        click(register, R.id.iv_agreement);
        click(register, R.id.tv_register);
        return AppRun.next(register);
    }

    /** A logged-out action opens login; register from there, set a password, log out, then log in with it. */
    @Test
    public void loggedOutActionRegistersSetsPasswordAndLogsInByUsername() {
        // Opens gift detail with gift and game ids of "1". Tapping tv_to_mine_gift while logged
        // out is expected to open LoginByUsernameActivity instead.
        Activity gift = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), GiftDetailActivity.class)
                .putExtra("key_gift_id", "1").putExtra("key_game_id", "1"));
        click(gift, R.id.tv_to_mine_gift);
        Activity login = AppRun.next(gift);
        assertEquals(LoginByUsernameActivity.class, login.getClass());

        click(login, R.id.tv_to_mobile_register);
        Activity reg = AppRun.next(login);
        assertEquals(MobileRegisterActivity.class, reg.getClass());
        String mobile = newMobile();
        Activity setPwd = register(reg, mobile);
        assertTrue(UserInfoManager.getInstance().isLogin());
        assertEquals(mobile, UserInfoManager.getInstance().getUserInfo().getMobile());
        assertEquals(SetPwdActivity.class, setPwd.getClass());
        type(setPwd, R.id.et_pwd, "secret123");
        type(setPwd, R.id.et_confirm_pwd, "secret123");
        click(setPwd, R.id.tv_set);
        // Setting the password closes this screen; the login activity stays open behind it and is
        // reused below.
        assertTrue(setPwd.isFinishing());

        // Logs out directly, not through a screen, so the same login activity instance can be
        // typed into again.
        UserInfoManager.getInstance().logout();
        assertFalse(UserInfoManager.getInstance().isLogin());
        type(login, R.id.et_username, mobile);
        type(login, R.id.et_pwd, "wrong999");
        click(login, R.id.tv_login);
        // The wrong password goes first, to show that a failed attempt leaves the user logged out
        // and the form usable for the retry.
        assertFalse("a wrong password does not log in", UserInfoManager.getInstance().isLogin());
        type(login, R.id.et_pwd, "secret123");
        click(login, R.id.tv_login);
        assertTrue(UserInfoManager.getInstance().isLogin());
        assertTrue(login.isFinishing());
    }

    /** Registering a mobile that already has an account is refused (501) and logs nobody in. */
    @Test
    public void registeringAnExistingMobileIsRefused() {
        String mobile = newMobile();
        register(AppRun.start(new Intent(RuntimeEnvironment.getApplication(), MobileRegisterActivity.class)), mobile);
        UserInfoManager.getInstance().logout();
        Activity again = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), MobileRegisterActivity.class));
        type(again, R.id.et_mobile, mobile);
        click(again, R.id.tv_get_code);
        // assertNull passes only when SERVER.smsCode has no code for this mobile and the
        // "register" purpose after the second request; otherwise the message string fails the
        // assertion.
        assertNull(AppRun.SERVER.smsCode(mobile, "register") == null ? null : "code issued again");
        assertFalse(UserInfoManager.getInstance().isLogin());
    }

    /** SMS login with the code the stand-in issued; an invalid mobile asks for no code; a wrong code logs nobody in. */
    @Test
    public void smsLoginNeedsAValidMobileAndTheIssuedCode() {
        String mobile = newMobile();
        register(AppRun.start(new Intent(RuntimeEnvironment.getApplication(), MobileRegisterActivity.class)), mobile);
        UserInfoManager.getInstance().logout();
        Activity login = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), LoginByMobileActivity.class));
        // Seven digits, against the 11 that newMobile makes; the check below expects that no login
        // code exists for it.
        type(login, R.id.et_mobile, "1380013");
        click(login, R.id.tv_get_code);
        assertNull(AppRun.SERVER.smsCode("1380013", "login"));

        type(login, R.id.et_mobile, mobile);
        String code = smsCode(login, mobile);
        // Chooses a code that is sure to differ from the issued one: "111111" if the issued code
        // is "000000", else "000000".
        type(login, R.id.et_code, code.equals("000000") ? "111111" : "000000");
        click(login, R.id.tv_login);
        assertFalse(UserInfoManager.getInstance().isLogin());
        type(login, R.id.et_code, code);
        click(login, R.id.tv_login);
        assertTrue(UserInfoManager.getInstance().isLogin());
        assertEquals(mobile, UserInfoManager.getInstance().getUserInfo().getMobile());
    }

    /**
     * Requests a login code from the open screen and fails the test at once if none was issued, so
     * callers always get a non-null code.
     */
    static String smsCode(Activity login, String mobile) {
        click(login, R.id.tv_get_code);
        String code = AppRun.SERVER.smsCode(mobile, "login");
        assertNotNull(code);
        return code;
    }

    /** A new mobile's SMS login answers 202: the invite screen opens and a friend's invite code logs in. */
    @Test
    public void newMobileNeedsAnInviteCode() {
        register(AppRun.start(new Intent(RuntimeEnvironment.getApplication(), MobileRegisterActivity.class)), newMobile());
        // The invite code is the registered user's numeric id plus 10000; for example, id "7"
        // gives "10007". getId must parse as an int, or this line throws.
        String invite = String.valueOf(10000 + Integer.parseInt(UserInfoManager.getInstance().getUserInfo().getId()));
        UserInfoManager.getInstance().logout();
        Activity login = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), LoginByMobileActivity.class));
        // A second fresh mobile with no account; logging in with it is what is expected to open
        // the invite screen.
        String mobile = newMobile();
        type(login, R.id.et_mobile, mobile);
        type(login, R.id.et_code, smsCode(login, mobile));
        click(login, R.id.tv_login);
        assertFalse(UserInfoManager.getInstance().isLogin());
        Activity inviteScreen = AppRun.next(login);
        assertEquals(InviteCodeRegisterActivity.class, inviteScreen.getClass());
        type(inviteScreen, R.id.et_invite_code, invite);
        // Nothing is clicked after the invite code is typed; the test expects the login to
        // complete from the typed text alone once settle runs the posted work.
        AppRun.settle();
        assertTrue(UserInfoManager.getInstance().isLogin());
        assertEquals(mobile, UserInfoManager.getInstance().getUserInfo().getMobile());
    }

    /** Forget password: verify the reset code, set a new password, then the new one logs in. */
    @Test
    public void forgottenPasswordIsResetAndLogsIn() {
        String mobile = newMobile();
        register(AppRun.start(new Intent(RuntimeEnvironment.getApplication(), MobileRegisterActivity.class)), mobile);
        UserInfoManager.getInstance().logout();
        Activity login = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), LoginByUsernameActivity.class));
        click(login, R.id.tv_get_pwd);
        Activity forget = AppRun.next(login);
        assertEquals(ForgetPwdActivity.class, forget.getClass());
        type(forget, R.id.et_mobile, mobile);
        click(forget, R.id.tv_get_code);
        // The reset code is read under the "pwd_reset" purpose, kept apart from register and login
        // codes.
        type(forget, R.id.et_code, AppRun.SERVER.smsCode(mobile, "pwd_reset"));
        click(forget, R.id.tv_verify);
        Activity reset = AppRun.next(forget);
        assertEquals(CheckSuccessSetPwdActivity.class, reset.getClass());
        type(reset, R.id.et_pwd, "newpass88");
        type(reset, R.id.et_confirm_pwd, "newpass88");
        click(reset, R.id.tv_set);
        assertTrue(reset.isFinishing());

        // The login screen opened at the start, still under forget and reset, is reused for the
        // final check.
        type(login, R.id.et_username, mobile);
        type(login, R.id.et_pwd, "newpass88");
        click(login, R.id.tv_login);
        assertTrue(UserInfoManager.getInstance().isLogin());
    }

    /** Bind mobile: the logged-in user binds a new mobile with the code sent for it, and the screen closes. */
    @Test
    public void bindMobileWithTheSentCode() {
        // register leaves the user logged in, so the bind runs for a logged-in user; the number
        // being bound is a second fresh mobile.
        register(AppRun.start(new Intent(RuntimeEnvironment.getApplication(), MobileRegisterActivity.class)), newMobile());
        Activity bind = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), BindMobileActivity.class));
        String mobile = newMobile();
        type(bind, R.id.et_mobile, mobile);
        click(bind, R.id.tv_get_code);
        type(bind, R.id.et_code, AppRun.SERVER.smsCode(mobile, "mobile_bind"));
        click(bind, R.id.tv_bind);
        assertTrue(bind.isFinishing());
        // The stored user info now carries the bound number, not the one the account was
        // registered with.
        assertEquals(mobile, UserInfoManager.getInstance().getUserInfo().getMobile());
    }
}
