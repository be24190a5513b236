/*
 * Holds one deal record as a plain serializable bean: each private field is written by its setter
 * and read back by its getter unchanged, with no validation, derivation or cross-field checks.
 * Callers may fill an instance field by field in any order, and a field never set keeps the Java
 * default of null, 0 or 0.0. The two Date fields are shared by reference, not copied. A static
 * array of city slugs lives on the class itself, so every instance shares it and it is not written
 * out when an instance is serialized.
 */
package com.renronor.model.go.nuomi;

import java.io.Serializable;
import java.util.Date;

/**
 * Implementing Serializable lets a deal go through standard Java object streams; every instance
 * field is a primitive, a String or a Date, and the platform can serialize all of these.
 */
public class Deal implements Serializable
{
    /**
     * Fixes the stream version so that previously serialized deals still read back after
     * compatible edits to the class; changing this number makes reading old streams fail with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -145511901630687771L;

    private String identifier;

    private String loc;

    private String website;

    private String siteurl;

    private String city;

    /**
     * Numeric category code kept apart from the two text category fields below; no setter keeps
     * the code and the texts consistent, and an unset code reads as 0.
     */
    private int category;

    private String firstCategory; //足部按摩

    private String secondCategory; //按摩

    /**
     * Stays 0 when never set, and a reader cannot tell that apart from a real value of 0.
     */
    private int dpshopid;

    private String address;

    private String title;

    /**
     * Plain int with no range check; it reads 0 when never set.
     */
    private int major;

    private String image;

    /**
     * Holds the caller's Date object itself, so mutating that object later, for example with
     * setTime, also changes this deal's start time.
     */
    private Date startTime;

    /**
     * Nothing ties this to startTime, so an end time earlier than the start is stored as is.
     */
    private Date endTime;

    /**
     * float keeps about seven significant digits: 296.000 is exact, but an amount like 19.9 is
     * stored as the nearest binary fraction, so equality tests on prices, or sums of many prices,
     * can be off by a tiny amount.
     */
    private float value; //296.000

    /**
     * Stored independently of value; nothing here requires price to be at most value.
     */
    private float price;

    /**
     * Not derived from value and price: setting either of them leaves rebate unchanged, so a
     * caller that changes price has to set rebate as well if the two are to agree.
     */
    private float rebate;

    /**
     * No lower bound is enforced, so a negative count is stored as given.
     */
    private int bought;

    /**
     * Kept as one raw String; this class neither parses nor validates what it contains.
     */
    private String ranges; //所有分店的座标记录

    /**
     * Plain String with no URL format check on set.
     */
    private String wapGoodsURL; //无线端购买链接

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getLoc() {
        return loc;
    }

