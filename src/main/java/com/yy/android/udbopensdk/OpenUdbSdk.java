/*
 * Provides one shared facade for account login, phone registration, SMS-code requests and
 * jump-ticket exchange. Each public entry point checks its arguments, builds a request object and
 * hands it, with a matching private callback, to a RequestRunner on a new thread, which passes it
 * to SocketConnect. The callbacks report timing and outcome through DataReport and store the
 * server-returned callback data and yyuid in shared fields, which are also saved through
 * SharedPreferencesHelper. On login or registration the callbacks also store the account through
 * DbUtils, then forward the result to the caller's listener. init(Context) must run first, because
 * it creates the ClientCenter, the in-memory accountData and the database helper that the other
 * methods read directly.
 */
package com.yy.android.udbopensdk;

import android.content.Context;
import android.text.TextUtils;

import com.yy.android.sdkServices.SharedPreferencesHelper;
import com.yy.android.tools.ErrorCode;
import com.yy.android.udbopensdk.callback.IAccountBackListener;
import com.yy.android.udbopensdk.callback.ISocketCallBack;
import com.yy.android.udbopensdk.callback.ITransferAccountBack;
import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.callback.OnResultListener;
import com.yy.android.udbopensdk.client.ClientCenter;
import com.yy.android.udbopensdk.connect.DataReport;
import com.yy.android.udbopensdk.connect.ISocketParams;
import com.yy.android.udbopensdk.connect.SocketConnect;
import com.yy.android.udbopensdk.connect.request.SMS2LoginReq;
import com.yy.android.udbopensdk.connect.request.UdbGetPicReq;
import com.yy.android.udbopensdk.connect.request.UdbLoginReq2;
import com.yy.android.udbopensdk.connect.request.UdbRegister4PhoneReq;
import com.yy.android.udbopensdk.connect.request.UdbSendSmsReq2;
import com.yy.android.udbopensdk.connect.request.UdbSendSmsReq4Reg;
import com.yy.android.udbopensdk.connect.request.sendSMS4LoginReq;
import com.yy.android.udbopensdk.db.DbUtils;
import com.yy.android.udbopensdk.entity.AccountData;
import com.yy.android.udbopensdk.entity.DynamicToken;
import com.yy.android.udbopensdk.entity.GetPicCodeAck;
import com.yy.android.udbopensdk.entity.JumpCode;
import com.yy.android.udbopensdk.entity.LoginAck2;
import com.yy.android.udbopensdk.entity.OtpCode;
import com.yy.android.udbopensdk.entity.Register4PhoneAck;
import com.yy.android.udbopensdk.entity.SMS2LoginResAck;
import com.yy.android.udbopensdk.entity.SendSMS4LoginResAck;
import com.yy.android.udbopensdk.entity.SendSmsCode4RegAck;
import com.yy.android.udbopensdk.entity.SendSmsCodeAck2;
import com.yy.android.udbopensdk.entity.TransferAccount;
import com.yy.android.udbopensdk.log.LogUtil;
import com.yy.android.udbopensdk.utils.CommonUtils;
import com.yy.android.udbopensdk.utils.LoginHelper;
import com.yy.android.udbopensdk.utils.StringsUtils;
import com.yy.android.udbopensdk.utils.UdbException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * An enum with a single constant, so the whole SDK shares one set of fields; the request callbacks
 * write callbackData, curryyuid, preSendSmsMills and accountData, and later requests read them.
 */
public enum OpenUdbSdk {
    INSTANCE;
    private static final String TAG = "OpenUdbSdk";

    /**
     * Assigned only by init(Context); ClientCenter and every SharedPreferencesHelper.saveS_time
     * call depend on it.
     */
    private Context context;
    private ClientCenter clientCenter;

    /**
     * Starts empty and is replaced by the decrypted list in getOtherLoginList; LoginWithPassword
     * and GetSMSCodeByPwd search it for a password before falling back to the database.
     */
    private List<AccountData> otherAppAccountList;// 其他APP的账号列表
    /**
     * Null until init(Context) puts an empty AccountData here; after that it is replaced by the
     * account object that login, SMS-login and registration callbacks receive as their extra
     * argument.
     */
    private AccountData accountData;// 本地账号信息
    /**
     * Account name to yyuid, kept only in memory; filled whenever a callback's account carries a
     * positive yyuid, and read to fill in a later account object for the same name whose yyuid is
     * zero or negative.
     */
    private Map<String, Long> uidMap;// 支持账号找回yyuid
    /**
     * Written when an SMS-code ack arrives, in both SendSMSCallBack and SendRegSMSCallBack;
     * GetSMSCodeByPwd refuses to send again within 60000 ms of it. It starts at 0, so the first
     * call always passes the interval check.
     */
    private long preSendSmsMills;// 上次发短信时间
    /**
     * Default callback data for every request whose caller supplies none; replaced by the
     * non-empty value a server ack returns. For example, after a login ack carrying "abc", a later
     * sendSMS4Login with a null strCallBack sends "abc".
     */
    private String callbackData="";

    /**
     * Public and never assigned in this class; it is only read as the last argument of every
     * DataReport.Report_new call.
     */
    public String currip;
    /**
     * Set by LoginWithPassword to the resolved account name, before the password lookup, so it
     * changes even when that call then fails for a missing password.
     */
    public String curruser;
    /**
     * String form of the yyuid from the most recent login or registration ack, built with "" +
     * long; it stays null until such an ack arrives, which is why SendRegSMSCallBack checks it
     * before saving.
     */
    public String curryyuid;

    /**
     * Runs once for INSTANCE; context, clientCenter and accountData stay null here and are set
     * only by init(Context).
     */
    OpenUdbSdk() {
        otherAppAccountList = new ArrayList<AccountData>();
        uidMap = new HashMap<String, Long>();
    }

    /**
     * 每次登陆 去内存的账号
     *
     * @param result
     * @param extra
     */
    private void accountMemory2(IUdbResult result, Object extra) {
        // Called by LoginCallBack after every login ack, successful or not. Only a non-null
        // AccountData extra with a non-empty account name is used. That object becomes accountData
        // even when the login failed, but it is written to the database only when the ack's
        // resCode is 0.
        LogUtil.d(TAG, " accountMemory2 setAccount = %s", accountData);

        if (extra != null && extra instanceof AccountData) {
            String account = ((AccountData) (extra)).getAccount();
            if (!TextUtils.isEmpty(account)) {
                accountData = (AccountData) (extra);
                LogUtil.d(TAG, " accountMemory2 setAccount = %s", accountData);
                // Reconciles yyuid across logins: if "alice" once came back with yyuid 123, a
                // later account object for "alice" with yyuid 0 gets 123 from uidMap, while a
                // positive value overwrites the map entry.
                if (accountData.getYyUid() <= 0) {
                    Long yyuid = uidMap.get(account);
                    if (yyuid != null)
                        accountData.yyUid = yyuid;
                } else {
                    uidMap.put(account, accountData.getYyUid());
                }
                LogUtil.d(TAG, " accountMemory2 yyuid = %s", accountData.yyUid);
                // The instanceof test also rejects a null result, so only a LoginAck2 can decide
                // persistence; any other result is logged and not stored.
                if (result != null && result instanceof LoginAck2) {
                    int code = ((LoginAck2) result).resCode;
                    if (code == 0) {//登录成功，缓存账号信息
                        LogUtil.e(TAG, " accountMemory2 存 yyuid = %s", accountData.yyUid);
                        // The insert runs before updateAllStatusExceptOne, so the row for this
                        // account already exists when the status call keyed on this account name
                        // runs.
                        DbUtils.insert(accountData);
                        DbUtils.updateAllStatusExceptOne(1, account, 0);
                    } else {
                        LogUtil.e(TAG, " accountMemory2 没有存--错误码=%s yyuid = %s", code, accountData.yyUid);
                    }
                } else {
                    LogUtil.e(TAG, " accountMemory2 没有存 yyuid = %s", accountData.yyUid);
                }
            }
        }
    }


