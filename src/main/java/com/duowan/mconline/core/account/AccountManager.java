/*
 * A facade over UserSession: every getter reads the session on each call, so a value changes as
 * soon as a login, logout or detail refresh writes it. The only state held here is the expired
 * flag. Aliases such as isLogin, getUid and getUsername each forward to one method, so any change
 * in behaviour belongs in that method. refreshUserDetail is the only network call, and it updates
 * the stored user and the expired flag before its subscribers see the answer.
 */
package com.duowan.mconline.core.account;

import android.provider.Settings;

import com.duowan.zaltalix.core.cache.UserSession;
import com.duowan.zaltalix.core.model.BoxUserInfoResp;
import com.duowan.zaltalix.core.model.UserSimple;
import com.duowan.zaltalix.core.retrofit.LoginClient;
import com.duowan.zaltalix.util.AppContext;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The logged-in account as the screens use it: ids, names, avatar, VIP state, balance and login
 * state. The data stay in UserSession, which the logins fill; the names that several generations
 * of callers use for one value all read the same field there.
 */
public class AccountManager {

    private static final AccountManager instance = new AccountManager();

    /**
     * Set when the user info request is refused (code 401): the session still holds a token, but
     * the server no longer accepts it.
     */
    private boolean loginExpired = false;

    private AccountManager() {
    }

    public static AccountManager getInstance() {
        return instance;
    }

    /**
     * True once a login (visitor or account) has given the session a token and a gate.
     */
    public boolean isLoggedIn() {
        // Login is judged by whether the session can connect, not by whether a user object is
        // present.
        return UserSession.getInstance().isConnectable();
    }

    public boolean isLogin() {
        return isLoggedIn();
    }

    public boolean isLogined() {
        return isLoggedIn();
    }

    public boolean isLoginExpired() {
        return loginExpired;
    }

    public boolean isVisitor() {
        return UserSession.getInstance().isVisitor();
    }

    public boolean isGuest() {
        return isVisitor();
    }

    /**
     * The account's user, or null while nobody is logged in.
     */
    public UserSimple getUser() {
        return UserSession.getInstance().getUserInfo();
    }

    public UserSimple getUserInfo() {
        return getUser();
    }

    public UserSimple getCurrentUser() {
        return getUser();
    }

    public UserSimple getUserSimple() {
        return getUser();
    }

    public UserSimple getAccount() {
        return getUser();
    }

    /**
     * Stores a changed copy of the user (new avatar, nickname, sex) for every screen.
     */
    public void saveUserSimple(UserSimple userSimple) {
        UserSession.getInstance().setUserInfo(userSimple);
    }

    /**
     * The box id, which is also the user id and uid on the servers; 0 while nobody is logged in.
     */
    public long getUserId() {
        return UserSession.getInstance().getUserId();
    }

    public long getUid() {
        return getUserId();
    }

    public long getBoxId() {
        return getUserId();
    }

    public String getNickName() {
        UserSimple user = getUser();
        // An empty string rather than null when nobody is logged in, so callers can display it
        // directly.
        return user == null ? "" : user.getNickName();
    }

    public String getNickname() {
        return getNickName();
    }

    public String getUserName() {
        return getNickName();
    }

    public String getUsername() {
        return getNickName();
    }

    /**
     * The login token that the servers accept for this account.
     */
    public String getToken() {
        return UserSession.getInstance().getPomeloToken();
    }

    /**
     * The voice rooms take the same login token.
     */
    public String getVoiceAccount() {
        return getToken();
    }

    public String getDeviceId() {
        // The device's ANDROID_ID, read from the system settings on each call; it is not tied to
        // the account.
        return Settings.Secure.getString(AppContext.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public boolean isVip() {
        UserSimple user = getUser();
        // False when there is no user, which makes isVipExpired true for logged-out users as well.
        return user != null && user.isVip();
    }

    /**
     * True whenever no VIP is in force, for a user whose VIP ran out as for one who never had it.
     */
    public boolean isVipExpired() {
        return !isVip();
    }

    /**
     * Asks the server for the account's info again (VIP state, balance, names) and stores it
     * before handing the answer on, on the main thread.
     */
    public Observable<BoxUserInfoResp> refreshUserDetail() {
        // Cold: no request is made until something subscribes. doOnNext stores the answer on the
        // main thread before any subscriber receives it.
        return LoginClient.getLoginedInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(this::onUserDetail);
    }

    private void onUserDetail(BoxUserInfoResp rsp) {
        // Recomputed on every answer: 401 sets the flag, and any other code, say 200 or 500,
        // clears it.
        loginExpired = rsp.getCode() == 401;
        // Only a complete successful answer replaces the stored user; any other answer keeps the
        // previous one.
        if (rsp.getCode() == 200 && rsp.getResult() != null && rsp.getResult().getUserSimple() != null) {
            UserSession.getInstance().setUserInfo(rsp.getResult().getUserSimple());
        }
    }

    /**
     * Forgets the account: user, tokens and gate. The visitor id is kept for the next visitor
     * login.
     */
    public void logout() {
        // Cleared here so that a later login does not start out flagged as expired.
        loginExpired = false;
        UserSession.getInstance().logout();
    }

    public void reset() {
        logout();
    }
}
