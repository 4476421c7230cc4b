/*
 * Static helpers used across the SDK: byte-to-hex and byte-to-string conversion, field-by-field
 * encryption and decryption of account lists with EncryptUtils under one fixed seed, and readers
 * for device, system and network details. Most readers get the Context through context(), which
 * asks OpenUdbSdk.INSTANCE, so they expect the SDK to hold a context already. Only
 * isNetworkAvailable checks that context for null. Two values persist between calls: the generated
 * device id in a private SharedPreferences file, and the kernel version in a static field.
 */
package com.yy.android.udbopensdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.yy.android.udbopensdk.OpenUdbSdk;
import com.yy.android.udbopensdk.entity.AccountData;
import com.yy.android.udbopensdk.entity.TransferAccount;
import com.yy.android.udbopensdk.log.LogUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class CommonUtils {

	/**
	 * Private preferences file that stores the generated device id under COMMON_KEY.
	 */
	private static final String COMMON_REF = "udb_commom_ref";

	/**
	 * 通用 key
	 */
	private static final String COMMON_KEY = "RANDOM_UUID";

	/**
	 * Cache for getKernelVersion; once it is set, /proc/version is not read again for the life of
	 * the process.
	 */
	private static String kernelVer = null;

	/**
	 * Both directions use this one seed, so encryptAccount output reads back through
	 * decryptAccount only while this value is unchanged.
	 */
	private static final String SEED = "transfer";
	private final static String TAG = CommonUtils.class.getSimpleName();

	/**
	 * 获得对方Peer IP地址
	 */
	public static String GetPeerIP(Socket socket) {
		return (socket != null) && (socket.getInetAddress() != null) ? socket.getInetAddress().getHostName() : "0.0.0.0";
	}

	/**
	 * 获得对方Peer 端口
	 */
	public static int GetPeerPort(Socket socket) {
		return socket == null ? 0 : socket.getPort();
	}

	public static String byteToString(byte[] b) {
		String str = "";
		if (b == null) {
			return str;
		}
		// Decodes with the platform default charset.
		str = new String(b);
		return str;
	}

	public static String byteToString(byte[] value, String charsetName) {
		String str = "";
		if (value == null) {
			return str;
		}
		// An unknown charset name is only printed, and the result stays "".
		try {
			str = new String(value, charsetName);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		return str;
	}

	/**
	 * byte[]数组转换为16进制的字符串。
	 */
	public static String bytes2HexString(byte[] b) {
		if (b == null) {
			return "";
		}
		String ret = "";
		for (int i = 0; i < b.length; i++) {
			// Masking with 0xFF keeps negative bytes from sign-extending, and single digits get a
			// leading zero. For example, {0x0A, (byte) 0xFF} gives "0AFF".
			String hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			ret += hex.toUpperCase();
		}
		return ret;
	}

	/**
	 * Gives the same uppercase output as bytes2HexString, but a null array throws
	 * NullPointerException instead of giving "".
	 */
	public static String bytes2HexString2(byte[] value) {
		String bcd = "";
		for (int i = 0; i < value.length; i++) {
			String hex = Integer.toHexString(value[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			bcd += hex.toUpperCase();
		}
		return bcd;
	}

	/**
	 * 字节数组转16进制字符串
	 */
	private static String bytesToHexString(byte[] bytes) {
		// Lowercase variant used by sha1; each byte becomes exactly two digits, e.g. 0x05 gives
		// "05".
		if (bytes == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for (byte b : bytes) {
			int bb = b & 0xff;
			if (bb < 16) {
				sb.append("0");
			}
			sb.append(Integer.toHexString(bb));
		}
		return sb.toString();
	}

	/**
	 * Every device and network reader goes through here. A null result makes the readers that call
	 * getSystemService on it throw.
	 */
	public static Context context() {
		return OpenUdbSdk.INSTANCE.getContext();
	}

	private static String decrypt(String s) {
		return EncryptUtils.decrypt(SEED, s);
	}

	/**
	 * 对传输账号 解密
	 */
	public static List<AccountData> decryptAccount(List<TransferAccount> tranList) {
		// Returns null for a null list, otherwise one AccountData per entry in the same order.
		// Each field mirrors an assignment in encryptAccount, so a field added there needs its
		// decrypt here.
		List<AccountData> r = null;
		if (tranList != null) {
			r = new ArrayList<AccountData>();
			AccountData accountData = null;
			for (TransferAccount a : tranList) {
				accountData = new AccountData();
				accountData.pwd = decrypt(a.getPwd());
				accountData.accountName = decrypt(a.getName());
				accountData.last_loginTime = decrypt(a.getLastLoginTime());
				// Numbers travel as encrypted decimal text. Text that is not all digits, including
				// a negative value such as "-5", decrypts to 0.
				accountData.last_loginType = decryptToInt(a.getLastLoginType());
				accountData.logmsg = decrypt(a.getLogMsg());
				accountData.loginType = decryptToInt(a.getLoginType());
				accountData.accountInfo = decrypt(a.getAccountInfo());
				accountData.yyUid = decryptToLong(a.getYyUid());
				accountData.yyid = decryptToLong(a.getYyId());
				accountData.udbUid = decryptToLong(a.getUdbUid());
				accountData.mobilePhone = decrypt(a.getMobilePhone());
				accountData.accessToken = decrypt(a.getAccessToken());
				r.add(accountData);
			}
		}
		return r;
	}

	private static int decryptToInt(String s) {
		String str = decrypt(s);
		int value = 0;
		// The digit check keeps parseInt from seeing letters or signs. A digit string beyond int
		// range still makes it throw NumberFormatException.
		if (!TextUtils.isEmpty(str) && str.matches("[0-9]+")) {
			value = Integer.parseInt(str);
		}
		return value;
	}

	private static long decryptToLong(String s) {
		String str = decrypt(s);
		// Same rule as decryptToInt over the long range: empty or non-numeric text becomes 0.
		long value = transToLong2(str);
		return value;
	}

	/**
	 * The int and long overloads encrypt the decimal text, e.g. 12345 becomes the encryption of
	 * "12345", which decryptToInt and decryptToLong parse back.
	 */
	private static String encrypt(int i) {
		return EncryptUtils.encrypt(SEED, String.valueOf(i));
	}

	private static String encrypt(long l) {
		return EncryptUtils.encrypt(SEED, String.valueOf(l));
	}

	private static String encrypt(String s) {
		return EncryptUtils.encrypt(SEED, s);
	}

	/**
	 * 对传输账号 加密
	 */
	public static List<TransferAccount> encryptAccount(List<AccountData> accList) {
		// Reads through the getters, so null strings are encrypted as "". A null input list gives
		// null, and an empty list gives an empty list.
		List<TransferAccount> r = new ArrayList<TransferAccount>();
		if (accList != null) {
			TransferAccount transferAccount = null;
			for (AccountData a : accList) {
				transferAccount = new TransferAccount();
				transferAccount.pwd = encrypt(a.getPwd());
				transferAccount.name = encrypt(a.getAccount());
				transferAccount.lastLoginTime = encrypt(a.getLastLoginTime());
				transferAccount.lastLoginType = encrypt(a.getLastLoginType());
				transferAccount.logMsg = encrypt(a.getLogMsg());
				transferAccount.loginType = encrypt(a.getLoginType());
				transferAccount.accountInfo = encrypt(a.getAccountInfo());
				transferAccount.yyUid = encrypt(a.getYyUid());
				transferAccount.yyId = encrypt(a.getYyId());
				transferAccount.udbUid = encrypt(a.getUdbUid());
				transferAccount.mobilePhone = encrypt(a.getMobilePhone());
				transferAccount.accessToken = encrypt(a.getAccessToken());
				r.add(transferAccount);
			}
		} else {
			r = null;
		}
		return r;
	}

	/**
	 * 获取系统版本BOOTLOADER
	 */

	public static String getBootloader() {
		return Build.BOOTLOADER;
	}

	/**
	 * 获取系统版本BOARD
	 */
	public static String getDeviceBoard() {
		return Build.BOARD;
	}

	/**
	 * 获取设备CPU_ABI
	 */
	public static String getDeviceCPUABI() {
		return Build.CPU_ABI;
	}

	/**
	 * 获取设备CPU_ABI2
	 */
	public static String getDeviceCPUABI2() {
		return Build.CPU_ABI2;
	}

	/**
	 * 获取设备HARDWARE
	 */
	public static String getDeviceHardware() {
		return Build.HARDWARE;
	}

	/**
	 * 获取设备MANUFACTURER
	 */
	public static String getDeviceManufacturer() {
		return Build.MANUFACTURER;
	}

	/**
	 * 获取设备型号
	 */
	public static String getDeviceModel() {
		return Build.MODEL;
	}

	/**
	 * 获取设备PRODUCT
	 */
	public static String getDeviceProduct() {
		return Build.PRODUCT;
	}

	/**
	 * 获取设备标识，首次生成后缓存在SharedPreferences中
	 */
	public static String getImei() {
		TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);

		final SharedPreferences pref = context().getSharedPreferences(COMMON_REF, Context.MODE_PRIVATE);
		// The id is built only when nothing is stored, then always read back from preferences. It
		// therefore stays fixed even if the identifiers behind it change.
		String uuid = pref.getString(COMMON_KEY, "");
		if (TextUtils.isEmpty(uuid)) {
			final String tmDeviceId, tmSerial, androidId;
			// String concatenation turns a null identifier into the text "null", so hashCode is
			// never called on null.
			tmDeviceId = "" + tm.getDeviceId();
			tmSerial = "" + tm.getSimSerialNumber();
			androidId = "" + Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
			// 这两个参数比小于32位，所以拼接不淘汰小的
			UUID deviceUuid = new UUID(((long) androidId.hashCode()), ((long) tmDeviceId.hashCode() << 32) | tmSerial.hashCode());
			// The high 64 bits come from the Android id hash. The low 64 bits are the device id
			// hash shifted left 32 bits, ORed with the SIM serial hash. toString gives the
			// standard 36-character form.
			uuid = deviceUuid.toString();
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(COMMON_KEY, uuid);
			editor.commit();

		}

		return uuid;
	}

	/**
	 * 获得linux内核版本，读取自/proc/version
	 */
	public static String getKernelVersion() {
		// May return "unknown" cached by an earlier failed read.
		if (CommonUtils.kernelVer != null) {
			return CommonUtils.kernelVer;
		}
		String kernelVersion = "unknown";

		String kernelArg = "";
		FileInputStream fis = null;
		BufferedReader bReader = null;
		try {

			fis = new FileInputStream("/proc/version");
			bReader = new BufferedReader(new InputStreamReader(fis), 8192);

			String line;
			while ((line = bReader.readLine()) != null) {
				kernelArg += line;
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bReader != null) {
				try {
					bReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		try {
			if (kernelArg != "") {
				String key = "version ";
				// Keeps the text after "version " up to the next space, e.g. "Linux version
				// 3.10.49 #1 SMP" gives "3.10.49". If "version " is absent, version stays "", no
				// space is found, and the result is "unknown".
				int startPos = kernelArg.indexOf(key);
				String version = "";
				if (startPos > -1)
					version = kernelArg.substring(startPos + key.length());

				int endPos = version.indexOf(" ");

				if (endPos > -1)
					version = version.substring(0, endPos);
				else
					version = "unknown";
				kernelVersion = version;
			}
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		// The result is cached even when it is "unknown", so a failed read is never retried.
		CommonUtils.kernelVer = kernelVersion;
		return CommonUtils.kernelVer;
	}

	/**
	 * 获取本机ip
	 */
	public static String getLocalIpAddress() {
		String ip = "";

		try {

			// Returns the first non-loopback address of any interface in enumeration order, which
			// may be IPv6. The result is "" when there is none or the lookup throws.
			Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
			while (nis.hasMoreElements()) {
				NetworkInterface ni = nis.nextElement();
				Enumeration<InetAddress> ias = ni.getInetAddresses();
				while (ias.hasMoreElements()) {
					InetAddress ia = ias.nextElement();
					if (!ia.isLoopbackAddress()) {

						ip = ia.getHostAddress().toString();
						return ip;
					}
				}
			}

		} catch (SocketException ex) {

			LogUtil.e(TAG, ex.toString());

		}

		return ip;

	}

	/**
	 * 获取手机的mac地址
	 */
	public static String getLocalMacAddress() {

		WifiManager wifi = (WifiManager) context().getSystemService(Context.WIFI_SERVICE);

		// Gives null when the Wi-Fi service or its connection info is unavailable, so callers must
		// handle a null return.
		WifiInfo info = (null == wifi ? null : wifi.getConnectionInfo());

		if (null != info) {

			return info.getMacAddress();

		}

		return null;

	}

	/**
	 * 获取网络类型
	 * 
	 * @return NetworkType | NetworkTypeName
	 */
	public static String getNetworkType() {
		ConnectivityManager connMgr = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo == null) {
			return "no NetworkAvailable";
		}
		// Numeric type and its name, e.g. "0|MOBILE" for cellular or "1|WIFI" for Wi-Fi.
		return networkInfo.getType() + "|" + networkInfo.getTypeName();
	}

	public static int getOSVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * 获取系统版本名字
	 */
	public static String getOSVersionName() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 屏幕分辨率
	 */
	public static String getScreenSize(Context pContext) {
		// Stays "unknown" when no context is passed; otherwise the result is width by height in
		// pixels, e.g. "1080x1920".
		String resolution = "unknown";
		if (pContext != null) {
			int width = pContext.getResources().getDisplayMetrics().widthPixels;
			int height = pContext.getResources().getDisplayMetrics().heightPixels;
			resolution = String.format("%dx%d", width, height, Locale.CHINA);
		}
		return resolution;
	}

	/**
	 * 获取版本名称
	 */
	public static String getVersionName() {
		PackageManager manager = context().getPackageManager();
		String result = "";
		try {
			PackageInfo info = manager.getPackageInfo(context().getPackageName(), 0);
			// Package name with the version name in brackets, e.g. "pkg(1.2)", or "" if the
			// package is not found.
			result = info.packageName + "(" + info.versionName + ")";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 是否连接上2G/3G网络
	 */
	public static boolean is3gConnected() {
		ConnectivityManager mConnectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (mConnectivity != null) {
			NetworkInfo info = mConnectivity.getActiveNetworkInfo();

			if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取gps是否使用
	 */
	public static boolean isGpsEnabled() {

		LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		// Only enabled providers are listed, so true means the GPS provider is switched on, not
		// that a fix exists.
		List<String> accessibleProviders = lm.getProviders(true);

		for (String provider : accessibleProviders) {

			if (LocationManager.GPS_PROVIDER.equals(provider)) {

				return true;
			}
		}

		return false;
	}

	/**
	 * 检测网络是否可用
	 */
	public static boolean isNetworkAvailable() {
		if (context() == null) {
			LogUtil.e(TAG, " context == null ");
			return false;
		}

		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netWrokInfo = cm.getActiveNetworkInfo();
		if (netWrokInfo != null) {
			// True when connected, or when the network is available and still connecting.
			return netWrokInfo.isConnected()
					|| (netWrokInfo.isAvailable() && netWrokInfo.isConnectedOrConnecting());
		} else {
			return false;
		}
	}

	/**
	 * 当前是否以WIFI方式连接到网络
	 */
	public static boolean isWifiConnected() {
		ConnectivityManager mConnectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (mConnectivity != null) {
			NetworkInfo info = mConnectivity.getActiveNetworkInfo();
			if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获得sha-1字符串
	 */
	public static String sha1(String data) {
		StringBuffer buf = new StringBuffer();
		try {
			MessageDigest md = MessageDigest.getInstance("SHA1");
			md.update(data.getBytes());
			// Digest of the string's bytes in the platform default charset, as 40 lowercase hex
			// digits. The result is "" if SHA1 is unavailable.
			buf.append(bytesToHexString(md.digest()));
		} catch (NoSuchAlgorithmException e) {
			LogUtil.e(TAG, "NoSuchAlgorithmException");
		}
		return buf.toString();
	}

	public static String toHexString(String s) {
		String str = "";
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			// Each char gives its hex code with no padding or separator, so "A\n" gives "41" then
			// "a", i.e. "41a".
			String s4 = Integer.toHexString((int) ch);
			str = str + s4;
		}
		return str;
	}

	/**
	 * 字符串数字转换为long，非数字时返回0
	 */
	private static long transToLong2(String str) {
		long l = 0;
		// Empty, null or any text with a non-digit, such as "12a" or "-3", returns 0.
		if (!TextUtils.isEmpty(str) && str.matches("[0-9]+")) {
			l = Long.parseLong(str);
		}
		return l;
	}

}