    private void accountMemory4(IUdbResult result, Object extra) {
        // SMS-login variant: it takes any AccountData extra without checking the account name,
        // skips uidMap reconciliation and the status update, and inserts into the database only on
        // resCode 0.
        if (extra != null && extra instanceof AccountData) {
            accountData = (AccountData) (extra);
            LogUtil.e(TAG, " accountMemory4 yyuid = %s", accountData.yyUid);
            if (result != null && result instanceof SMS2LoginResAck) {
                int code = ((SMS2LoginResAck) result).resCode;
                if (code == 0) {//登录成功，缓存账号信息
                    LogUtil.e(TAG, " accountMemory4 存 yyuid = %s", accountData.yyUid);
                    DbUtils.insert(accountData);
                } else {
                    LogUtil.e(TAG, " accountMemory4 没有存--错误码%d, yyuid = %s", code, accountData.yyUid);
                }
            } else {
                LogUtil.e(TAG, " accountMemory4 没有存 yyuid = %s", accountData.yyUid);
            }
        }
    }


    private void accountMemory_reg(IUdbResult result, Object extra) {
        // Registration variant of accountMemory2 with the same uidMap reconciliation; it stores
        // only when the result is a Register4PhoneAck with resCode 0, and logs nothing when it
        // does not store.
        if (extra != null && extra instanceof AccountData) {
            String account = ((AccountData) (extra)).getAccount();
            if (!TextUtils.isEmpty(account)) {
                accountData = (AccountData) (extra);
                LogUtil.e(TAG, " accountMemory_reg setAccount = %s", accountData);
                if (accountData.getYyUid() <= 0) {
                    Long yyuid = uidMap.get(account);
                    if (yyuid != null)
                        accountData.yyUid = yyuid;
                } else {
                    uidMap.put(account, accountData.getYyUid());
                }
                LogUtil.e(TAG, " accountMemory_reg yyuid = %s", accountData.yyUid);
                if (result instanceof Register4PhoneAck) {
                    int code = ((Register4PhoneAck) result).resCode;
                    if (code == 0) {//注册成功，缓存账号信息
                        LogUtil.e(TAG, " accountMemory_reg into db yyuid = %s", accountData.yyUid);
                        DbUtils.insert(accountData);
                        DbUtils.updateAllStatusExceptOne(1, account, 0);
                    }
                }
            }
        }
    }

    private void getAccountList(final ITransferAccountBack callback) {
        // Delegates to the ClientCenter built in init(), so it needs init(Context) to have run
        // first.
        clientCenter.getAccount(callback);
    }

    private List<AccountData> hideLoginSecret(List<AccountData> list) {
        // Builds fresh AccountData copies carrying only the account name, last login type and last
        // login time, so the returned objects hold no password, token or yyuid from the source. A
        // null list returns null and an empty list returns an empty list.
        List<AccountData> data = null;
        if (list != null) {    
            data = new ArrayList<AccountData>();
            for (AccountData ad : list) {                
                AccountData d = new AccountData();
                d.accountName = ad.getAccount();
                d.last_loginType = ad.getLastLoginType();
                d.last_loginTime = ad.getLastLoginTime();
                data.add(d);
            }
        }
        return data;
    }

    /**
     * 初始化Client端服务
     */
    private void init() {
        // Uses the context field, so init(Context) must assign it before calling this.
        clientCenter = new ClientCenter(context);
    }

    private byte[] toEncodeTicket(byte[] tokenb) {
        // Passes the bytes to the native UdbProtoNative encoder; GetTicketBytes is the only caller
        // here.
        return UdbProtoNative.toEncodeTicket(tokenb);
    }

    private boolean checkNetWorkFail(OnResultListener listener) {
        // Returns true, after sending code -130 to the listener if there is one, when CommonUtils
        // reports no network; callers must return immediately when it is true, since no request
        // has been started.
        boolean netFail = false;
        if (!CommonUtils.isNetworkAvailable()) {
            LogUtil.e(TAG, "  NetWork unAvailable  ");
            netFail = true;
            if (listener != null)
                listener.onFail(ErrorCode.get(-130));
        }
        return netFail;
    }

    /**
     * 用户短信密码登录
     *
     * @param accountName 用户手机号
     * @param smsCode     短信验证码
     * @param picId       图片验证码ID
     * @param picCode     图片验证码
     */
    public void loginWithSms(String accountName, String smsCode, String picId, String picCode, String strCallBack, final OnResultListener listener) {
        // An empty mobile fails with -104 before any thread starts. The SMS code is sent as given,
        // while the picture id and code are set only when non-null.
        SMS2LoginReq req = new SMS2LoginReq();
        if (StringsUtils.isEmpty(accountName)) {
            if (null != listener) {
                listener.onFail(ErrorCode.get(-104));
            }
            return;
        }
        req.setMobile(accountName);
        req.setSmscode(smsCode);
        if (null != picId) {
            req.setPic_id(picId);
        }
        if (null != picCode) {
            req.setPic_code(picCode);
        }
        // Only a null strCallBack falls back to callbackData here; an empty string from the caller
        // is sent as empty, unlike the LoginWith* methods, which treat empty as missing.
        if (null != strCallBack) {
            req.setCallback_data(strCallBack);
        }else{
            req.setCallback_data(callbackData);
        }

        // The same start time is passed to both the runner (as its linked value) and the callback,
        // so connect and the timing reports share one starting point.
        long starttime = System.currentTimeMillis();
        new Thread(new RequestRunner(req, new SMSLoginCallBack("loginWithSms", listener, req, starttime), starttime)).start();
    }

    /**
     * 注册用户发送短信请求
     *
     * @param phone
     * @param listener
     */
    public void registerGetSMSCode(String phone, OnResultListener listener) {
        // Returns at once if the network is down; the phone number itself is not checked before
        // sending.
        if (checkNetWorkFail(listener))
            return;
        UdbSendSmsReq4Reg req = new UdbSendSmsReq4Reg();
        req.setPhone(phone);
        long starttime = System.currentTimeMillis();
        new Thread(new RequestRunner(req, new SendRegSMSCallBack(listener, req, starttime), starttime)).start();
    }

    /**
     * 注册用户发送短信返回接口
     */
    private final class SendRegSMSCallBack implements ISocketCallBack {
        private OnResultListener listener;
        UdbSendSmsReq4Reg sms;
        /**
         * The field initializer is always overwritten by the constructor with the caller's start
         * time.
         */
        long starttime = System.currentTimeMillis();

        public SendRegSMSCallBack(OnResultListener listener, UdbSendSmsReq4Reg req, long starttime) {
            this.listener = listener;
            sms = req;
            this.starttime = starttime;
        }

