/*
 * Describes the server's reply to an SMS login. It carries a numeric resCode, text fields,
 * optional picture-captcha data and, on success, a nested LoginDataAck with ids, tokens, cookies
 * and per-app jump tokens. A static table maps each known resCode to a Chinese description, which
 * getResCodeInfo reads. String fields start as the literal text "null" rather than Java null.
 * loginData, picData, picId, callbackData and authToken do start as null.
 */
package com.yy.android.udbopensdk.entity;

import android.text.TextUtils;
import android.util.SparseArray;

import com.yy.android.udbopensdk.callback.IUdbResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 短信登录的结果。
 */
public class SMS2LoginResAck implements IUdbResult {
	/**
	 * Result codes run 0 to 18, then 21, 97, 99 and 100. Any other value, such as 19, has no entry
	 * in the description table.
	 */
	public static final int SUCCESS = 0;
	/**
	 * 需要验证图片验证码
	 */
	public static final int NEED_PICCODE_VERIFY = 1;
	/**
	 * 需要动态验证
	 */
	public static final int NEED_NEXT_VERIFY = 2;

	/**
	 * 账号或者密码错
	 */
	public static final int PWD_ERR = 3;

	/**
	 * 票据验证失败
	 */
	public static final int TICKET_ERR = 4;
	/**
	 * 账号被锁定
	 */
	public static final int LOCKED = 5;
	/**
	 * 账号被临时冻结
	 */
	public static final int FROZEN = 6;

	/**
	 * 非法操作拒绝处理
	 */
	public static final int REJECT = 7;

	/**
	 * 手机令牌错误
	 */
	public static final int MOB_TOKEN_ERR = 8;
	/**
	 * 硬件令牌错误
	 */
	public static final int HW_TOKEN_ERR = 9;
	/**
	 * 图片验证码错误
	 */
	public static final int PICCODE_ERR = 10;
	/**
	 * 密保问题答错误
	 */
	public static final int SEC_QUESTION_ERR = 11;
	/**
	 * 短信验证码错误
	 */
	public static final int SMS_CODE_ERR = 12;
	/**
	 * 未开通yy号登录权限
	 */
	public static final int YID_LOGIN_LIMIT = 13;

	/**
	 * 无登录权限
	 */
	public static final int NO_LOGIN_AUTH = 14;
	/**
	 * web封禁
	 */
	public static final int NO_WEB_LOGIN_AUTH = 21;

	/**
	 * acctinfo错误
	 */
	public static final int ACCTINFO_ERR = 15;

	/**
	 * otp验证失败
	 */
	public static final int OTP_ERR = 16;
	/**
	 * 短信验证码验证次数限制
	 */
	public static final int SMS_VERIFY_LIMIT = 17;
	/**
	 * 运营封禁
	 */
	public static final int SERVER_BANNED = 18;

	/**
	 * 用户不存在
	 */
	public static final int USER_NOT_EXIST = 97;

	/**
	 * 需重试
	 */
	public static final int RETRY = 99;

	/**
	 * 参数错误
	 */
	public static final int PARAM_ERR = 100;

