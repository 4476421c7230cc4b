/*
 * Holds a user's profile as plain mutable fields and implements Serializable so Java serialization
 * can write it. Each field has a getter, and all but vipType and balance have a setter. The only
 * logic is isVip, which reads vipType. A new instance is a blank profile: String fields start
 * empty, and numbers and flags start at zero or false.
 */
package com.duowan.zaltalix.core.model;

import java.io.Serializable;

public class UserSimple implements Serializable {

	/**
	 * Leaves every field at its initializer; callers fill the profile in afterwards through the
	 * setters.
	 */
	public UserSimple() {
	}

	private static final long serialVersioUID = 1L;
	private long userId = 0;
	/**
	 * The String fields start empty rather than null, so their getters return non-null until a
	 * setter is handed null.
	 */
	private String yyuid = "";
	private String nickName = "";
	private String userFaceType = "";
	private String avatarUrl = "";
	private String yy = "";
	private String qq = "";
	private String qqId = "";// qq ID
	private String signature = "";
	private String userAuth = "";
	private int status;// 用户状态

	private int sex;
	private int userAuthStatus;
	private int lastLoginDeviceId;
	private long createTime, birthday;
	private boolean authed;

	private int contributedCount;
	private int thirdType;
	private long lastUpdateFaceTime;
	private long lastUpdateNickNameTime;
	/**
	 * Face and nickname each have a flag, a last-update time and a tip string. This class keeps
	 * them independent, so code that changes one must set the related ones itself.
	 */
	private boolean updateFace;
	private boolean updateNickName;
	private String faceTimeTip = "";
	private String nickNameTimeTip = "";
	/**
	 * 0 never a VIP, 1 VIP in force, 2 VIP expired (as the rank lists colour names).
	 */
	private int vipType;
	/**
	 * There is no setter for balance, nor for vipType, so both stay 0 on a fresh instance unless
	 * deserialization or other code writes the field.
	 */
	private double balance;

	public int getVipType() {
		return vipType;
	}

	/**
	 * Only vipType 1 counts, so 0 and 2 both give false: an expired VIP reads the same as someone
	 * who never was one.
	 */
	public boolean isVip() {
		return vipType == 1;
	}

	public double getBalance() {
		return balance;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public long getBirthday() {
		return birthday;
	}

	public int getContributedCount() {
		return contributedCount;
	}

	public long getCreateTime() {
		return createTime;
	}

	public String getFaceTimeTip() {
		return faceTimeTip;
	}

	public int getLastLoginDeviceId() {
		return lastLoginDeviceId;
	}

	public long getLastUpdateFaceTime() {
		return lastUpdateFaceTime;
	}

	public long getLastUpdateNickNameTime() {
		return lastUpdateNickNameTime;
	}

	public String getNickName() {
		return nickName;
	}

	public String getNickNameTimeTip() {
		return nickNameTimeTip;
	}

	public String getQq() {
		return qq;
	}

	public String getQqId() {
		return qqId;
	}

	public int getSex() {
		return sex;
	}

	public String getSignature() {
		return signature;
	}

	public int getStatus() {
		return status;
	}

	public int getThirdType() {
		return thirdType;
	}

	public String getUserAuth() {
		return userAuth;
	}

	public int getUserAuthStatus() {
		return userAuthStatus;
	}

	public String getUserFaceType() {
		return userFaceType;
	}

	public long getUserId() {
		return userId;
	}

	public String getYy() {
		return yy;
	}

	public String getYyuid() {
		return yyuid;
	}

	public boolean isAuthed() {
		return authed;
	}

	public boolean isUpdateFace() {
		return updateFace;
	}

	public boolean isUpdateNickName() {
		return updateNickName;
	}

	public void setAuthed(boolean authed) {
		this.authed = authed;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}

	public void setContributedCount(int contributedCount) {
		this.contributedCount = contributedCount;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setFaceTimeTip(String faceTimeTip) {
		this.faceTimeTip = faceTimeTip;
	}

	public void setLastLoginDeviceId(int lastLoginDeviceId) {
		this.lastLoginDeviceId = lastLoginDeviceId;
	}

	public void setLastUpdateFaceTime(long lastUpdateFaceTime) {
		this.lastUpdateFaceTime = lastUpdateFaceTime;
	}

	public void setLastUpdateNickNameTime(long lastUpdateNickNameTime) {
		this.lastUpdateNickNameTime = lastUpdateNickNameTime;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setNickNameTimeTip(String nickNameTimeTip) {
		this.nickNameTimeTip = nickNameTimeTip;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public void setQqId(String qqId) {
		this.qqId = qqId;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setThirdType(int thirdType) {
		this.thirdType = thirdType;
	}

	public void setUpdateFace(boolean updateFace) {
		this.updateFace = updateFace;
	}

	public void setUpdateNickName(boolean updateNickName) {
		this.updateNickName = updateNickName;
	}

	public void setUserAuth(String userAuth) {
		this.userAuth = userAuth;
	}

	public void setUserAuthStatus(int userAuthStatus) {
		this.userAuthStatus = userAuthStatus;
	}

	public void setUserFaceType(String userFaceType) {
		this.userFaceType = userFaceType;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setYy(String yy) {
		this.yy = yy;
	}

	public void setYyuid(String yyuid) {
		this.yyuid = yyuid;
	}

}