        @Override
        public void onResult(IUdbResult result, Object extra) {
            // Recorded for any result, even null or an unexpected type, so the 60-second window in
            // GetSMSCodeByPwd starts as soon as this callback fires.
            preSendSmsMills = System.currentTimeMillis();
            // A result of any other type, or null, reaches neither the report nor the listener.
            if (null != result && result instanceof SendSmsCode4RegAck) {
            	SendSmsCode4RegAck ack = (SendSmsCode4RegAck) result;
            	
                DataReport.Report_new("UdbSendSmsReq4Reg", starttime, starttime, System.currentTimeMillis(), "", sms.getPhone(), ""
                        , "", "" + ack.resCode, ack.reason, currip);
                // A non-empty strCallBack from the ack replaces callbackData; it is also saved
                // with curryyuid, but only once a login or registration has set curryyuid.
                String str_seq = ((SendSmsCode4RegAck) result).strCallBack;
                if (null != str_seq && !str_seq.isEmpty()) {
                    callbackData = str_seq;
                if(null!=callbackData&&null!=curryyuid){
                    SharedPreferencesHelper.saveS_time(context,callbackData, curryyuid);
                }
                }
                if (null != listener) {
                    listener.onResult(result);
                }
            }
        }

        @Override
        public void onFail(String reason) {
            // Failures are reported with resCode "-1" and the failure reason in place of the ack's
            // reason.
            DataReport.Report_new("UdbSendSmsReq4Reg", starttime, starttime, System.currentTimeMillis(), "", sms.getPhone(), "", "", "-1", reason, currip);
            if (null != listener) {
                listener.onFail(reason);
            }
        }
    }

    /**
     * 注册用户手机号注册
     *
     * @param phone
     * @param pwd
     * @param sms
     * @param listener
     */
    public void registerByPhone(final String phone, final String pwd, final String sms, String strCallBack, final OnResultListener listener) {
        // Checks run in a fixed order, and the first failure wins: empty phone gives -104, empty
        // password -102, empty SMS code -103. No network check is made here.
        if (StringsUtils.isEmpty(phone)) {
            if (listener != null)
                listener.onFail(ErrorCode.get(-104));
            return;
        }
        if (StringsUtils.isEmpty(pwd)) {
            if (listener != null)
                listener.onFail(ErrorCode.get(-102));
            return;
        }
        if (StringsUtils.isEmpty(sms)) {
            if (listener != null)
                listener.onFail(ErrorCode.get(-103));
            return;
        }
        UdbRegister4PhoneReq req = new UdbRegister4PhoneReq();
        req.setPhone(phone);
        req.setStrPwd(pwd);
        req.setStrSmsCode(sms);
        // As in loginWithSms, only null falls back to callbackData; an empty strCallBack is sent
        // unchanged.
        if (null != strCallBack) {
            req.setCallbackData(strCallBack);
        }else{
            req.setCallbackData(callbackData);
        }

        long starttime = System.currentTimeMillis();
        new Thread(new RequestRunner(req, new RegisterCallBack(listener, req, starttime), starttime)).start();
    }

    /**
     * 注册用户返回接口
     */
    private final class RegisterCallBack implements ISocketCallBack {
        private OnResultListener listener;
        UdbRegister4PhoneReq phonereq;
        long starttime = System.currentTimeMillis();

        public RegisterCallBack(OnResultListener listener, UdbRegister4PhoneReq req, long starttime) {
            this.listener = listener;
            phonereq = req;
            this.starttime = starttime;
        }

        @Override
        public void onResult(IUdbResult result, Object extra) {
            // curryyuid is updated from the ack before reporting, so the report and the later
            // saveS_time call both carry the newly registered yyuid.
            if (result instanceof Register4PhoneAck) {
            	Register4PhoneAck ack = (Register4PhoneAck) result;
            	
                curryyuid = "" + ack.yyuid;
                DataReport.Report_new("UdbRegister4PhoneReq", starttime, starttime, System.currentTimeMillis(), "" + curryyuid, phonereq.getPhone()
                        , "", "", "" + ack.resCode, ack.reason, currip);
                // A non-empty strSeq from the registration ack becomes the new default
                // callbackData for later requests.
                String str_seq = ((Register4PhoneAck) result).strSeq;
                if (null != str_seq && !str_seq.isEmpty()) {
                    callbackData = str_seq;
				if(null!=callbackData){
                    SharedPreferencesHelper.saveS_time(context,callbackData, curryyuid);	
                }
                }
            }
            // Runs for every result; accountMemory_reg checks the result type itself and stores
            // the account only on a successful Register4PhoneAck.
            accountMemory_reg(result, extra);

            // Unlike SendRegSMSCallBack, the listener receives every result here, including null
            // or an unexpected type.
            if (null != listener) {
                listener.onResult(result);
            }
        }

        @Override
        public void onFail(String reason) {
            // curryyuid still holds whatever an earlier ack set; if none has arrived, "" + null
            // produces the string "null" in the report.
            DataReport.Report_new("UdbRegister4PhoneReq", starttime, starttime, System.currentTimeMillis(), "" + curryyuid, phonereq.getPhone(), "", "", "-1", reason, currip);

            if (null != listener) {
                listener.onFail(reason);
            }
        }
    }

    /**
     * 用户发送短信登录请求
     *
     * @param phone
     * @param strCallBack
     * @param listener
     */
    public void sendSMS4Login(final String phone, String strCallBack, final OnResultListener listener) {
        // The request is built before validation; an empty phone fails with -104 and no thread is
        // started.
        sendSMS4LoginReq req = new sendSMS4LoginReq();
        if (StringsUtils.isEmpty(phone)) {
            if (listener != null)
                listener.onFail(ErrorCode.get(-104));
            return;
        }
        req.setMobile(phone);
        // Only a null strCallBack falls back to callbackData.
        if (null != strCallBack)
            req.setCallback_data(strCallBack);
        else{
            req.setCallback_data(callbackData);
        }

        long starttime = System.currentTimeMillis();
        new Thread(new RequestRunner(req, new SendSMS4LoginCallBack(listener, req, starttime), starttime)).start();
    }

    /**
     * 用户发送短信登录返回接口
     */
    private final class SendSMS4LoginCallBack implements ISocketCallBack {
        private OnResultListener listener;
        sendSMS4LoginReq phonereq;
        long starttime = System.currentTimeMillis();

        public SendSMS4LoginCallBack(OnResultListener listener, sendSMS4LoginReq req, long starttime) {
            this.listener = listener;
            phonereq = req;
            this.starttime = starttime;
        }

        @Override
        public void onResult(IUdbResult result, Object extra) {
            // This callback only reports and forwards; it does not touch preSendSmsMills,
            // callbackData or curryyuid.
            if (null != result && result instanceof SendSMS4LoginResAck) {
            	SendSMS4LoginResAck ack = (SendSMS4LoginResAck) result;
            	
                DataReport.Report_new("SendSMS4LoginResAck", starttime, starttime, System.currentTimeMillis(), "", phonereq.getMobile()
                        , "", "", "" + ack.resCode, ack.reason, currip);
            }

            // The listener receives every result, including null.
            if (null != listener) {
                listener.onResult(result);
            }
        }

        @Override
        public void onFail(String reason) {
            DataReport.Report_new("SendSMS4LoginResAck", starttime, starttime, System.currentTimeMillis(), ""
                    , phonereq.getMobile(), "", "", "-1", reason, currip);
            if (null != listener) {
                listener.onFail(reason);
            }
        }
    }


    /**
     * 用户ticket登录
     *
     * @param ticket      登录票据
     * @param strCallBack 回传接口数据
     * @param listener
     */
    public void LoginWithTicket(long yyuid, byte[] ticket, String strCallBack, OnResultListener listener) {
        // Convenience overload that sends no jump app ids or session ids.
        LoginWithTicket(yyuid, ticket, null, null, strCallBack, listener);
    }

