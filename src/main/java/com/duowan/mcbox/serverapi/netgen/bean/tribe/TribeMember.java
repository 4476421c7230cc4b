/*
 * Describes one tribe member as a Realm object: box id, identity, nickname, sex, avatar URL and
 * status. It also defines short constants for identity values and manager actions. Public getters
 * and setters forward to the realmGet$/realmSet$ methods, which are the only code touching the
 * fields.
 */
package com.duowan.mcbox.serverapi.netgen.bean.tribe;

import io.realm.RealmObject;
import io.realm.TribeMemberRealmProxyInterface;

public class TribeMember extends RealmObject implements TribeMemberRealmProxyInterface {

    /**
     * DEL_MANAGER and SET_MANAGER are action codes, separate from the identity codes below.
     * SET_MANAGER and TRIBE_MASTER are both 0, so a value can only be read correctly when the
     * caller knows which group it belongs to.
     */
    public static final short DEL_MANAGER = 1;//族长删除管理员
    public static final short SET_MANAGER = 0;//族长设置管理员
    /**
     * TRIBE_MASTER and the identity field's default are both 0, so a newly built member with no
     * identity set reads as master, not as TRIBE_NOTHING (-1).
     */
    public static final short TRIBE_MASTER = 0;//身份标识    歼灭队长\部族族长
    public static final short TRIBE_MANAGER = 2;//身份标识    部族管理员
    public static final short TRIBE_MEMBER = 1;//身份标识    部族成员
    public static final short TRIBE_NOTHING = -1;//身份标识    未加入部族

    private long boxId;//盒子Id
    private short identity;//身份标识    歼灭队长,\部族族长\里面的成员
    private String nickName;//用户昵称
    /**
     * An unset sex stays 0, which is neither of the two listed values.
     */
    private int sex;//用户性别,1：男，2：女
    private String avatarUrl;
    private int status;

    /**
     * The accessors forward to the proxy-interface methods, so an override of those methods sees
     * every access.
     */
    public long getBoxId() {
        return realmGet$boxId();
    }

    public void setBoxId(long boxId) {
        realmSet$boxId(boxId);
    }

    public short getIdentity() {
        return realmGet$identity();
    }

    public void setIdentity(short identity) {
        realmSet$identity(identity);
    }

    public String getNickName() {
        return realmGet$nickName();
    }

    public void setNickName(String nickName) {
        realmSet$nickName(nickName);
    }

    public int getSex() {
        return realmGet$sex();
    }

    public void setSex(int sex) {
        realmSet$sex(sex);
    }

    public String getAvatarUrl() {
        return realmGet$avatarUrl();
    }

    public void setAvatarUrl(String avatarUrl) {
        realmSet$avatarUrl(avatarUrl);
    }

    public int getStatus() {
        return realmGet$status();
    }

    public void setStatus(int status) {
        realmSet$status(status);
    }

    @Override
    public String realmGet$avatarUrl() {
        return avatarUrl;
    }

    @Override
    public long realmGet$boxId() {
        return boxId;
    }

    @Override
    public short realmGet$identity() {
        return identity;
    }

    @Override
    public String realmGet$nickName() {
        return nickName;
    }

    @Override
    public int realmGet$sex() {
        return sex;
    }

    @Override
    public int realmGet$status() {
        return status;
    }

    @Override
    public void realmSet$avatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    @Override
    public void realmSet$boxId(long boxId) {
        this.boxId = boxId;
    }

    @Override
    public void realmSet$identity(short identity) {
        this.identity = identity;
    }

    @Override
    public void realmSet$nickName(String nickName) {
        this.nickName = nickName;
    }

    @Override
    public void realmSet$sex(int sex) {
        this.sex = sex;
    }

    @Override
    public void realmSet$status(int status) {
        this.status = status;
    }
}
