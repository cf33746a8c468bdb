/*
 * Gathers the backend's address and the relative request paths the client sends to it, as string
 * constants with no methods or state. The paths cover SMS verification, tokens, login and
 * registration, profile and certification, areas, fruit lists, account money, supply and
 * purchasing listings with their bids and collections, and news. None of the relative paths starts
 * with a slash while BASE ends with one, so each is written to be appended straight after BASE.
 * Paths containing {id} or {mobile} are templates, and the placeholder has to be replaced with a
 * real value before the request is made.
 */
package com.telterix.api;

/**
 * All members are public static final Strings initialised with literals, which makes them
 * compile-time constants. The Java compiler copies their values into every class that uses them,
 * so after a value changes those callers must be recompiled too, or they keep the old text.
 */
public class IPUtils {


    /**
     * The trailing slash separates the last segment of this address from the first segment of a
     * relative path. Without it the two would be joined into one segment, and every request would
     * go to the wrong place.
     */
    public final static String BASE = "https://app-backend.example/horse-appint/";
    //短信验证码
    public final static String SMS = "third/{mobile}/verify";
    //刷新token
    public final static String TOKEN = "third/token/refresh";
    //注销
    public final static String SIGN_OUT = "user/logout";
    //检测token是否有效
    public final static String TOKEN_EXIST = "third/token/exist";
    //第三方检测是否注册过
    public final static String THIRD_IS_REGISTER = "user/third/exist";
    //第三方注册
    public final static String THIRD_REGISTER = "user/third/register";
    //第三方登录
    public final static String THIRD_LOGIN = "user/third/login";
    //重设密码
    public final static String RESETTING = "user/{mobile}/resetting";
    //普通登录
    public final static String LOGIN = "user/login";
    //普通注册
    public final static String REGISTER = "user/register";
    //用户信息
    public final static String USER = "user";
    //用户资质
    public final static String CERTIFIED_STATE = "user/progress";
    //新增个人身份信息
    public final static String AUTHENTICATION = "user/identity/certification";
    //城市列表
    public final static String CITY = "area/province/{id}/city";
    //新增企业信息
    public final static String CERTIFIED = "user/corporate/certification";
    //会员介绍详情
    public final static String MENBER = "setting/member/describe";
    //提交邀请码
    public final static String BIND_INVITE = "user/senior/binding";
    //招募会员交费
    public final static String JOIN_PAY = "user/affiliate";
    //我的银行卡
    public final static String MY_BANK_CARD = "user/identity/certification";
    //修改默认银行卡
    public final static String BANK_CARD_DEFAULT = "user/identity/certification/default";
    //删除银行卡
    public final static String DELETE_CARD = "user/identity/certification/{id}";
    //编辑用户信息
    public final static String EDIT_INFO = "user/profile";
    //历史收益
    public final static String HISTORY_BENEFIT = "account/benefit";
    //移动端意见反馈
    public final static String FEEDBACK = "feedback";
    //系统字典
    public final static String REMIND = "setting/dictionary";
    //更换手机号
    public final static String CHANGE_PHONE = "user/{mobile}/binding";
    //省份
    public final static String PROVINCE = "area/province";
    //区县
    public final static String DISTRICT = "area/district";
    //水果品种
    public final static String FRUIT_TYPE = "fruit/{id}/varity";
    //水果名称
    public final static String FRUIT = "fruit";
    //轮播图
    public final static String BANNER = "setting/banner";
    //邀请用户
    public final static String INVITE_USER = "user/contribution";
    //充值：第三方
    public final static String RECHARGE = "account/recharge";
    //提现：第三方
    public final static String WITHDRAW = "account/withdraw";
    //银行卡检测
    public final static String BANK_TYPE = "third/bank/card/check";
    //邀请码详情
    public final static String INVITE_DETAIL = "user/senior";
    //收益列表
    public final static String POINT_LIST = "user/bonus";
    //余额
    public final static String ACCOUNT = "account";
    //发布求购
    public final static String PUBLISH_PURCHASE = "purchasing/publish";
    //求购详情
    public final static String SELL_DETAIL = "purchasing/{id}";
    //发布供应
    public final static String PUBLISH_SUPPLY = "supply/publish";
    //供应详情
    public final static String BUY_DETAIL = "supply/{id}";
    //供给上下架
    public final static String SUPPLY_ON = "supply/{id}/on";
    /**
     * Holds the same path as SUPPLY_OFF1 below. The two are separate constants, so a change to one
     * is not seen through the other. The {id} segment takes the id of the supply entry.
     */
    public final static String SUPPLY_OFF = "supply/{id}/off";
    //供给下架
    public final static String SUPPLY_OFF1 = "supply/{id}/off";