    public void LoginWithTicket(long yyuid, byte[] ticket, String[] tagappids, String[] additions, String strCallBack, final OnResultListener listener) {
        // Neither yyuid nor ticket is checked; only network availability can stop the request
        // here.
        if (checkNetWorkFail(listener))
            return;
        UdbLoginReq2 req = new UdbLoginReq2();
        req.setYYuid(yyuid);
        req.setUserTokenType(2);// ticket
        req.setTicket(ticket);
        req.setDynamicTokenType(0);// 无动态口令
        // Jump app ids and session ids are set only when the arrays are non-empty, so an empty
        // array behaves the same as null.
        if (tagappids != null && tagappids.length > 0) {
            req.setJumpAppIds(tagappids);
        }
        if (additions != null && additions.length > 0) {
            req.setJumpSessionIds(additions);
        }
        // Both null and empty strCallBack fall back to callbackData in the LoginWith* and
        // GetSMSCodeBy* methods.
        if (null != strCallBack && !strCallBack.isEmpty()) {
            req.setCallbackData(strCallBack);
        }else{
            req.setCallbackData(callbackData);
        }

        long starttime = System.currentTimeMillis();
        new Thread(new RequestRunner(req, new LoginCallBack("LoginWithTicket", listener, req, starttime), starttime)).start();
    }

    /**
     * 用户帐号登录请求
     *
     * @param account
     * @param pass
     * @param strCallBack
     * @param listener
     */
    public void LoginWithAccountInfo(String account, String pass, String strCallBack, final OnResultListener listener) {
        LoginWithAccountInfo(account, pass, null, null, strCallBack, listener);
    }

    /**
     * The network check comes first, then an empty account fails with -101; the pass argument is
     * not checked and is sent as given.
     */
    public void LoginWithAccountInfo(String account, String pass, String[] tagappids, String[] additions, String strCallBack, final OnResultListener listener) {
        if (checkNetWorkFail(listener))
            return;
        UdbLoginReq2 req = new UdbLoginReq2();
        if (null == account || account.isEmpty()) {
            LogUtil.e(TAG, "User required!");
            if (null != listener)
                listener.onFail(ErrorCode.get(-101));
            return;
        }
        req.setUser(account);
        req.setUserTokenType(3);// 账号信息
        req.setUserToken(pass);
        req.setDynamicTokenType(0);// 无动态口令
        if (tagappids != null && tagappids.length > 0) {
            req.setJumpAppIds(tagappids);
        }
        if (additions != null && additions.length > 0) {
            req.setJumpSessionIds(additions);
        }
        if (null != strCallBack && !strCallBack.isEmpty()) {
            req.setCallbackData(strCallBack);
        }else{
            req.setCallbackData(callbackData);
        }

        long starttime = System.currentTimeMillis();
        new Thread(new RequestRunner(req, new LoginCallBack("LoginWithAccountInfo", listener, req, starttime), starttime)).start();
    }

    /**
     * 用户账号+密码登录请求
     *
     * @param email
     * @param pwd
     * @param strCallBack
     * @param listener
     */
    public void LoginWithPassword(String email, String pwd, String strCallBack, final OnResultListener listener) {
        // All shorter overloads funnel into the eight-argument form, passing "" for the picture id
        // and code and null for the jump arrays.
        LoginWithPassword(email, pwd, "", "", null, null, strCallBack, listener);
    }

    public void LoginWithPassword(String email, String pwd, String picId, String picCode, String strCallBack, final OnResultListener listener) {
        LoginWithPassword(email, pwd, picId, picCode, null, null, strCallBack, listener);
    }

    public void LoginWithPassword(String email, String pwd, String[] tagappids, String[] additions, String strCallBack, final OnResultListener listener) {
        LoginWithPassword(email, pwd, "", "", tagappids, additions, strCallBack, listener);
    }

    public void LoginWithPassword(String email, String pwd, String picId, String picCode, String[] tagappids, String[] additions, String strCallBack, final OnResultListener listener) {
        if (checkNetWorkFail(listener))
            return;
        UdbLoginReq2 req = new UdbLoginReq2();
        // An empty email takes both the account and the password from accountData, so a caller's
        // pwd is discarded: LoginWithPassword("", "x", ...) sends accountData's stored password,
        // not "x".
        if (null == email || email.isEmpty()) {
            email = accountData.getAccount();
            pwd = accountData.getPwd();
        }
        if (null == email || email.isEmpty()) {
            LogUtil.e(TAG, "User required!");
            if (null != listener)
                listener.onFail(ErrorCode.get(-101));
            return;
        }
        req.setUser(email);
        curruser = email;
        req.setUserTokenType(1);// 密码
        // The password lookup checks the in-memory list from getOtherLoginList first, then the
        // database by name; a match in the list ends the search even if its password is empty. The
        // loop variable shadows the accountData field.
        if (null == pwd || pwd.isEmpty()) {
            boolean _flag = false;// 只判断内存
            if (null != otherAppAccountList) {
                for (AccountData accountData : otherAppAccountList) {
                    if (accountData != null && accountData.getAccount().equals(email)) {
                        pwd = accountData.getPwd();
                        _flag = true;
                        break;
                    }
                }
            }
            if (!_flag) {// 未找到从本地列出找
                AccountData accountData = DbUtils.getAccountDataByName(email);
                if (accountData != null) {
                    pwd = accountData.getPwd();
                }
            }
        }
        // Still no password after both lookups gives -102.
        if (null == pwd || pwd.isEmpty()) {
            LogUtil.e(TAG, "Password required!");
            if (listener != null) {
                listener.onFail(ErrorCode.get(-102));
            }
            return;
        }
        req.setUserToken(pwd);
        // The picture captcha is attached only when both id and code are non-empty; one without
        // the other is dropped.
        if (null != picId && !picId.isEmpty() && null != picCode && !picCode.isEmpty()) {
            req.setPicId(picId);
            req.setPicCode(picCode);
        }

        req.setDynamicTokenType(0);// 无动态口令
        if (tagappids != null && tagappids.length > 0) {
            req.setJumpAppIds(tagappids);
        }
        if (additions != null && additions.length > 0) {
            req.setJumpSessionIds(additions);
        }
        if (null != strCallBack && !strCallBack.isEmpty()) {
            req.setCallbackData(strCallBack);
        }else{
            req.setCallbackData(callbackData);
        }

        long starttime = System.currentTimeMillis();
        new Thread(new RequestRunner(req, new LoginCallBack("LoginWithPassword", listener, req, starttime), starttime)).start();
    }