	/** 处理结果描述 */
	private static SparseArray<String> resCodeInfos = new SparseArray<String>();
	static {
		// Filled once when the class loads, with one entry per code constant. A new code needs a
		// matching put here, or getResCodeInfo falls back to the unknown text.
		resCodeInfos.put(SUCCESS, "成功");
		resCodeInfos.put(NEED_PICCODE_VERIFY, "需要图片验证码验证");
		resCodeInfos.put(NEED_NEXT_VERIFY, "需要动态验证");
		resCodeInfos.put(PWD_ERR, "账号或者密码错误");
		resCodeInfos.put(TICKET_ERR, "票据验证失败");
		resCodeInfos.put(LOCKED, "账号被锁定");
		resCodeInfos.put(FROZEN, "账号被临时冻结");
		resCodeInfos.put(REJECT, "非法操作拒绝处理");
		resCodeInfos.put(MOB_TOKEN_ERR, "手机令牌错误");
		resCodeInfos.put(HW_TOKEN_ERR, "硬件令牌错误");
		resCodeInfos.put(PICCODE_ERR, "图片验证码错误");
		resCodeInfos.put(SEC_QUESTION_ERR, "密保问题验证错误");
		resCodeInfos.put(SMS_CODE_ERR, "短信验证码错误");
		resCodeInfos.put(YID_LOGIN_LIMIT, "未开通yy号登录权限");
		resCodeInfos.put(NO_LOGIN_AUTH, "无web登录权限");
		resCodeInfos.put(ACCTINFO_ERR, "acctinfo错误");
		resCodeInfos.put(OTP_ERR, "otp验证失败");
		resCodeInfos.put(SMS_VERIFY_LIMIT, "短信验证码验证次数限制");
		resCodeInfos.put(SERVER_BANNED, "运营封禁");
		resCodeInfos.put(NO_WEB_LOGIN_AUTH, "web封禁");
		resCodeInfos.put(USER_NOT_EXIST, "用户不存在");
		resCodeInfos.put(RETRY, "需重试");
		resCodeInfos.put(PARAM_ERR, "参数错误");
	}

	/**
	 * 返回处理结果的描述信息。
	 */
	public String getResCodeInfo() {
		// SparseArray.get returns null for an absent key, and isEmpty treats null as empty, so an
		// unknown code like 50 yields "未知结果". Because resCode starts at RETRY, an ack whose code
		// was never set reads as "需重试".
		final String str = resCodeInfos.get(resCode);
		if (TextUtils.isEmpty(str)) {
			return "未知结果";
		}
		return str;
	}

	/**
	 * 处理结果
	 */
	public int resCode = RETRY;

	/** 上下文 */
	public String context = "null";
	/** YY帐号 */
	public long yyuid;
	/** 处理失败的原因文本描述 */
	public String reason = "null";
	/** 描述 */
	public String description = "null";
	/** 扩展字段，默认为“null” */
	public String extension = "null";

	public LoginDataAck loginData;
	/** 图片内容 */
	public byte[] picData;
	/** 图片ID */
	public String picId;
	public String callbackData;
	public String authToken;

	/**
	 * Login payload of a successful reply. Its defaults let toString run without null checks on
	 * the arrays and strings.
	 */
	public static class LoginDataAck {

		public long yyid = 0L, udbuid = 0L;
		public String passport = "null";
		public String accessToken = "";

		public String accountInfo = "null";

		/**
		 * 跳转appid的token列表
		 */
		public List<JumpTokenAck> jumpTokens = new ArrayList<LoginDataAck.JumpTokenAck>(0);

		/**
		 * Starts empty rather than null, so Arrays.toString prints "[]" in toString.
		 */
		public byte[] ticket = new byte[0];

		public byte[] yyCookie = new byte[0];

		public String cookie = "null";

		@Override
		public String toString() {
			// Joins every field. jumpTokens prints through List.toString, and since JumpTokenAck
			// defines no toString, each token shows in Object's default form.
			return "LoginDataAck [yyid=" + yyid + ", udbuid=" + udbuid + ", passport=" + passport + ", accessToken=" + accessToken + ", accountInfo="
					+ accountInfo + ", jumpTokens=" + jumpTokens + ", ticket=" + Arrays.toString(ticket) + ", yyCookie=" + Arrays.toString(yyCookie) + ", cookie="
					+ cookie + "]";
		}
		

		/**
		 * One entry per target app. result 0 marks success and any other value failure, with
		 * reason then holding the text.
		 */
		public static class JumpTokenAck {
			/**
			 * 跳转的业务id
			 */
			public String appId = "null";
			/**
			 * 跳转的业务token
			 */
			public String token = "null";
			/**
			 * result=0成功，otherwise失败
			 */
			public int result = 0;
			/**
			 * 失败原因
			 */
			public String reason = "null";
			
			
		}
	}
}