    //七牛
    public final static String QI_NIU_TOKEN = "third/qiniu/upload/refresh";
    //公告
    public final static String MSG_LIST = "user/notification";
    //发布求购、供应
    public final static String BUYING = "purchasing/publish";
    /**
     * SELLING repeats PUBLISH_SUPPLY and BUYING repeats PUBLISH_PURCHASE. Other pairs with
     * identical paths are MY_BANK_CARD and AUTHENTICATION, SUPPLY_CALL and SUPPLY_PHONE, and
     * PURCHASE_ENDING and PURCHASING_OFF. Changing the path of one constant leaves its partner
     * unchanged.
     */
    public final static String SELLING = "supply/publish";
    //我的购买
    public final static String MY_PURCHASE = "user/purchasing";
    //我的收藏供应
    public final static String SUPPLY_COLLECT_LIST = "user/supply/collection";
    //我的收藏求购
    public final static String PURCHASE_COLLECT_LIST = "user/purchasing/collection";
    //我的供应
    public final static String MY_GOODS = "user/supply";
    //订单明细
    public final static String ORDER_LIST = "account/bill";
    //我的招标
    public final static String GOODS_LIST = "user/requirement";
    //招标详情
    public final static String OFFER_DETAIL = "purchasing/bid/{id}";
    //我的投标
    public final static String MY_OFFER = "user/purchasing/bid";
    //投标列表
    public final static String QUOTE_LIST = "purchasing/{id}/bid";
    //供应置顶
    public final static String SUPPLY_TOP = "supply/{id}/stick";
    //购买置顶
    public final static String PURCHASE_TOP = "purchasing/{id}/stick";
    //我的收藏
    public final static String MY_COLLECT = "user/requirement/collection";
    //购买收藏
    public final static String PURCHASE_COLLECT = "purchasing/{id}/collect";
    //供给收藏
    public final static String SUPPLY_COLLECT = "supply/{id}/collect";
    //供给修改
    public final static String GOODS_UPDATE = "supply/{id}/update";
    //供给保存
    public final static String SUPPLY_SAVE = "supply/{id}/templated";
    //购买保存
    public final static String PURCHASING_SAVE = "purchasing/{id}/templated";
    //领取资金
    public final static String GIFT = "account/bill/present/receive";
    //求购结束
    public final static String PURCHASING_OFF = "purchasing/{id}/off";
    //求购电话
    public final static String PURCHASING_PHONE = "purchasing/{id}/reveal";
    //供给电话
    public final static String SUPPLY_PHONE = "supply/{id}/reveal";
    //供给匹配提交
    public final static String SUPPLY_MATCH = "supply/{id}/match";
    //购买匹配提交
    public final static String PURCHASING_MATCH = "purchasing/{id}/match";
    //投标
    public final static String POST_QUOTE = "purchasing/{id}/bid/publish";
    //供给电话
    public final static String SUPPLY_CALL = "supply/{id}/reveal";
    //供给搜索
    public final static String SUPPLY_SEARCH = "supply/search";
    //求购搜索
    public final static String PURCHASE_SEARCH = "purchasing/search";
    //结束投标
    public final static String PURCHASE_ENDING = "purchasing/{id}/off";
    //快讯搜索
    public final static String NEWS_SEARCH = "news/search";
    //快讯详情
    public final static String NEWS_DETAIL = "news/{id}";
}