    /**
     * 使用当前账号密码加动态口令登录
     *
     * @param dynamicTokenType 动态口令类型
     * @param dynamicToken     String 或 DynamicToken.LoginSecq
     * @param tagappids
     * @param additions
     * @param strCallBack
     * @param listener
     */
    public void LoginWithDynamicToken(int dynamicTokenType, Object dynamicToken, String[] tagappids, String[] additions, String strCallBack, final OnResultListener listener) {
        // Uses the account name and password of the current accountData instead of caller input,
        // so a prior login must have filled accountData, otherwise -105. Checks run in order:
        // network, login data, null token (-107), token type (-108).
        if (checkNetWorkFail(listener))
            return;
        if (!accountData.isLoginDataOK2()) {
            LogUtil.e(TAG, "No login account!");
            if (listener != null) {
                listener.onFail(ErrorCode.get(-105));
            }
            return;
        }
        LogUtil.e(TAG, " accountData.isLoginDataOK2() = %s", accountData.isLoginDataOK2());
        UdbLoginReq2 req = new UdbLoginReq2();
        req.setUser(accountData.getAccount());
        req.setUserTokenType(1);// 密码
        req.setUserToken(accountData.getPwd());
        // The type is set before the token is checked, but a failed check returns before any
        // thread starts, so the partly built request is discarded.
        req.setDynamicTokenType(dynamicTokenType);
        if (dynamicToken == null) {
            LogUtil.e(TAG, "Dynamic token required!");
            if (listener != null) {
                listener.onFail(ErrorCode.get(-107));
            }
            return;
        }
        // Only a String or a DynamicToken.LoginSecq is accepted; a String goes through toString()
        // to the String setter.
        if (dynamicToken instanceof String) {
            req.setDynamicToken(dynamicToken.toString());
        } else if (dynamicToken instanceof DynamicToken.LoginSecq) {
            req.setDynamicToken((DynamicToken.LoginSecq) dynamicToken);
        } else {
            LogUtil.e(TAG, "Dynamic token type incorrect!");
            if (listener != null) {
                listener.onFail(ErrorCode.get(-108));
            }
            return;
        }
        if (tagappids != null && tagappids.length > 0) {
            req.setJumpAppIds(tagappids);
        }
        if (additions != null && additions.length > 0) {
            req.setJumpSessionIds(additions);
        }
        if (null != strCallBack && !strCallBack.isEmpty()) {
            req.setCallbackData(strCallBack);
        }else{
            req.setCallbackData(callbackData);
        }

        long starttime = System.currentTimeMillis();
        new Thread(new RequestRunner(req, new LoginCallBack("LoginWithDynamicToken", listener, req, starttime), starttime)).start();
    }

    /**
     * 硬件令牌登录
     */
    public void LoginWithHWToken(String token, String strCallBack, OnResultListener listener) {
        // The overloads below only fix the dynamic token type, which is passed unchanged to
        // setDynamicTokenType: 4 here, 2 for the mobile token, 8 for the SMS code and 16 for the
        // security question.
        LoginWithDynamicToken(4, token, null, null, strCallBack, listener);
    }

    public void LoginWithHWToken(String token, String[] tagappids, String[] additions, String strCallBack, OnResultListener listener) {
        LoginWithDynamicToken(4, token, tagappids, additions, strCallBack, listener);
    }

    /**
     * 手机令牌登录
     */
    public void LoginWithMobileToken(String token, String strCallBack, OnResultListener listener) {
        LoginWithDynamicToken(2, token, null, null, strCallBack, listener);
    }

    public void LoginWithMobileToken(String token, String[] tagappids, String[] additions, String strCallBack, OnResultListener listener) {
        LoginWithDynamicToken(2, token, tagappids, additions, strCallBack, listener);
    }

    /**
     * 短信验证码登录
     */
    public void LoginWithSMSCode(String smsCode, String strCallBack, OnResultListener listener) {
        LoginWithDynamicToken(8, smsCode, null, null, strCallBack, listener);
    }

    public void LoginWithSMSCode(String smsCode, String[] tagappids, String[] additions, String strCallBack, OnResultListener listener) {
        LoginWithDynamicToken(8, smsCode, tagappids, additions, strCallBack, listener);
    }

    /**
     * 密保问题登录
     */
    public void LoginWithSecQuestion(DynamicToken.LoginSecq secq, String strCallBack, OnResultListener listener) {
        LoginWithDynamicToken(16, secq, null, null, strCallBack, listener);
    }

    public void LoginWithSecQuestion(DynamicToken.LoginSecq secq, String[] tagappids, String[] additions, String strCallBack, OnResultListener listener) {
        LoginWithDynamicToken(16, secq, tagappids, additions, strCallBack, listener);
    }

    /**
     * 获取跳转到其他应用用的票据
     *
     * @param yyuid    登录用户YY号
     * @param tagappid 跳转到的应用ID
     * @param listener
     */
    public void ExchangeTicket(long yyuid, final String tagappid, OnResultListener listener) {
        // Picks the account: the current accountData if its yyuid matches and its access token is
        // non-null, otherwise the first stored row with the same yyuid and a non-null token. An
        // account without a non-empty token fails with -110.
        List<AccountData> list = DbUtils.getAccountDataList();
        AccountData data = null;
        if (accountData != null && yyuid == accountData.getYyUid()) {
            data = accountData;
        }
        if (data == null || data.accessToken == null) {
            for (AccountData model : list) {
                if (yyuid == model.getYyUid() && model.getAccessToken() != null) {
                    data = model;
                    break;
                }
            }
        }
        if (data == null || data.getAccessToken() == null || data.getAccessToken().length() <= 0) {
            if (listener != null)
                listener.onFail(ErrorCode.get(-110));
            return;
        }
        byte[] otps = null;
        // Fallback message, used when instanceInfoJumpTokenByte returns null without throwing.
        String show = "获取失败";
        try {
            // The number of stored accounts is passed as the first argument together with the
            // chosen account, yyuid and target app id.
            otps = LoginHelper.instanceJumpTokenByte(list.size(), data, yyuid, tagappid);
        } catch (UdbException e) {
            show = e.getMessage();
            e.printStackTrace();
        }
        if (listener != null) {
            // On success the listener gets a JumpCode with the generated bytes and the target app
            // id; otherwise it gets the exception message or the fallback text.
            if (otps != null) {
                JumpCode code = new JumpCode();
                code.setOtps(otps);
                code.setTagappid(tagappid);
                listener.onResult(code);
            } else {
                listener.onFail(show);
            }
        }
    }

    /**
     * 获取跳转到其他应用用的票据(同步返回)
     * @param yyuid   登录用户YY号
     * @param tagappid   跳转到的应用ID
     * @return 找不到账号时返回null
     */
    public JumpCode ExchangeTicketByte(long yyuid, final String tagappid) {
        // Synchronous form of ExchangeTicket. It returns null only when no account matches the
        // yyuid; an account whose token is null or empty still goes to LoginHelper.
        List<AccountData> list = DbUtils.getAccountDataList();
        JumpCode code = null;
        AccountData data = null;
        if (accountData != null && yyuid == accountData.getYyUid()) {
            data = accountData;
        }
        if (data == null || data.accessToken == null) {
            for (AccountData model : list) {
                if (yyuid == model.getYyUid() && model.getAccessToken() != null) {
                    data = model;
                    break;
                }
            }
        }

        if (data == null) {
            return code;
        } else {
            code = new JumpCode();
            // If instanceJumpTokenByte throws, setOtps and setTagappid are never reached, so the
            // returned JumpCode carries only the error message.
            try {
                code.setOtps(LoginHelper.instanceJumpTokenByte(list.size(), data, yyuid, tagappid));
                code.setTagappid(tagappid);
            } catch (UdbException e) {
                e.printStackTrace();
                code.setMsg(e.getMessage());
            }
            return code;
        }
    }

