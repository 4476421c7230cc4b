/*
 * Holds one saved login account as a serializable record. Its string getters turn a null or empty
 * field into "", so callers never get null from them. Numeric ids default to 0, and the login
 * checks below read those ids directly.
 */
package com.yy.android.udbopensdk.entity;

import android.text.TextUtils;

import java.io.Serializable;

public class AccountData implements Serializable {

	private static final long serialVersionUID = 1L;

	public int loginType = 0;

	public String accountName = "";

	public String pwd = "";

	public String last_loginTime = "";
	public int last_loginType = 0;
	public String logmsg = "";
	public String accountInfo = "";

	public long yyUid = 0L;

	public String accessToken = "";

	public String mobilePhone = "";

	public long yyid = 0L;

	public long udbUid = 0L;

	/**
	 * Each string getter returns "" for both null and empty, e.g. accessToken = null gives "".
	 * This is why encryptAccount, which reads through these getters, never encrypts a null.
	 */
	public String getAccessToken() {
		return TextUtils.isEmpty(accessToken) ? "" : accessToken;
	}

	public String getAccount() {
		return TextUtils.isEmpty(accountName) ? "" : accountName;
	}

	public String getAccountInfo() {
		return TextUtils.isEmpty(accountInfo) ? "" : accountInfo;
	}

	public String getLastLoginTime() {
		return TextUtils.isEmpty(last_loginTime) ? "" : last_loginTime;
	}

	public int getLastLoginType() {
		return last_loginType;
	}

	public String getLogMsg() {
		return TextUtils.isEmpty(logmsg) ? "" : logmsg;
	}

	public int getLoginType() {
		return loginType;
	}

	public String getMobilePhone() {
		return TextUtils.isEmpty(mobilePhone) ? "" : mobilePhone;
	}

	public String getPwd() {
		return TextUtils.isEmpty(pwd) ? "" : pwd;
	}

	public long getUdbUid() {
		return udbUid;
	}

	public long getYyId() {
		return yyid;
	}

	public long getYyUid() {
		return yyUid;
	}

	/**
	 * The data counts as usable only when yyUid is positive, so a record left at the default 0
	 * fails.
	 */
	public boolean isLoginDataOK() {
		return (yyUid > 0L);
	}

	/**
	 * Second check for password logins: loginType must be 1 and both accountName and pwd must be
	 * non-empty.
	 */
	public boolean isLoginDataOK2() {
		return (loginType == 1) && (!TextUtils.isEmpty(accountName)) && !TextUtils.isEmpty(pwd);
	}

	/**
	 * 是否是静默(token)登录
	 */
	public boolean isStaticLogin() {
		return (loginType == 0);
	}

	@Override
	public String toString() {
		// Prints the password length rather than the password, and a null pwd prints as an empty
		// value.
		return String.format(
				"accountName = %s, pwd_length = %s,last_loginTime = %s,last_loginType = %s,logmsg = %s,loginType = %s,accountInfo = %s,yyUid = %s,accessToken = %s,mobilePhone = %s, yyid = %s,udbUid = %s",
				accountName, (pwd == null ? "" : pwd.length()), last_loginTime, last_loginType, logmsg, loginType, accountInfo, yyUid, accessToken, mobilePhone,
				yyid, udbUid);
	}
}
