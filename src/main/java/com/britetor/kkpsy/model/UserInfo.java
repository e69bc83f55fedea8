/*
 * Holds one user's full profile: identity, picture and album, voice, contacts, location, birthday,
 * tags, counters, balances, games, medals, forums and follow state. It is filled from JSON, passed
 * between screens as a Parcelable, and reduced to the smaller User by toUser. writeToParcel and
 * the Parcel constructor form one pair that CREATOR drives, so every field must be read back in
 * the same position and with the same type it was written. images and sound start non-null for
 * objects made by the no-arg constructor.
 */
package com.britetor.kkpsy.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.liu.mframe.base.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户资料。缓存到文件时用Serializable，在页面之间传递时用Parcelable。
 */
public class UserInfo extends BaseModel implements Parcelable {
    private String uid;
    private String nick;
    /**
     * 1：男
     */
    private int sex;
    private int age;
    private int grade;
    /**
     * 头像
     */
    private Pic picsrc;
    /**
     * 相册，修改资料时直接clear()和add()
     */
    private List<Pic> images = new ArrayList<Pic>();
    /**
     * 没有语音时file为空，不为null
     */
    private Sound sound = new Sound();
    private String email;
    private String phone;
    private String province;
    private String city;
    /**
     * yyyy-MM-dd
     */
    private String birthday;
    private String satellite;
    private String description;
    /**
     * 逗号分隔
     */
    private String tag;
    private String neartime;
    /**
     * Written and read with the double Parcel calls, so both sides must keep using those calls for
     * this field.
     */
    private double distince;
    private int fancnt;
    private int followcnt;
    private int topiccnt;
    private int forumcnt;
    private int goldenbeannum;
    /**
     * 单位：分
     */
    private int cash;
    private List<UserGame> usergame;
    private List<Medal> medal;
    private List<Forum> forum;
    /**
     * Bound from the lower-case feedtext key.
     */
    @SerializedName("feedtext")
    private String feedText;
    /**
     * 大于0：已关注
     */
    @SerializedName("isfollow")
    private int isFollow;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNick() {
        return nick;
    }

    public int getSex() {
        return sex;
    }

    public int getAge() {
        return age;
    }

    public Pic getPicsrc() {
        return picsrc;
    }

    /**
     * Returns the live list, not a copy, so the clear() and add() edits land directly in this
     * profile.
     */
    public List<Pic> getImages() {
        return images;
    }

    /**
     * Not null for an object made by the no-arg constructor, since sound starts as a new Sound.
     * After unparceling it is whatever was written.
     */
    public Sound getSound() {
        return sound;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getSatellite() {
        return satellite;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getNeartime() {
        return neartime;
    }

    public double getDistince() {
        return distince;
    }

    public int getFancnt() {
        return fancnt;
    }

    public int getFollowcnt() {
        return followcnt;
    }

    public int getTopiccnt() {
        return topiccnt;
    }

    public int getForumcnt() {
        return forumcnt;
    }

    public int getGoldenbeannum() {
        return goldenbeannum;
    }

    public int getCash() {
        return cash;
    }

    public List<UserGame> getUsergame() {
        return usergame;
    }

    public List<Medal> getMedal() {
        return medal;
    }

    public List<Forum> getForum() {
        return forum;
    }

    public String getFeedText() {
        return feedText;
    }

    public int getIsFollow() {
        return isFollow;
    }

    /**
     * 取出用户摘要，uid用服务器返回的值。
     */
    public User toUser() {
        // The fields are copied by reference, so the returned User shares the same Pic object as
        // this profile. sessionid and forumrole are left unset, and age, album, sound, location
        // and the counters have no place in User.
        User user = new User();
        user.setUid(uid);
        user.setNick(nick);
        user.setPicsrc(picsrc);
        user.setSex(sex);
        user.setGrade(grade);
        user.setTag(tag);
        user.setEmail(email);
        user.setPhone(phone);
        user.setGoldenbeannum(goldenbeannum);
        return user;
    }

    /**
     * Keeps the field initializers in effect, so images starts empty and sound starts as an empty
     * Sound. Gson uses a no-arg constructor when one exists, so fields absent from the JSON keep
     * these defaults.
     */
    public UserInfo() {
    }

    /**
     * 写入和读出的顺序必须一致。
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uid);
        dest.writeString(this.nick);
        dest.writeInt(this.sex);
        dest.writeInt(this.age);
        dest.writeInt(this.grade);
        // Pic and Sound go through Java serialization, so both must stay Serializable for this
        // call to accept them.
        dest.writeSerializable(this.picsrc);
        dest.writeList(this.images);
        dest.writeSerializable(this.sound);
        dest.writeString(this.email);
        dest.writeString(this.phone);
        dest.writeString(this.province);
        dest.writeString(this.city);
        dest.writeString(this.birthday);
        dest.writeString(this.satellite);
        dest.writeString(this.description);
        dest.writeString(this.tag);
        dest.writeString(this.neartime);
        dest.writeDouble(this.distince);
        dest.writeInt(this.fancnt);
        dest.writeInt(this.followcnt);
        dest.writeInt(this.topiccnt);
        dest.writeInt(this.forumcnt);
        dest.writeInt(this.goldenbeannum);
        dest.writeInt(this.cash);
        // A null list is written as a count of -1. The reader then leaves its freshly created list
        // empty, so null comes back as an empty list.
        dest.writeList(this.usergame);
        dest.writeList(this.medal);
        dest.writeList(this.forum);
        dest.writeString(this.feedText);
        dest.writeInt(this.isFollow);
    }

    /**
     * Parcel carries no field names. Swapping the sex and age reads here, for example, would
     * silently exchange the two ints.
     */
    protected UserInfo(Parcel in) {
        this.uid = in.readString();
        this.nick = in.readString();
        this.sex = in.readInt();
        this.age = in.readInt();
        this.grade = in.readInt();
        // The cast relies on the matching writeSerializable at the same position. If the order
        // drifts, this throws ClassCastException.
        this.picsrc = (Pic) in.readSerializable();
        this.images = new ArrayList<Pic>();
        // readList fills the list it is given, using Pic's class loader to rebuild each element.
        in.readList(this.images, Pic.class.getClassLoader());
        this.sound = (Sound) in.readSerializable();
        this.email = in.readString();
        this.phone = in.readString();
        this.province = in.readString();
        this.city = in.readString();
        this.birthday = in.readString();
        this.satellite = in.readString();
        this.description = in.readString();
        this.tag = in.readString();
        this.neartime = in.readString();
        this.distince = in.readDouble();
        this.fancnt = in.readInt();
        this.followcnt = in.readInt();
        this.topiccnt = in.readInt();
        this.forumcnt = in.readInt();
        this.goldenbeannum = in.readInt();
        this.cash = in.readInt();
        // usergame has no initializer, so this list must exist before readList fills it. The same
        // holds for medal and forum below.
        this.usergame = new ArrayList<UserGame>();
        in.readList(this.usergame, UserGame.class.getClassLoader());
        this.medal = new ArrayList<Medal>();
        in.readList(this.medal, Medal.class.getClassLoader());
        this.forum = new ArrayList<Forum>();
        in.readList(this.forum, Forum.class.getClassLoader());
        this.feedText = in.readString();
        this.isFollow = in.readInt();
    }

    /**
     * Returning 0 declares that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild a UserInfo from a Parcel. newArray
     * sizes arrays of them.
     */
    public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel source) {
            return new UserInfo(source);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