    /**
     * 用户静默登录(说明：只能免登缓存中的账号)
     *
     * @param yyuid
     * @param tagappids  可多个
     * @param additions  可多个
     * @param listener
     */
    public void ShortcutLogin(long yyuid, OnResultListener listener) {
        // Scans the stored accounts for the first row with this yyuid and a non-empty access token
        // and logs in with it. strCallBack is null, so the request uses callbackData; if no row
        // matches, the result is -110.
        List<AccountData> list = DbUtils.getAccountDataList();
        for (AccountData data : list) {
            if (yyuid == data.getYyUid() && data.accessToken != null && data.accessToken.length() > 0) {
                LoginWithAccessToken(yyuid, data.accessToken, null, null
                        , null, listener);
                return;
            }
        }
        if (listener != null)
            listener.onFail(ErrorCode.get(-110));
    }

    /**
     * Same search as the shorter overload, but it passes the jump app ids and session ids on to
     * LoginWithAccessToken.
     */
    public void ShortcutLogin(long yyuid, String[] tagappids, String[] additions, OnResultListener listener) {
        List<AccountData> list = DbUtils.getAccountDataList();
        for (AccountData data : list) {
            if (yyuid == data.getYyUid() && data.accessToken != null && data.accessToken.length() > 0) {
                LoginWithAccessToken(yyuid, data.accessToken, tagappids, additions
                        , null, listener);
                return;
            }
        }
        if (listener != null)
            listener.onFail(ErrorCode.get(-110));
    }


    /**
     * 用户token登陆
     *
     * @param yyuid
     * @param accessToken
     * @param tagappids
     * @param additions
     * @param strCallBack
     * @param listener
     */
    public void LoginWithAccessToken(long yyuid, String accessToken, String[] tagappids, String[] additions, String strCallBack, final OnResultListener listener) {
        // Access-token login (token type 5); neither yyuid nor token is checked here.
        if (checkNetWorkFail(listener))
            return;
        UdbLoginReq2 req = new UdbLoginReq2();
        req.setYYuid(yyuid);
        req.setUserTokenType(5);// accessToken
        req.setUserToken(accessToken);
        req.setDynamicTokenType(0);// 无动态口令
        if (tagappids != null && tagappids.length > 0) {
            req.setJumpAppIds(tagappids);
        }
        if (additions != null && additions.length > 0) {
            req.setJumpSessionIds(additions);
        }
        if (null != strCallBack && !strCallBack.isEmpty()) {
            req.setCallbackData(strCallBack);
        }else{
            req.setCallbackData(callbackData);
        }

        long starttime = System.currentTimeMillis();
        new Thread(new RequestRunner(req, new LoginCallBack("LoginWithAccessToken", listener, req, starttime), starttime)).start();
    }

    /**
     * 用户一次性密码登录
     *
     * @param yyuid
     * @param otpcode     OTP一次性密码
     * @param strCallBack 回传数据
     * @param listener
     */
    public void LoginWithOTP(long yyuid, OtpCode otpcode, String strCallBack, OnResultListener listener) {
        LoginWithOTP(yyuid, otpcode, null, null, strCallBack, listener);
    }

    /**
     * OTP login (token type 4); the OtpCode object is passed to the request's token setter as
     * given.
     */
    public void LoginWithOTP(long yyuid, OtpCode otpcode, String[] tagappids, String[] additions, String strCallBack, final OnResultListener listener) {
        if (checkNetWorkFail(listener))
            return;
        UdbLoginReq2 req = new UdbLoginReq2();
        req.setYYuid(yyuid);
        req.setUserTokenType(4);// OTP
        req.setUserToken(otpcode);
        req.setDynamicTokenType(0);// 无动态口令
        if (tagappids != null && tagappids.length > 0) {
            req.setJumpAppIds(tagappids);
        }
        if (additions != null && additions.length > 0) {
            req.setJumpSessionIds(additions);
        }
        if (null != strCallBack && !strCallBack.isEmpty()) {
            req.setCallbackData(strCallBack);
        }else{
            req.setCallbackData(callbackData);
        }

        long starttime = System.currentTimeMillis();
        new Thread(new RequestRunner(req, new LoginCallBack("LoginWithOTP", listener, req, starttime), starttime)).start();
    }

    /**
     * 通过ticket发送短信验证码请求
     *
     * @param yyuid       yyuid
     * @param ticket      登录票据
     * @param strCallBack 回传数据
     * @param listener
     */
    public void GetSMSCodeByTicket(long yyuid, byte[] ticket, String strCallBack, OnResultListener listener) {
        // Requests an SMS code using a ticket (token type 2); the result goes through
        // SendSMSCallBack, which starts the 60-second send interval.
        if (checkNetWorkFail(listener))
            return;
        UdbSendSmsReq2 req = new UdbSendSmsReq2();
        req.setYYuid(yyuid);
        req.setUserTokenType(2);// ticket
        req.setTicket(ticket);
        if (null != strCallBack && !strCallBack.isEmpty()) {
            req.setCallbackData(strCallBack);
        }else{
            req.setCallbackData(callbackData);
        }

        long starttime = System.currentTimeMillis();
        new Thread(new RequestRunner(req, new SendSMSCallBack(listener, req, starttime), starttime)).start();
    }

    /**
     * 通过账号密码发送短信验证码请求
     *
     * @param accountName 账号
     * @param pwd         密码
     * @param strCallBack 回传数据
     * @param listener
     */
    public void GetSMSCodeByPwd(String accountName, OnResultListener listener) {
        // Both short overloads pass empty strings, so the account and password fallbacks in the
        // full form take effect.
        GetSMSCodeByPwd(accountName, "", "", listener);
    }

    public void GetSMSCodeByPwd(String accountName, String pwd, OnResultListener listener) {
        GetSMSCodeByPwd(accountName, pwd, "", listener);
    }

    /**
     * Checks run in order: network, the 60-second interval (-113), account fallback (-105), then
     * password lookup (-102).
     */
    public void GetSMSCodeByPwd(String accountName, String pwd, String strCallBack, OnResultListener listener) {
        if (checkNetWorkFail(listener))
            return;
        // 两次发送短信间隔至少60秒
        if (System.currentTimeMillis() - preSendSmsMills <= 60000L) {
            if (null != listener)
                listener.onFail(ErrorCode.get(-113));
            return;
        }
        if (null == accountName || accountName.isEmpty()) {
            // Unlike LoginWithPassword, only the account name comes from accountData here; the
            // password is still looked up by that name below.
            if (accountData.isLoginDataOK2()) {
                accountName = accountData.getAccount();
            } else {
                LogUtil.e(TAG, "No login account!");
                if (listener != null) {
                    listener.onFail(ErrorCode.get(-105));
                }
                return;
            }
        }
        if (null == pwd || pwd.isEmpty()) {
            boolean _flag = false;// 只判断内存
            if (null != otherAppAccountList) {
                for (AccountData accountData : otherAppAccountList) {
                    if (accountData != null && accountData.getAccount().equals(accountName)) {
                        pwd = accountData.getPwd();
                        _flag = true;
                        break;
                    }
                }
            }
            if (!_flag) {// 未找到从本地列出找
                AccountData accountData = DbUtils.getAccountDataByName(accountName);
                if (accountData != null) {
                    pwd = accountData.getPwd();
                }
            }
        }
        if (null == pwd || pwd.isEmpty()) {
            LogUtil.e(TAG, "Password required!");
            if (listener != null) {
                listener.onFail(ErrorCode.get(-102));
            }
            return;
        }

        UdbSendSmsReq2 req = new UdbSendSmsReq2();
        req.setUser(accountName);
        req.setUserTokenType(1);// 密码
        req.setUserToken(pwd);
        if (null != strCallBack && !strCallBack.isEmpty()) {
            req.setCallbackData(strCallBack);
        }else{
            req.setCallbackData(callbackData);
        }

        long starttime = System.currentTimeMillis();
        new Thread(new RequestRunner(req, new SendSMSCallBack(listener, req, starttime), starttime)).start();
    }

