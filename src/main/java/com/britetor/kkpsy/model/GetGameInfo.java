package com.britetor.kkpsy.model;

import com.liu.mframe.base.BaseModel;

import java.util.List;

/**
 * 取得平民登录状态
 */

public class GetGameInfo extends BaseModel {

    /**
     * "status": 0,
     * "civiliannum": 0,
     * "game": {
     * "gameid": 20,//游戏id
     * "name": "lol",//游戏名称
     * "englishabbr": "anmiao",//英文缩写
     * "coverpicsrc": {//封面
     * "id": 1,
     * "simpleurl": "img/news/201510/20151021000945944.jpg_120x120.jpg",//小图
     * "normalurl": "img/news/201510/20151021000945944.jpg_240x240.jpg",//普通图
     * "largeurl": "img/news/201510/20151021000945944.jpg_480x480.jpg"//大图
     * },
     * "namipic": {//卡牌图片图片
     * "imgid": 1,
     * "small": "xxx.png",
     * "normal": "xxx.png",
     * "large": "xxx.png"
     * },
     * "posttype": [1,2,3],//发帖类型
     * "createtime": "2015-04-14 00:00:00",//游戏创建时间
     * "fid": 20,//官方圈子id
     * "sdkVersion": "",
     * "serverInfo": {
     * "minwindowsversion": "",//最小windows版本
     * "minmacversion": "",//最小mac版本
     * "minipadversion": "",//最小ipad版本
     * "miniphoneversion": "",//最小iphone版本
     * "minandroidversion": "",//最小android版本
     * "gameurlinfo": {
     * "windows": {
     * "apkurl": ""//windows安装包地址
     * },
     * "mac": {
     * "apkurl": ""//mac安装包地址
     * },
     * "miniPad": {
     * "apkurl": ""//iPad安装包地址
     * },
     * "miniPhone": {
     * "apkurl": ""//iPhone安装包地址
     * },
     * "android": {
     * "apkurl": ""//android安装包地址
     * }
     * }
     * },
     * "sourceurl": ""//官方资源地址
     * },
     * "profit": 0,
     * "regulation": [//内存车专区
     * {
     * "wikiid": 7,//wiki
     * "classid": 1,//wiki类别
     * "classstr": "短视频",//wiki类别名称
     * "title": "[楼教7.0]国服竞技累积胜利20场(分路)",//wiki标题
     * "commentcnt": 10,//wiki评论总数
     * "maincommentcnt": 3,//主评论总数
     * "viewcnt": 1,//用户是否有查看评论的权限：1表示有，0表示没有
     * "likecnt": 0,//wiki点赞数
     * "dislikecnt": 0,//wiki踩数
     * "pageviews": 5,//wiki浏览量
     * "level": 20,//wiki等级
     * "starttime": "2015-04-14 00:00:00",//wiki开始时间
     * "coverpicsrc": {//wiki封面
     * "id": 1,
     * "simpleurl": "img/news/201510/20151021000945944.jpg_120x120.jpg",//小图
     * "normalurl": "img/news/201510/20151021000945944.jpg_240x240.jpg",//普通图
     * "largeurl": "img/news/201510/20151021000945944.jpg_480x480.jpg"//大图
     * },
     * "textabstract": "wiki摘要",
     * "bbcontent": null,//超文本内容
     * }
     * ],
     * "strategy": [//功略
     * {
     * "id": 1,
     * "type": 1,
     * "uid": 1,
     * "title": "我是攻略的标题",
     * "content": "我是攻略的内容",
     * "viewcnt": 6,
     * "commentcnt": 16,
     * "likecnt": 6,
     * "dislikecnt": 1,
     * "articlepic": [
     * {
     * "id": 13,
     * "simpleurl": "",
     * "normalurl": "",
     * "largeurl": ""
     * }
     * ],
     * "labelpic": {
     * "id": 13,
     * "simpleurl": "",
     * "normalurl": "",
     * "largeurl": ""
     * },
     * "classtype": 1,
     * "classstr": "测试用标签类型",
     * "rewardamount": 1,
     * "iscomment": 1,
     * "breviary": "我是词条的摘要",
     * "pageviews": 30,
     * "sharecnt": 1234,
     * "createTime": "2015-04-14 00:00:00",
     * "poto": "default.png",
     * "titleColor": "#pp00kk",
     * "bbcontent": "bb格式内容"
     * }
     * ],
     * "review":
     * [//视频
     * {
     * "id": 2,
     * "type": 1,
     * "uid": 1,
     * "title": "我是攻略的标题",
     * "content": "我是攻略的内容",
     * "viewcnt": 5,
     * "commentcnt": 15,
     * "likecnt": 5,
     * "dislikecnt": 1,
     * "articlepic": [
     * {
     * "id": 13,
     * "simpleurl": "",
     * "normalurl": "",
     * "largeurl": ""
     * }
     * ],
     * "labelpic": {
     * "id": 13,
     * "simpleurl": "",
     * "normalurl": "",
     * "largeurl": ""
     * },
     * "classtype": 1,
     * "classstr": "测试用标签类型",
     * "rewardamount": 1,
     * "iscomment": 1,
     * "breviary": "我是词条的摘要",
     * "pageviews": 30,
     * "sharecnt": 1234,
     * "createTime": "2015-04-14 00:00:00",
     * "poto": "default.png",
     * "titleColor": "#pp00kk",
     * "bbcontent": "bb格式内容"
     * }
     * ],
     * "activity": []
     * }
     */

