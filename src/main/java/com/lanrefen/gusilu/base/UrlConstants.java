/*
 * Holds the web page addresses and API endpoints as public static String and String[] fields, with
 * no methods. Page addresses, apart from commentHost, use http on m.app.example, while API
 * endpoints use https on the api and api12 hosts. Some arrays list whole groups of page addresses,
 * and two of them, detailUrlPrefixes and detailTitles, line up by index. No field is final, so any
 * code can reassign a field or overwrite array entries at run time.
 */
package com.lanrefen.gusilu.base;

public class UrlConstants {
    /**
     * Each entry is a full page address, query string included. The same path with different
     * parameters is a separate entry, so an exact string comparison against this array matches
     * only the variants listed here.
     */
    public static String[] appPageUrls = new String[]{
            "http://m.app.example/home?ios=1",
            "http://m.app.example/home?android=1",
            "http://m.app.example/home?type=home",
            "http://m.app.example/user",
            "http://m.app.example/",
            "http://m.app.example/strategy?android=1",
            "http://m.app.example/train?android=1",
            "http://m.app.example/train",
            "http://m.app.example/article?android=1",
            "http://m.app.example/article",

            "http://m.app.example/article?type=all&order=last_comment_at",
            "http://m.app.example/article?type=all",
            "http://m.app.example/article?type=all&order=comments",
            "http://m.app.example/article?type=all&order=views",
            "http://m.app.example/article?type=home",
            "http://m.app.example/article?type=home&order=last_comment_at",
            "http://m.app.example/article?type=home&order=comments",
            "http://m.app.example/article?type=home&order=views",
            //策略
            "http://m.app.example/strategy?type=1",
            "http://m.app.example/strategy?type=2",
            "http://m.app.example/strategy?type=3",
            "http://m.app.example/strategy?type=2&type_id=1",
            "http://m.app.example/strategy?type=2&type_id=2",
            "http://m.app.example/strategy?type=2&type_id=3",
            "http://m.app.example/strategy?type=2&type_id=4",
            "http://m.app.example/strategy?type=2&type_id=5",
            "http://m.app.example/strategy?type=2&type_id=6",
            "http://m.app.example/strategy?type=3",
    };
    /**
     * Section addresses with no query strings. The root appears both with and without a trailing
     * slash, so an exact comparison accepts either form. Dropping one entry would stop that form
     * from matching.
     */
    public static String[] sectionUrls = new String[]{
            "http://m.app.example/home",
            "http://m.app.example",
            "http://m.app.example/",
            "http://m.app.example/user",
            "http://m.app.example/train",
            "http://m.app.example/strategy",
            "http://m.app.example/article",
    };
    /**
     * There are five prefixes, each ending in a slash so that an id can follow. Entry i lines up
     * with entry i of detailTitles below: article, strategy, status, user, then train. Adding,
     * removing or reordering entries in one array needs the same change in the other.
     */
    public static String[] detailUrlPrefixes = new String[]{
            "http://m.app.example/article/",//博文详情
            "http://m.app.example/strategy/",//策略详情
            "http://m.app.example/status/",//直播详情
            "http://m.app.example/user/",//个人主页
            "http://m.app.example/train/",//培训详情
    };
    public static String loginUrl = "http://m.app.example/auth/login";
    //详情页标题
    public static String[] detailTitles = new String[]{
            "博文详情",
            "策略详情",
            "直播详情",
            "个人主页",
            "培训详情",

    };
    /**
     * API endpoints sit on api.app.example over https, apart from the http pages on m.app.example.
     */
    public static String trainApiUrl = "https://api.app.example/train";
    /**
     * Holds the same string as feedbackCreatePageUrl. The two fields are independent, so editing
     * one leaves the other unchanged.
     */
    public static String feedbackCreateUrl = "http://m.app.example/my/feedback/create";
    public static String homeUrl = "http://m.app.example/home";
    public static String bindMobileUrl = "http://m.app.example/my/info/bind-mobile";
    /**
     * orderUrlPrefix, payUrlPrefix and userUrlPrefix each end in a slash, so a path segment is
     * appended to build the full address.
     */
    public static String orderUrlPrefix = "http://m.app.example/my/order/";
    public static String myOrderUrl = "http://m.app.example/my/order?android=1";
    public static String serviceUrl = "http://m.app.example/service.html";
    public static String trainUrl = "http://m.app.example/train";
    public static String reportUrl = "http://m.app.example/my/report";
    /**
     * Has no scheme, unlike the page addresses around it. It gives only host and path, so it
     * cannot be loaded as a URL on its own.
     */
    public static String commentHost = "m.app.example/comment";
    /**
     * Ends with product_id=, so the id value is appended directly. No encoding is done here.
     */
    public static String createOrderUrlPrefix = "http://m.app.example/my/order/create?product_id=";
    public static String payUrlPrefix = "http://m.app.example/my/pay/";
    public static String myUrl = "http://m.app.example/my";
    public static String pushApiUrl = "https://api.app.example/push";
    public static String pushDeleteApiUrl = "https://api.app.example/push/del";
    public static String unreadCountApiUrl = "https://api.app.example/message/noread-count";
    public static String versionApiUrl = "https://api.app.example/version";