    /**
     * 通过获取短信时使用的Token获取短信
     *
     * @param accountName
     * @param strTicket
     * @param listener
     **/
    public void GetSMSCodeByAccountInfo(String accountName, String strTicket, String strCallBack, OnResultListener listener) {
        // Sends the caller's token as account info (token type 3) without any argument checks; the
        // result goes through SendSMSCallBack.
        if (checkNetWorkFail(listener)) {
            return;
        }
        UdbSendSmsReq2 req = new UdbSendSmsReq2();
        req.setUser(accountName);
        req.setUserTokenType(3);// 账号信息
        req.setUserToken(strTicket);
        if (null != strCallBack && !strCallBack.isEmpty()) {
            req.setCallbackData(strCallBack);
        }else{
            req.setCallbackData(callbackData);
        }

        long starttime = System.currentTimeMillis();
        new Thread(new RequestRunner(req, new SendSMSCallBack(listener, req, starttime), starttime)).start();
    }

    /**
     * 通过一次性密码发送短信验证码请求
     *
     * @param yyuid       用户yyuid
     * @param otpcode     用户动态验证码
     * @param strCallBack 回传数据
     * @param listener
     */
    public void GetSMSCodeByOTP(long yyuid, OtpCode otpcode, String strCallBack, OnResultListener listener) {
        // Requests an SMS code using an OTP code and yyuid (token type 4), with the same
        // callback-data fallback as the other GetSMSCodeBy* methods.
        if (checkNetWorkFail(listener))
            return;
        UdbSendSmsReq2 req = new UdbSendSmsReq2();
        req.setYYuid(yyuid);
        req.setUserTokenType(4);// OTP
        req.setUserToken(otpcode);
        if (null != strCallBack && !strCallBack.isEmpty()) {
            req.setCallbackData(strCallBack);
        }else{
            req.setCallbackData(callbackData);
        }

        long starttime = System.currentTimeMillis();
        new Thread(new RequestRunner(req, new SendSMSCallBack(listener, req, starttime), starttime)).start();
    }

    /**
     * 发短信返回接口
     */
    private final class SendSMSCallBack implements ISocketCallBack {
        private OnResultListener listener;
        UdbSendSmsReq2 req;
        long starttime = System.currentTimeMillis();

        public SendSMSCallBack(OnResultListener listener, UdbSendSmsReq2 req, long starttime) {
            this.listener = listener;
            this.req = req;
            this.starttime = starttime;
        }

        @Override
        public void onResult(IUdbResult result, Object extra) {
            // Recorded for every result, including null, so any response starts the interval that
            // GetSMSCodeByPwd enforces.
            preSendSmsMills = System.currentTimeMillis();
            if (result instanceof SendSmsCodeAck2) {
            	SendSmsCodeAck2 ack = (SendSmsCodeAck2) result;
                // The report includes the request's yyuid, user and token type, so sends by
                // ticket, password, account info and OTP can be told apart.
                DataReport.Report_new("UdbSendSmsReq2", starttime, starttime, System.currentTimeMillis(), "" + req.yyuid, req.user
                        , "", "" + req.userTokenType, "" + ack.resCode, ack.reason, currip);
            }
            if (null != listener) {
                listener.onResult(result);
            }
        }

        @Override
        public void onFail(String reason) {
            // req.user and req.yyuid are read as the request holds them; for a ticket request, for
            // example, the user stays unset.
            DataReport.Report_new("UdbSendSmsReq2", starttime, starttime, System.currentTimeMillis(), "" + req.yyuid, req.user, "", "" + req.userTokenType, "-1", reason, currip);
            if (null != listener) {
                listener.onFail(reason);
            }
        }

    }

    /**
     * 刷新图片验证码
     *
     * @param listener
     */
    public void refreshIdentifyCode(final OnResultListener listener) {
        // Unlike the other requests, this one calls SocketConnect directly on the caller's thread
        // instead of through a RequestRunner.
        if (checkNetWorkFail(listener))
            return;
        final UdbGetPicReq req = new UdbGetPicReq();
        // The sequence is a prefix plus the current time, for example "test_udb12345"; the ack
        // must echo it exactly, otherwise the listener gets a failure.
        req.strSeq = "test_udb" + System.currentTimeMillis();
        req.uPicCodeType = 1;
        // Reads accountData, so init(Context) must have run; before any login the yyuid comes from
        // the empty AccountData.
        req.uYyuid = accountData.getYyUid();
        req.strExtraData = "用户自定义数据，可以不填";

        final long start = System.currentTimeMillis();
        SocketConnect.INSTANCE.connect(req, new ISocketCallBack() {
            @Override
            public void onResult(IUdbResult result, Object extra) {
                // HiidoHelper is told the elapsed time before the result type is checked, so null
                // or unexpected results count here too.
                HiidoHelper.INSTANCE.refreshIdentifySuccess(result, System.currentTimeMillis() - start);
                LogUtil.e(TAG, " UdbGetPicReq onResult ");
                // A null or non-GetPicCodeAck result reaches neither the report nor the listener.
                if (result != null && result instanceof GetPicCodeAck) {
                    String strSucc = ((GetPicCodeAck) result).strSeq;
                    // The report says "success" before the sequence is compared, so a mismatched
                    // sequence is still reported with code "0".
                    DataReport.Report_new("udbGetPicReq", start, start, System.currentTimeMillis(), "" + accountData.getYyUid(), accountData.accountName, "0", "0", "0", "success", currip);
                    if (strSucc.equals(req.strSeq)) {
                        if (listener != null)
                            listener.onResult(result);
                    } else {
                        if (listener != null)
                            listener.onFail("strSeq not the same ");
                    }
                }
            }

            @Override
            public void onFail(String error) {
                DataReport.Report_new("udbGetPicReq", start, start, System.currentTimeMillis(), "" + accountData.getYyUid(),
                        accountData.accountName, "0", "0", "-1", error, currip);

                // The failure is passed to HiidoHelper with a null result and the "EXCEPTION"
                // label, together with the elapsed time.
                HiidoHelper.INSTANCE.refreshIdentifyFailure(null, System.currentTimeMillis() - start, "EXCEPTION", error);
                if (listener != null)
                    listener.onFail(error);
            }
        }, start);
    }

    /***
     * 登陆Ack接口2
     */
    private final class LoginCallBack implements ISocketCallBack {
        private OnResultListener listener;
        private UdbLoginReq2 req;
        /**
         * The constructor always overwrites this initializer with the caller's start time.
         */
        long starttime = System.currentTimeMillis();
        /**
         * Name of the entry point that started the request, used as the event label in
         * DataReport.loginReport.
         */
        private String evn_info;

        public LoginCallBack(String evn_info, OnResultListener listener, UdbLoginReq2 req, long starttime) {
            this.listener = listener;
            this.req = req;
            this.starttime = starttime;
            this.evn_info = evn_info;
        }