    private Game game;

    /**
     * civiliannum and profit appear in the sample above as 0. As ints, they also read 0 when the
     * key is missing.
     */
    private int civiliannum;

    private int profit;

    /**
     * regulation holds Wiki entries, while review, strategy and activity hold Article entries,
     * matching the two item shapes in the sample.
     */
    private List<Wiki> regulation;

    private List<Article> review;

    private List<Article> strategy;

    /**
     * In the sample, activity arrives as [], which gives an empty list. A missing key leaves it
     * null, so callers must check for both.
     */
    private List<Article> activity;

    /**
     * picsrc, statdate, the three redenvelope URLs, h5url and the int flags below do not appear in
     * the sample. Any that are not sent stay null for strings and lists, and 0 for ints.
     */
    private List<Pic> picsrc;

    private String  statdate;

    private String redenvelopeqqurl;

    private String redenvelopewxurl;

    private String redenvelopewburl;

    private String h5url;

    /**
     * These flags are plain ints with no checks. An absent key also gives 0, so it cannot be told
     * apart from an explicit 0.
     */
    private int isfollow;

    private int istuhao;

    private int isjoin;

    private int canjointuhao;

    public int getCanjointuhao() {
        return canjointuhao;
    }

    public void setCanjointuhao(int canjointuhao) {
        this.canjointuhao = canjointuhao;
    }

    public String getRedenvelopewxurl() {
        return redenvelopewxurl;
    }

    public void setRedenvelopewxurl(String redenvelopewxurl) {
        this.redenvelopewxurl = redenvelopewxurl;
    }

    public String getH5url() {
        return h5url;
    }

    public void setH5url(String h5url) {
        this.h5url = h5url;
    }

    public String getRedenvelopeqqurl() {
        return redenvelopeqqurl;
    }

    public void setRedenvelopeqqurl(String redenvelopeqqurl) {
        this.redenvelopeqqurl = redenvelopeqqurl;
    }

    public String getRedenvelopewburl() {
        return redenvelopewburl;
    }

    public void setRedenvelopewburl(String redenvelopewburl) {
        this.redenvelopewburl = redenvelopewburl;
    }

    public String getStatdate() {
        return statdate;
    }

    public void setStatdate(String statdate) {
        this.statdate = statdate;
    }

    public List<Wiki> getRegulation() {
        return regulation;
    }

    public void setRegulation(List<Wiki> regulation) {
        this.regulation = regulation;
    }

    public List<Article> getReview() {
        return review;
    }

    public void setReview(List<Article> review) {
        this.review = review;
    }

    public List<Article> getActivity() {
        return activity;
    }

    public void setActivity(List<Article> activity) {
        this.activity = activity;
    }

    public List<Pic> getPicsrc() {
        return picsrc;
    }

    public void setPicsrc(List<Pic> picsrc) {
        this.picsrc = picsrc;
    }

    public List<Article> getStrategy() {
        return strategy;
    }

    public void setStrategy(List<Article> strategy) {
        this.strategy = strategy;
    }

    public int getCiviliannum() {
        return civiliannum;
    }

    public void setCiviliannum(int civiliannum) {
        this.civiliannum = civiliannum;
    }

    /**
     * game carries the nested object from the sample, including its own fid and picture data. It
     * is null if the key is missing.
     */
    public Game getGame() {
        return game;
    }

    public void setGame(Game game) {
        this.game = game;
    }

    public int getProfit() {
        return profit;
    }

    public void setProfit(int profit) {
        this.profit = profit;
    }

    /**
     * 是否关注平民（1：关注，0：未关注）
     */

    public int getIsfollow() {
        return isfollow;
    }

    public void setIsfollow(int isfollow) {
        this.isfollow = isfollow;
    }

    public int getIstuhao() {
        return istuhao;
    }

    public void setIstuhao(int istuhao) {
        this.istuhao = istuhao;
    }

    public int getIsjoin() {
        return isjoin;
    }

    public void setIsjoin(int isjoin) {
        this.isjoin = isjoin;
    }
}