    public static String signupApiUrl = "https://api.app.example/auth/signup";
    public static String loginApiUrl = "https://api.app.example/auth/login";
    public static String refreshTokenApiUrl = "https://api.app.example/auth/refreshToken";
    public static String refreshCookieApiUrl = "https://api.app.example/auth/refreshCookie";
    public static String findPasswordApiUrl = "https://api.app.example/user/find-password";
    public static String wechatLoginApiUrl = "https://api.app.example/auth/wechat-login";

    /**
     * The sms and regsms paths each have a matching check path, chksms and chkregsms.
     */
    public static String smsApiUrl = "https://api.app.example/tool/sms";
    public static String regSmsApiUrl = "https://api.app.example/tool/regsms";
    public static String checkSmsApiUrl = "https://api.app.example/tool/chksms";
    public static String checkRegSmsApiUrl = "https://api.app.example/tool/chkregsms";

    public static String userUrlPrefix = "http://m.app.example/user/";
    public static String vipUrl = "http://m.app.example/my/vip?android=1";
    public static String messageUrl = "http://m.app.example/my/message?android=1";
    public static String unreadMessageUrl = "http://m.app.example/my/message?type=noread";
    public static String qaUrl = "http://m.app.example/my/qa?android=1";
    public static String followUrl = "http://m.app.example/my/follow?android=1";
    public static String feedbackPageUrl = "http://m.app.example/feedback?android=1";
    public static String feedbackCreatePageUrl = "http://m.app.example/my/feedback/create";
    public static String createStatusUrl = "http://m.app.example/my/status/create?android=1";
    public static String createStrategyUrl = "http://m.app.example/my/strategy/create?android=1";
    public static String createArticleUrl = "http://m.app.example/my/article/create?android=1";

    public static String feedbackApiUrl = "https://api.app.example/feedback";
    public static String avatarApiUrl = "https://api.app.example/user/avatar";
    public static String passwordApiUrl = "https://api.app.example/user/password";
    public static String nameChangeApiUrl = "https://api.app.example/user/name-chg";
    public static String userApiUrl = "https://api.app.example/user";
    public static String mobileBindApiUrl = "https://api.app.example/user/mobile-bind";
    public static String newOrderTimeApiUrl = "https://api.app.example/order/new-time";
    public static String weipayApiUrl = "https://api.app.example/order/weipay";
    public static String weipay2ApiUrl = "https://api.app.example/order/weipay2";
    /**
     * orderApiUrl and orderListApiUrl hold the same endpoint string, so both resolve to one path
     * even though they are separate fields.
     */
    public static String orderApiUrl = "https://api.app.example/order";
    public static String orderListApiUrl = "https://api.app.example/order";
    public static String orderCountApiUrl = "https://api.app.example/order/count";
    public static String alipayApiUrl = "https://api.app.example/order/alipay";
    /**
     * These use the same auth, password and sms paths as the api entries above, but on the api12
     * host. Each pair is two separate fields, so a path change on one host does not carry over to
     * the other.
     */
    public static String signupApi12Url = "https://api12.app.example/auth/signup";
    public static String loginApi12Url = "https://api12.app.example/auth/login";
    public static String refreshTokenApi12Url = "https://api12.app.example/auth/refreshToken";
    //用户重设密码
    public static String passwordApi12Url = "https://api12.app.example/user/password";


    public static String smsApi12Url = "https://api12.app.example/tool/sms";
    public static String regSmsApi12Url = "https://api12.app.example/tool/regsms";
    public static String checkSmsApi12Url = "https://api12.app.example/tool/chksms";
    public static String checkRegSmsApi12Url = "https://api12.app.example/tool/chkregsms";

    /**
     * A plain id string rather than a URL, grouped here with the endpoints.
     */
    public static String wechatAppId = "WECHAT_APP_ID";

}