    public void setLoc(String loc) {
        this.loc = loc;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getSiteurl() {
        return siteurl;
    }

    public void setSiteurl(String siteurl) {
        this.siteurl = siteurl;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getFirstCategory() {
        return firstCategory;
    }

    public void setFirstCategory(String firstCategory) {
        this.firstCategory = firstCategory;
    }

    public String getSecondCategory() {
        return secondCategory;
    }

    public void setSecondCategory(String secondCategory) {
        this.secondCategory = secondCategory;
    }

    public int getDpshopid() {
        return dpshopid;
    }

    public void setDpshopid(int dpshopid) {
        this.dpshopid = dpshopid;
    }

    public String getRanges() {
        return ranges;
    }

    public void setRanges(String ranges) {
        this.ranges = ranges;
    }

    public String getWapGoodsURL() {
        return wapGoodsURL;
    }

    public void setWapGoodsURL(String wapGoodsURL) {
        this.wapGoodsURL = wapGoodsURL;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getMajor() {
        return major;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Returns the stored Date itself rather than a copy, so a caller that mutates the result
     * changes this deal.
     */
    public Date getStartTime() {
        return startTime;
    }

    /**
     * Keeps the reference passed in; passing null clears the start time.
     */
    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public float getPrice() {
        return price;
    }

    /**
     * Only price changes here; value and rebate keep whatever they held before.
     */
    public void setPrice(float price) {
        this.price = price;
    }

    public float getRebate() {
        return rebate;
    }

    public void setRebate(float rebate) {
        this.rebate = rebate;
    }

    public int getBought() {
        return bought;
    }

    /**
     * Overwrites the count and does not add to it.
     */
    public void setBought(int bought) {
        this.bought = bought;
    }

    /**
     * Shared by every Deal through the class and not serialized with instances. Entries are
     * lowercase ASCII slugs with no spaces or separators, and they are not in alphabetical order,
     * so a lookup has to scan the array linearly; Arrays.binarySearch would give wrong answers.
     * Some names appear twice with a numeric suffix on one entry, such as yichun and yichun1 or
     * suzhou and suzhou1, which keeps the two entries distinct.
     */
    public static final String[] cities = {
        "yiyang",
        "nyingchi",
        "haidong",
        "qujing",
        "rugao",
        "wuxi",
        "haian",
        "chenzhou",
        "jian",
        "huaihua",
        "qiandongnanmiaodongautonomous",
        "kaifeng",
        "shanghai",
        "jinzhou",
        "chaoyang",
        "wenzhou",
        "yingkou",
        "yantai",
        "xiangyang",
        "suqian",
        "hulunbeier",
        "xiangfan",
        "dongying",
        "yangzhou",
        "shouguang",
        "xinxiang",
        "hengyang",
        "sanya",
        "yinchuan",
        "mingguang",
        "taiyuan",
        "rikaze",
        "yingtan",
        "beijing",
        "jinchang",
        "kunming",
        "shuangyashan",
        "jiaxing",
        "zhuji",
        "tacheng",
        "chengdu",
        "xinmi",
        "shaoyang",
        "cixi",
        "luzhou",
        "heze",
        "luoyang",
        "taicang",
        "gongyi",
        "dingan",
        "mudanjiang",
        "daqing",
        "taian",
        "fenghuang",
        "changshu",
        "yizheng",
        "nujianglisuzu",
        "tongxiang",
        "xianning",
        "hefei",
        "bazhong",
        "beihai",
        "yongkang",
        "suihua",
        "liaoyang",
        "weihai",
        "liaoyuan",
        "qitaihe",
        "haining",
        "jiamusi",
        "qingdao",
        "dongguan",
        "changdu",
        "benxi",
        "huangshan",
        "shuozhou",
        "dongfang",
        "shanwei",
        "lingao",
        "liaocheng",
        "danzhou",
        "yanan",
        "wanning",
        "tongchuan",
        "yichun1",
        "xiaoshan",
        "hebi",
        "chaozhou",
        "binzhou",
        "qinhuangdao",
        "haibei",
        "aomen",
        "tianshui",
        "tongling",
        "qionghai",
        "chunan",
        "yichun",
        "wuzhen",
        "baoji",
        "dafeng",
        "bayannaoer",
        "jinhua",
        "hengshui",
        "liupanshui",
        "baotou",
        "dali",
        "yibin",
        "deyang",
        "huanggang",
        "guangzhou",
        "zhangye",
        "langfang",
        "jiashan",
        "baiyin",
        "jilin",
        "qinzhou",
        "quzhou",
        "anji",
        "artux",
        "qingyuan",
        "guiyang",
        "anshun",
        "altay",
        "changxing",
        "jiuzhaigou",
        "daxinganling",
        "honghe",
        "tangshan",
        "nanping",
        "dunhua",
        "quanzhou",
        "haikou",
        "xuzhou",
        "linyi",
        "naqu",
        "jinjiang",
        "ledong",
        "puyang",
        "chaohu",
        "hohhot",
        "hetian",
        "eerduosi",
        "dongyang",
        "zhumadian",
        "tonglu",
        "shunde",
        "loudi",
        "laibin",
        "chifeng",
        "shijiazhuang",
        "wuzhong",
        "ningbo",
        "fuyang",
        "fangchenggang",
        "hegang",
        "nanjing",
        "boertalamongol",
        "chuxiong",
        "yancheng",
        "tianchang",
        "shishi",
        "yushu",
        "zhangjiakou",
        "sanming",
        "shangluo",
        "yulin1",
        "chuzhou",
        "shizuishan",
        "zhangzhou",
        "yanji",
        "bengbu",
        "haerbin",
        "zhaoqing",
        "emeishan",
        "jiangmen",
        "lanxi",
        "xinyang",
        "jiyuan",
        "qingyang",
        "lincang",
        "jingmen",
        "wenling",
        "xingtai",
        "shangyu",
        "suzhou",
        "wenchang",
        "weinan",
        "xuchang",
        "pingliang",
        "anyang",
        "deqing",
        "guangyuan",
        "pingdingshan",
        "maoming",
        "bijie",
        "yueyang",
        "ziyang",
        "jixi",
        "changde",
        "dandong",
        "nanyang",
        "jining",
        "jingzhou",
        "chongqing",
        "tianjin",
        "xiaogan",
        "baicheng",
        "wulanchabu",
        "shenyang",
        "yangjiang",
        "qianxinan",
        "ganzhou",
        "jiangyin",
        "xishuangbanna",
        "ankang",
        "diqing",
        "xiangxi",
        "bayangolmongol",
        "shannan",
        "xining",
        "tieling",
        "liyang",
        "fuzhou1",
        "chizhou",
        "yili",
        "alashan",
        "tonghua",
        "huangshi",
        "wulumuqi",
        "putian",
        "puer",
        "kashgar",
        "dazhou",
        "laiwu",
        "wuyishan",
        "changzhi",
        "handan",
        "siping",
        "anqing",
        "baisha",
        "qiqihar",
        "tongren",
        "xilinguole",
        "shaoxing",
        "kelamayi",
        "fuxin",
        "shantou",
        "suzhou1",
        "nantong",
        "yanliang",
        "liangshan",
        "jiaozuo",
        "fuzhou",
        "yunfu",
        "hezhou",
        "ali",
        "panzhihua",
        "tongcheng",
        "leqing",
        "xianyang",
        "fushun",
        "lintong",
        "aba",
        "meishan",
        "jincheng",
        "linxiaa",
        "hanzhong",
        "yangquan",
        "yuncheng",
        "wuzhishan",
        "akesu",
        "huizhou",
        "ningguo",
        "baoting",
        "zigong",
        "haixi",
        "xianggang",
        "xingyang",
        "xiamen",
        "haimen",
        "hechi",
        "jiuquan",
        "linan",
        "daidehongjingpo",
        "xinzheng",
        "jinzhong",
        "tanggu",
        "huaibei",
        "baishan",
        "changsha",
        "jieyang",
        "mianyang",
        "tongliao",
        "anshan",
        "pinghu",
        "guoluo",
        "lingshui",
        "zhoushan",
        "lishui",
        "wujiang",
        "dezhou",
        "linhai",
        "linfen",
        "enshi",
        "anqiu",
        "huainan",
        "zhaotong",
        "ruian",
        "chongzuo",
        "baise",
        "huadian",
        "xingan",
        "huludao",
        "zhangjiagang",
        "qiannan",
        "fuyang1",
        "yixing",
        "shihezi",
        "linxia",
        "lasa",
        "manzhouli",
        "jinan",
        "shaoguan",
        "dalian",
        "cangzhou",
        "huangnan",
        "lvliang",
        "zhuhai",
        "hangzhou",
        "yulin",
        "wenshan",
        "qufu",
        "zhongwei",
        "huzhou",
        "jieshou",
        "jindezhen",
        "dingxi",
        "jiayuguan",
        "zhoukou",
        "suizhou",
        "shenzhen",
        "yuyao",
        "xuancheng",
        "shangrao",
        "heihe",
        "zunyi",
        "tulufan",
        "huaian",
        "yanzhou",
        "jintan",
        "qingzhou",
        "zhuozhou",
        "guilin",
        "xinyu",
        "wuhan",
        "suining",
        "yichang",
        "baoshan",
        "baoding",
        "longyan",
        "gannan",
        "sanhe",
        "maanshan",
        "nanchang",
        "datong",
        "zhangjiajie",
        "taizhoux",
        "wuhai",
        "changjiang",
        "songyuan",
        "longkou",
        "liuan",
        "xichang",
        "qizhou",
        "yuhang",
        "zhengzhou",
        "zhuzhou",
        "panjin",
        "qiongzhong",
        "yaan",
        "shiyan",
        "dengfeng",
        "wuhu",
        "chengde",
        "zhanjiang",
        "yiwu",
        "jiujiang",
        "zibo",
        "liaoning",
        "wuzhou",
        "fuqing",
        "luohe",
        "guigang",
        "ganzizhou",
        "changji",
        "changchun",
        "changzhou",
        "ezhou",
        "tunchang",
        "wuwei",
        "guyuan",
        "qidong",
        "weifang",
        "yanbian",
        "hami",
        "xiangshan",
        "zhenjiang",
        "xiangtan",
        "lanzhou",
        "yongzhou",
        "zaozhuang",
        "pingxiang",
        "longnan",
        "yuxi",
        "nanning",
        "jiande",
        "guangan",
        "jingjiang",
        "rizhao",
        "zhongshan",
        "xiantao",
        "neijiang",
        "meizhou",
        "shangqiu",
        "taizhou",
        "lijiang",
        "xian",
        "chengmai",
        "bozhou",
        "kunshan",
        "hainantibetan",
        "lianyungang",
        "nanchong",
        "heyuan",
        "liuzhou",
        "foshan",
        "longsheng",
        "sanmenxia",
        "wuyuan",
        "leshan",
        "ningde",
    };
}
