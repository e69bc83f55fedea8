/*
 * Describes one circle (a game circle or a user-made one) with its identity, images, counters,
 * leaders, related games, topics and pictures, and carries it across Android component boundaries
 * as a Parcelable. writeToParcel writes every field in a fixed order, and the Parcel constructor
 * reads them back in that same order; CREATOR uses that constructor to rebuild instances. The two
 * sequences must stay aligned field for field, because a Parcel holds no field names. Logo, banner
 * and the nested Forum go through Java serialization, while the member, game, picture and topic
 * lists go through writeList and readList.
 */
package com.britetor.kkpsy.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.liu.mframe.base.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子的详情(游戏)
 */

public class Forum extends BaseModel implements Parcelable {

    /**
     * 圈子Id
     */
    private int fid;

    /**
     * 圈子名称
     */
    private String name;

    /**
     * 圈子Logo
     */
    private Pic logopicsrc;

    /**
     * 圈子banner
     */
    private Pic bannerpicsrc;


    /**
     * 创建的圈子用户Id
     */
    private int uid;

    /**
     * 圈子描述
     */
    private String description;

    /**
     * 群号码
     */
    private String qq;

    /**
     * 模块信息
     */
    private String module;


    /**
     * 1表示正常，0表示其他圈子状态
     */
    private int status;

    /**
     * 同步的游戏id
     */
    private int officialgid;


    /**
     * 是否推荐，0：不推荐 1：推荐
     */
    private int isrecommend;

    /**
     * 成员数
     */
    private int membercnt;

    /**
     * 女生比例
     */
    private int girlratio;

    /**
     * 女生数量
     */
    private int girlcnt;

    /**
     * 最近一次帖子更新数量
     */
    private int topicupdatecnt;


    /**
     * 游戏标签
     */
    private String tag;


    /**
     * 主题贴数量（帖子总数）
     */
    private int topiccnt;


    /**
     * 创建时间
     */
    private String createtime;


    /**
     * 圈子类型，1：游戏圈；2：自建圈子
     */
    private int type;

    /**
     * "圈子标签，1（或0）：游戏
     * 2：动漫 3：综合 4：经验心得 5：校园 6：影视 7：小说 8：音乐 9：运动 10：动漫 11：美女 12：我要学车"
     */
    private String typestr;

    /**
     * 圈子详情对象
     */
    private Forum forum;

    /**
     * 圈主
     */
    private List<ForumMember> king;

    /**
     * 副圈主
     */
    private List<ForumMember> subking;

    /**
     * 各种大神
     */
    private List<ForumMember> master;

    /**
     * 相关游戏列表
     */
    private List<Game> game;

    /**
     * images is written and read between game and topic, so a new list field must be added at the
     * same position on both the write side and the read side.
     */
    private List<Pic> images;

    public List<Pic> getImages() {
        return images;
    }

    public void setImages(List<Pic> images) {
        this.images = images;
    }

    /**
     * 首页上可能会有,最新动态
     */
    private List<Topic> topic;

    public List<Topic> getTopic() {
        return topic;
    }

    public void setTopic(List<Topic> topic) {
        this.topic = topic;
    }

    public List<ForumMember> getKing() {
        return king;
    }

    public void setKing(List<ForumMember> king) {
        this.king = king;
    }

    public List<ForumMember> getSubking() {
        return subking;
    }

    public void setSubking(List<ForumMember> subking) {
        this.subking = subking;
    }

    public List<ForumMember> getMaster() {
        return master;
    }

    public void setMaster(List<ForumMember> master) {
        this.master = master;
    }

    public List<Game> getGame() {
        return game;
    }

    public void setGame(List<Game> game) {
        this.game = game;
    }

    /**
     * 仅首页会使用,1 表示已经加入 0 表示没有加入
     */
    private int isjoin;

    /**
     * 今日新增笔者数量
     */
    private int todaycnt;

    /**
     * signincnt is declared after its accessors, which has no effect. Only the sequence in
     * writeToParcel and the Parcel constructor defines the parcel layout.
     */
    public int getSignincnt() {
        return signincnt;
    }

    public void setSignincnt(int signincnt) {
        this.signincnt = signincnt;
    }

    /**
     * 今日签到数量
     */
    private int signincnt;

    public int getIsjoin() {
        return isjoin;
    }

    public void setIsjoin(int isjoin) {
        this.isjoin = isjoin;
    }

    /**
     * The nested Forum is a full circle record of its own type. When parcelled, it is written with
     * writeSerializable, not through this class's writeToParcel.
     */
    public Forum getForum() {
        return forum;
    }

    public int getTodaycnt() {
        return todaycnt;
    }

    public void setTodaycnt(int todaycnt) {
        this.todaycnt = todaycnt;
    }