        @Override
        public void onResult(IUdbResult result, Object extra) {
            if (result instanceof LoginAck2) {
                LoginAck2 ack = (LoginAck2) result;
                // The request's yyuid is used when positive, otherwise the ack's: req.yyuid 0 with
                // ack.yyuid 55 reports "55".
                String yyuid = String.valueOf(req.yyuid > 0 ? req.yyuid : ack.yyuid);
                try {
                    // The access token is sent to loginReport as ISO-8859-1 bytes, or null if
                    // there is no login data or token; getBytes(String) declares
                    // UnsupportedEncodingException, hence the catch.
                    DataReport.loginReport(evn_info, req.user, yyuid, ack.loginData == null ? null : (ack.loginData.accessToken == null ? null : ack.loginData.accessToken.getBytes("iso8859-1")), ack.resCode + ack.reason, req.toString(), ack.toString());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                DataReport.Report_new("UdbLoginReq2", starttime, starttime, System.currentTimeMillis(), yyuid, req.user
                        , "" + req.userTokenType, "" + req.dynamicTokenType, "" + ack.resCode, ack.reason, currip);
                String str_seq = ack.callbackData;
                // Set from the ack even on failure, so an ack with yyuid 0 leaves curryyuid as
                // "0".
                curryyuid = "" + ack.yyuid;
                if (null != str_seq && !str_seq.isEmpty()) {
                    callbackData = str_seq;
                if(null!=callbackData){
                    SharedPreferencesHelper.saveS_time(context,callbackData, curryyuid);
                }
                }


            }

            // accountMemory2 runs before the listener, so accountData and the database already
            // reflect this login when the caller sees the result; it checks the result type
            // itself.
            accountMemory2(result, extra);
            if (listener != null)
                listener.onResult(result);
        }

        @Override
        public void onFail(String reason) {
            // Failure reports use the request's own yyuid and user, since no ack exists.
            DataReport.loginReport(evn_info, req.user, "" + req.yyuid, null, "登陆失败" + reason, req.toString(), "");
            DataReport.Report_new("UdbLoginReq2", starttime, starttime, System.currentTimeMillis(), "" + req.yyuid, req.user
                    , "" + req.userTokenType, "" + req.dynamicTokenType, "-1", reason, currip);
            if (listener != null)
                listener.onFail(reason);
        }
    }


    /***
     * 用户手机验证码登陆Ack接口4
     */
    private final class SMSLoginCallBack implements ISocketCallBack {
        private OnResultListener listener;
        private SMS2LoginReq req;
        long starttime = System.currentTimeMillis();
        private String evn_info;

        public SMSLoginCallBack(String evn_info, OnResultListener listener, SMS2LoginReq req, long starttime) {
            this.listener = listener;
            this.req = req;
            this.starttime = starttime;
            this.evn_info = evn_info;
        }

        @Override
        public void onResult(IUdbResult result, Object extra) {
            // Same handling as LoginCallBack, but keyed on the mobile number; the yyuid comes only
            // from the ack.
            if (result instanceof SMS2LoginResAck) {
            	SMS2LoginResAck ack = (SMS2LoginResAck) result;
            	
                try {
                    DataReport.loginReport(evn_info, req.getMobile(), "" + ack.yyuid, ack.loginData == null ? null : (ack.loginData.accessToken == null ? null : ack.loginData.accessToken.getBytes("iso8859-1")), ack.resCode + ack.reason, req.toString(), ack.toString());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                DataReport.Report_new("SMS2LoginReq", starttime, starttime, System.currentTimeMillis(), "", req.getMobile()
                        , "", "", "" + ack.resCode, ack.reason, currip);
                String str_seq = ack.callbackData;
                curryyuid = "" + ack.yyuid;
                if (null != str_seq && !str_seq.isEmpty()) {
                    callbackData = str_seq;
				if(null!=callbackData){
                    SharedPreferencesHelper.saveS_time(context ,callbackData, curryyuid);
                }
                }

            }

            // accountMemory4 runs before the listener, so accountData is already replaced when the
            // caller sees the result.
            accountMemory4(result, extra);
            if (listener != null)
                listener.onResult(result);
        }

        @Override
        public void onFail(String reason) {
            DataReport.loginReport(evn_info, req.getMobile(), "", null, "登陆失败" + reason, req.toString(), "");
            // Failures are reported under the "UdbLoginReq2" tag with resCode "-1".
            DataReport.Report_new("UdbLoginReq2", starttime, starttime, System.currentTimeMillis(), "", req.getMobile(), "", "", "-1", reason, currip);
            if (listener != null)
                listener.onFail(reason);
        }
    }

    /**
     * 在新线程中发送请求
     */
    private final class RequestRunner implements Runnable {
        private ISocketParams req;
        private ISocketCallBack callback;
        /**
         * Start time of the request, passed through unchanged as the third argument to
         * SocketConnect.connect.
         */
        long linked;

        public RequestRunner(ISocketParams req, ISocketCallBack callback, long linked) {
            this.req = req;
            this.callback = callback;
            this.linked = linked;
        }

        /**
         * Each request gets its own new thread; the callback runs from wherever SocketConnect
         * calls it.
         */
        public void run() {
            SocketConnect.INSTANCE.connect(req, callback, linked);
        }
    }

    /**
     * The order matters: context first, because DbUtils, ClientCenter and HiidoHelper are built
     * from it. Calling this again replaces accountData with an empty one and drops the in-memory
     * login.
     */
    public void init(Context context) {
        this.context = context;
        DbUtils.init(context);
        accountData = new AccountData();
        init();
        HiidoHelper.INSTANCE.init(context);
    }

    /**
     * 获取其他APP账号登录列表
     *
     * @param listener
     */
    public void getOtherLoginList(final IAccountBackListener listener) {
        getAccountList(new ITransferAccountBack() {
            @Override
            public void onSuc(List<TransferAccount> datas) {
                if (listener != null) {
                    // The cache is updated only when a listener is given; the full decrypted list
                    // stays in memory for password lookups, while the caller receives stripped
                    // copies.
                    otherAppAccountList = CommonUtils.decryptAccount(datas);// 缓存
                    listener.onSuc(hideLoginSecret(otherAppAccountList));
                }
            }

            @Override
            public void onFail(int code) {
                if (listener != null) {
                    listener.onFail(code);
                }
            }
        });
    }

    /**
     * 获取本APP账号登录列表
     */
    public List<AccountData> getSelfLoginList() {
        // Returns stripped copies of the stored accounts, without passwords or tokens.
        return hideLoginSecret(DbUtils.getAccountDataList());
    }

    public boolean isLogin() {
        // Requires both isLoginDataOK and a non-empty access token; TextUtils.isEmpty counts a
        // null token as empty.
        return accountData.isLoginDataOK()
                && !TextUtils.isEmpty(accountData.getAccessToken());
    }

    public void clearDbAccount(String account) {
        // Removes only the database row; accountData and uidMap in memory are unchanged, so
        // isLogin can still return true.
        DbUtils.remove(account);
    }

    public void clearDbAccount() {
        DbUtils.clearAccount();
    }

    public AccountData getAccount() {
        // Returns a new object with only the name, last login type, last login time and yyuid, or
        // null when the current account fails isLoginDataOK.
        AccountData data = null;
        if (accountData.isLoginDataOK()) {
            data = new AccountData();
            data.accountName = accountData.getAccount();
            data.last_loginType = accountData.getLastLoginType();
            data.last_loginTime = accountData.getLastLoginTime();
            data.yyUid = accountData.getYyUid();
        }
        return data;
    }

    public Context getContext() {
        return context;
    }

    /**
     * 生成票据
     *
     * @param token accessToken
     * @return
     */
    public byte[] GetTicketBytes(String token) {
        // String.getBytes() with no argument uses the platform default charset before the bytes
        // are passed to the native encoder.
        return toEncodeTicket(token.getBytes());
    }
}