    public void setForum(Forum forum) {
        this.forum = forum;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTypestr() {
        return typestr;
    }

    public void setTypestr(String typestr) {
        this.typestr = typestr;
    }

    public int getTopicupdatecnt() {
        return topicupdatecnt;
    }

    public void setTopicupdatecnt(int topicupdatecnt) {
        this.topicupdatecnt = topicupdatecnt;
    }

    public int getGirlcnt() {
        return girlcnt;
    }

    public void setGirlcnt(int girlcnt) {
        this.girlcnt = girlcnt;
    }

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Pic getLogopicsrc() {
        return logopicsrc;
    }

    public void setLogopicsrc(Pic logopicsrc) {
        this.logopicsrc = logopicsrc;
    }

    public Pic getBannerpicsrc() {
        return bannerpicsrc;
    }

    public void setBannerpicsrc(Pic bannerpicsrc) {
        this.bannerpicsrc = bannerpicsrc;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getTopiccnt() {
        return topiccnt;
    }

    public void setTopiccnt(int topiccnt) {
        this.topiccnt = topiccnt;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getOfficialgid() {
        return officialgid;
    }

    public void setOfficialgid(int officialgid) {
        this.officialgid = officialgid;
    }

    public int getIsrecommend() {
        return isrecommend;
    }

    public void setIsrecommend(int isrecommend) {
        this.isrecommend = isrecommend;
    }

    public int getMembercnt() {
        return membercnt;
    }

    public void setMembercnt(int membercnt) {
        this.membercnt = membercnt;
    }

    public int getGirlratio() {
        return girlratio;
    }

    public void setGirlratio(int girlratio) {
        this.girlratio = girlratio;
    }

    /**
     * Returns 0 because no field holds a file descriptor, so the parcel needs no special content
     * flags.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Declared near the end of the class but written after topic and before todaycnt. Its place in
     * the stream comes from writeToParcel, not from where it is declared.
     */
    private String h5url;

    public String getH5url() {
        return h5url;
    }

    public void setH5url(String h5url) {
        this.h5url = h5url;
    }

    /**
     * Writes ints and Strings directly, Pic and the nested Forum as Serializable, and lists via
     * writeList. The stream starts with fid, then name, then the logo Pic, so reading name before
     * fid would shift every later value out of place.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.fid);
        dest.writeString(this.name);
        // writeSerializable requires Pic to be Serializable. The logo and banner round-trip
        // through Java serialization, so reading them back yields new Pic objects rather than the
        // same instances.
        dest.writeSerializable(this.logopicsrc);
        dest.writeSerializable(this.bannerpicsrc);
        dest.writeInt(this.uid);
        dest.writeString(this.description);
        dest.writeString(this.qq);
        dest.writeString(this.module);
        dest.writeInt(this.status);
        dest.writeInt(this.officialgid);
        dest.writeInt(this.isrecommend);
        dest.writeInt(this.membercnt);
        dest.writeInt(this.girlratio);
        dest.writeInt(this.girlcnt);
        dest.writeInt(this.topicupdatecnt);
        dest.writeString(this.tag);
        dest.writeInt(this.topiccnt);
        dest.writeString(this.createtime);
        dest.writeInt(this.type);
        dest.writeString(this.typestr);
        // The nested Forum round-trips by Java serialization of its fields, not through this
        // Parcel layout.
        dest.writeSerializable(this.forum);
        dest.writeList(this.king);
        dest.writeList(this.subking);
        dest.writeList(this.master);
        dest.writeList(this.game);
        dest.writeList(this.images);
        dest.writeList(this.topic);
        // The last four values must stay in this order (h5url, todaycnt, isjoin, signincnt) to
        // match the final four reads of the Parcel constructor.
        dest.writeString(this.h5url);
        dest.writeInt(this.todaycnt);
        dest.writeInt(this.isjoin);
        dest.writeInt(this.signincnt);
    }

    /**
     * Written out explicitly because declaring the Parcel constructor removes Java's implicit
     * no-arg constructor.
     */
    public Forum() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. The casts to Pic and Forum
     * succeed only for those same types.
     */
    protected Forum(Parcel in) {
        this.fid = in.readInt();
        this.name = in.readString();
        this.logopicsrc = (Pic) in.readSerializable();
        this.bannerpicsrc = (Pic) in.readSerializable();
        this.uid = in.readInt();
        this.description = in.readString();
        this.qq = in.readString();
        this.module = in.readString();
        this.status = in.readInt();
        this.officialgid = in.readInt();
        this.isrecommend = in.readInt();
        this.membercnt = in.readInt();
        this.girlratio = in.readInt();
        this.girlcnt = in.readInt();
        this.topicupdatecnt = in.readInt();
        this.tag = in.readString();
        this.topiccnt = in.readInt();
        this.createtime = in.readString();
        this.type = in.readInt();
        this.typestr = in.readString();
        this.forum = (Forum) in.readSerializable();
        // Each list field gets a new empty ArrayList before readList fills it, so after
        // unparcelling these six list fields are never null.
        this.king = new ArrayList<ForumMember>();
        // The element class's loader is passed so readList can resolve the classes that writeList
        // stored.
        in.readList(this.king, ForumMember.class.getClassLoader());
        this.subking = new ArrayList<ForumMember>();
        in.readList(this.subking, ForumMember.class.getClassLoader());
        this.master = new ArrayList<ForumMember>();
        in.readList(this.master, ForumMember.class.getClassLoader());
        this.game = new ArrayList<Game>();
        in.readList(this.game, Game.class.getClassLoader());
        this.images = new ArrayList<Pic>();
        in.readList(this.images, Pic.class.getClassLoader());
        this.topic = new ArrayList<Topic>();
        in.readList(this.topic, Topic.class.getClassLoader());
        this.h5url = in.readString();
        this.todaycnt = in.readInt();
        this.isjoin = in.readInt();
        this.signincnt = in.readInt();
    }

    /**
     * Used by the framework to rebuild a Forum from a Parcel. createFromParcel delegates to the
     * protected constructor.
     */
    public static final Parcelable.Creator<Forum> CREATOR = new Parcelable.Creator<Forum>() {
        @Override
        public Forum createFromParcel(Parcel source) {
            return new Forum(source);
        }

        @Override
        public Forum[] newArray(int size) {
            // Returns an array of nulls of the requested size, for the framework to fill when
            // unparcelling Forum arrays.
            return new Forum[size];
        }
    };
}
