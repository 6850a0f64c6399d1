/*
 * Builds the absolute URLs the app uses to reach its server API. A version suffix is computed
 * once, when the class loads, from the installed package's versionCode. That suffix is baked into
 * every relative path constant. Each getUrl getter joins one of those paths to either the plain or
 * the TLS host. The two host fields are mutable statics: they start from a system property or the
 * build flag, and setDebugUrl can replace them later. Getters read the hosts at call time, so a
 * host change applies to the next URL built, while the path constants and the two document URLs
 * stay fixed from class load.
 */
package net.bravilix.witness.protocol;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import net.bravilix.witness.App;
import net.bravilix.witness.BuildFlags;

public class ServerConfig {

    /**
     * Holds "/<versionCode>/1"; for versionCode 57 it is "/57/1", so the login path becomes
     * "user/login/57/1".
     */
    public static final String VERSION_CODE;

    static {
        // Static initializers run in textual order, so this block assigns VERSION_CODE before the
        // URL_ path constants further down concatenate it. It also relies on App.getInstance()
        // being usable whenever this class is first touched.
        PackageInfo info;
        // Flags 0 requests no extra package details; only versionCode is read below.
        try {
            info = App.getInstance().getPackageManager().getPackageInfo(App.getInstance().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            info = null;
            e.printStackTrace();
        }

        // The second number is always the literal 1; only the first part varies with the installed
        // build.
        VERSION_CODE = String.format("/%d/%d", info.versionCode, 1);
    }

    public final static String HOST_HTTP_RELEASE = "http://api.service.example/";
    public final static String HOST_HTTPS_RELEASE = "https://api.service.example/";
    public final static String HOST_HTTP_DEBUG = "http://test.service.example:81/";
    public final static String HOST_HTTPS_DEBUG = "https://test.service.example:443/";

    /**
     * When the "witness.server" system property is set, its value is used as is; otherwise the
     * build flag picks the release or debug HTTP host. This field is not final, so setDebugUrl can
     * reassign it.
     */
    public static String HOST = System.getProperty("witness.server", BuildFlags.isRelease() ? HOST_HTTP_RELEASE : HOST_HTTP_DEBUG);
    /**
     * Reads the same property as HOST, so an override gives both fields the identical string
     * regardless of scheme.
     */
    public static String HOST_HTTPS = System.getProperty("witness.server", BuildFlags.isRelease() ? HOST_HTTPS_RELEASE
            : HOST_HTTPS_DEBUG);

    /**
     * Milliseconds: 1000 * 10 = 10000.
     */
    public final static int TIMEOUT = 1000 * 10; // 10s

    public final static String URL_USER_PROTOCOL_RELEASE = "http://api.service.example/m/protocol.html";
    public final static String URL_POSTING_RULES_RELEASE = "http://api.service.example:81/m/protocol.html";

    public final static String URL_USER_PROTOCOL_DEBUG = "http://test.service.example:81/m/protocol.html";
    public final static String URL_POSTING_RULES_DEBUG = "http://test.service.example:81/m/protocol.html";

    /**
     * Fixed once at class load from the build flag; neither the system property nor setDebugUrl
     * changes this or URL_POSTING_RULES.
     */
    public final static String URL_USER_PROTOCOL = BuildFlags.isRelease() ? URL_USER_PROTOCOL_RELEASE
            : URL_USER_PROTOCOL_DEBUG;
    public final static String URL_POSTING_RULES = BuildFlags.isRelease() ? URL_POSTING_RULES_RELEASE
            : URL_POSTING_RULES_DEBUG;

    // 用于在调试情况下直接指定服务器的域名
    public static String debug_url = null;

    /**
     * Paths have no leading slash, and every host string ends in one, so host + path yields a
     * single separator. For example, a release HTTPS host plus "user/login/57/1" gives
     * ".../user/login/57/1".
     */
    public final static String URL_CONFIG = "util/config" + VERSION_CODE; // 获取系统配置
    public final static String URL_LOGIN = "user/login" + VERSION_CODE; // 登录
    public final static String URL_LOGOUT = "user/logout" + VERSION_CODE; // 注销
    public final static String URL_ALIVE_CHECK = "user/keepalive" + VERSION_CODE; // 在线状态
    public final static String URL_ACCOUNT_EXIST_CHECK = "user/check" + VERSION_CODE; // 判断是否注册

    public final static String URL_THIRD_LOGIN = "user/sso" + VERSION_CODE; // 第三方登录
    public final static String URL_REGISTER = "user/register" + VERSION_CODE; // 注册
    public final static String URL_BIND_PHONE = "user/mobile/bind" + VERSION_CODE; // 绑定手机
    public final static String URL_BIND_PHONE_CONFIRM = "user/mobile/confirm" + VERSION_CODE; // 绑定手机确认
    public final static String URL_UNBIND = "user/unbind" + VERSION_CODE; // 解绑

    public final static String URL_GET_CODE = "user/mobile/validate" + VERSION_CODE; // 请求验证码

    public final static String URL_LOC_FAV_ADD = "locfav/add" + VERSION_CODE; // 添加位置收藏
    public final static String URL_LOC_FAV_DEL = "locfav/del" + VERSION_CODE; // 删除位置收藏
    public final static String URL_LOC_FAV_LIST = "locfav/list" + VERSION_CODE; // 位置收藏列表

    public final static String URL_TOPIC_FAV_ADD = "topic/fav/add" + VERSION_CODE; // 添加主题收藏
    public final static String URL_TOPIC_FAV_DEL = "topic/fav/del" + VERSION_CODE; // 删除主题收藏
    public final static String URL_TOPIC_FAV_LIST = "topic/fav/list" + VERSION_CODE; // 主题收藏列表

    public final static String URL_MODIFY_USER_INFO = "user/info" + VERSION_CODE; // 修改用户信息
    public final static String URL_SET_PASSWORD = "user/pwd" + VERSION_CODE; // 用户设置密码
    public final static String URL_GET_USER_INFO = "user/view" + VERSION_CODE; // 获取用户信息

    public final static String URL_USER_TOPIC_LIST = "topic/user" + VERSION_CODE; // 请求用户主题列表
    public final static String URL_USER_TOPIC_DELETE = "topic/del" + VERSION_CODE; // 用户删除主题

    public final static String URL_NOTIFY_REPLY = "notify/reply" + VERSION_CODE; // 通知 用户主题的评论
    public final static String URL_NOTIFY_LIKE = "notify/like" + VERSION_CODE; // 通知 用户主题/评论的赞
    public final static String URL_NOTIFY_MESSAGE = "notify/message" + VERSION_CODE; // 私信

    public final static String URL_PUBLISH_TOPIC = "topic/post" + VERSION_CODE; // 发布贴子
    public final static String URL_PUBLISH_TOPIC_IMAGE = "topic/img" + VERSION_CODE; // 上传图片
    public final static String URL_APPEND_TOPIC = "topic/append" + VERSION_CODE; // 追加
    public final static String URL_TOPIC_TINY = "topic/list" + VERSION_CODE; // 主题列表
    public final static String URL_TOPIC_LITE = "topic/lite" + VERSION_CODE;
    public final static String URL_TOPIC_DETAIL = "topic/detail" + VERSION_CODE; // 主题详情

    public final static String URL_PUBLISH_REPLY = "reply/post" + VERSION_CODE; // 发表评论
    public final static String URL_REPLY_LIST = "reply/list" + VERSION_CODE; // 评论列表
    public final static String URL_REPLY_SUB_LIST = "reply/sub/list" + VERSION_CODE; // 子评论列表
    public final static String URL_USER_REPLY_LIST = "reply/user" + VERSION_CODE;

    public final static String URL_TOPIC_LIKE = "topic/like" + VERSION_CODE; // 主题点赞
    public final static String URL_REPLY_LIKE = "reply/like" + VERSION_CODE; // 评论点赞

    public final static String URL_GET_UPLOAD_TOKEN = "util/uptoken" + VERSION_CODE; // 获取上传的token
    public final static String URL_UPLOAD_LOCATION = "user/location" + VERSION_CODE; // 上传定位
    public final static String URL_UPLOAD_LOG = "util/log" + VERSION_CODE; // 上传日志

    public final static String URL_RETRIEVE_PW_BY_PHONE = "user/mobile/reset" + VERSION_CODE; // 通过手机找回密码
    public final static String URL_RETRIEVE_PW_BY_EMAIL = "user/email/validate" + VERSION_CODE; // 通过邮箱找回密码

    public final static String URL_REPORT = "util/report" + VERSION_CODE;

    public final static String URL_ACTIVITY_LIST = "activity/list" + VERSION_CODE;
    public final static String URL_ACTIVITY_TOPIC_LIST = "activity/topic" + VERSION_CODE;

    public final static String URL_FRIEND = "social/relation/list" + VERSION_CODE;
    public final static String URL_FRIEND_LITE = "social/relation/lite" + VERSION_CODE;
    public final static String URL_MODIFY_FRIEND = "social/relation/update" + VERSION_CODE;

    /**
     * The only tag getUrlByName recognizes.
     */
    public final static String TAG_POST_RULE = "prule";

    /**
     * Returns the current field value, so it reflects the latest setDebugUrl call rather than the
     * value from class load.
     */
    public static String getHost() {
        return HOST;
    }

    /**
     * Returns a literal equal to HOST_HTTP_DEBUG, independent of HOST, the system property or
     * setDebugUrl.
     */
    public static String getHostDebug() {
        return "http://test.service.example:81/";
    }

    /**
     * The counterpart of getHost for the TLS host; it also reads the live field.
     */
    public static String getHostHttps() {
        return HOST_HTTPS;
    }

    /**
     * Returns a literal equal to HOST_HTTP_RELEASE, independent of the current HOST.
     */
    public static String getHostRelease() {
        return "http://api.service.example/";
    }

    /**
     * Value in milliseconds.
     */
    public static int getTimeout() {
        return TIMEOUT;
    }

    /**
     * TextUtils.equals tolerates null on either side. Any tag other than TAG_POST_RULE, including
     * null, returns null, so callers must handle a null result.
     */
    public static String getUrlByName(String tag) {
        if (TextUtils.equals(tag, TAG_POST_RULE)) {
            return ServerConfig.getUrlPostingRules();
        }

        return null;
    }

    /**
     * Each getter fixes its scheme. Most use getHostHttps, while this one and the ones below that
     * call getHost stay on the plain host.
     */
    public static String getUrlAccountExistCheck() {
        return ServerConfig.getHostHttps() + URL_ACCOUNT_EXIST_CHECK;
    }

    /**
     * Uses the plain host, as do the activity topic, config, reply list, reply sub-list, topic
     * detail, lite and tiny, user reply and user topic list getters.
     */
    public static String getUrlActivityList() {
        return ServerConfig.getHost() + URL_ACTIVITY_LIST;
    }

    public static String getUrlActivityTopicList() {
        return ServerConfig.getHost() + URL_ACTIVITY_TOPIC_LIST;
    }

    public static String getUrlAliveCheck() {
        return ServerConfig.getHostHttps() + URL_ALIVE_CHECK;
    }

    public static String getUrlAppendTopic() {
        return ServerConfig.getHostHttps() + URL_APPEND_TOPIC;
    }

    public static String getUrlBindPhone() {
        return ServerConfig.getHostHttps() + URL_BIND_PHONE;
    }

    public static String getUrlBindPhoneConfirm() {
        return ServerConfig.getHostHttps() + URL_BIND_PHONE_CONFIRM;
    }

    /**
     * Plain host: the config endpoint's URL changes when HOST is switched, even though
     * VERSION_CODE stays the same.
     */
    public static String getUrlConfig() {
        return ServerConfig.getHost() + URL_CONFIG;
    }

    public static String getUrlFriend() {
        return ServerConfig.getHostHttps() + URL_FRIEND;
    }

    public static String getUrlFriendLite() {
        return ServerConfig.getHostHttps() + URL_FRIEND_LITE;
    }

    public static String getUrlGetCode() {
        return ServerConfig.getHostHttps() + URL_GET_CODE;
    }

    public static String getUrlGetUploadToken() {
        return ServerConfig.getHostHttps() + URL_GET_UPLOAD_TOKEN;
    }

    public static String getUrlGetUserInfo() {
        return ServerConfig.getHostHttps() + URL_GET_USER_INFO;
    }

    public static String getUrlLocFavAdd() {
        return ServerConfig.getHostHttps() + URL_LOC_FAV_ADD;
    }

    public static String getUrlLocFavDel() {
        return ServerConfig.getHostHttps() + URL_LOC_FAV_DEL;
    }

    public static String getUrlLocFavList() {
        return ServerConfig.getHostHttps() + URL_LOC_FAV_LIST;
    }

    public static String getUrlLogin() {
        return ServerConfig.getHostHttps() + URL_LOGIN;
    }

    public static String getUrlLogout() {
        return ServerConfig.getHostHttps() + URL_LOGOUT;
    }

    public static String getUrlModifyFriend() {
        return ServerConfig.getHostHttps() + URL_MODIFY_FRIEND;
    }

    public static String getUrlModifyUserInfo() {
        return ServerConfig.getHostHttps() + URL_MODIFY_USER_INFO;
    }

    public static String getUrlNotifyLike() {
        return ServerConfig.getHostHttps() + URL_NOTIFY_LIKE;
    }

    public static String getUrlNotifyMessage() {
        return ServerConfig.getHostHttps() + URL_NOTIFY_MESSAGE;
    }

    public static String getUrlNotifyReply() {
        return ServerConfig.getHostHttps() + URL_NOTIFY_REPLY;
    }

    /**
     * Returns the fixed document URL with no host prefix or version suffix, so setDebugUrl has no
     * effect on it.
     */
    public static String getUrlPostingRules() {
        return URL_POSTING_RULES;
    }

    public static String getUrlPublishReply() {
        return ServerConfig.getHostHttps() + URL_PUBLISH_REPLY;
    }

    public static String getUrlPublishTopic() {
        return ServerConfig.getHostHttps() + URL_PUBLISH_TOPIC;
    }

    public static String getUrlPublishTopicImage() {
        return ServerConfig.getHostHttps() + URL_PUBLISH_TOPIC_IMAGE;
    }

    public static String getUrlRegister() {
        return ServerConfig.getHostHttps() + URL_REGISTER;
    }

    public static String getUrlReplyLike() {
        return ServerConfig.getHostHttps() + URL_REPLY_LIKE;
    }

    /**
     * Plain host, unlike getUrlPublishReply, which posts through the TLS host.
     */
    public static String getUrlReplyList() {
        return ServerConfig.getHost() + URL_REPLY_LIST;
    }

    public static String getUrlReplySubList() {
        return ServerConfig.getHost() + URL_REPLY_SUB_LIST;
    }

    public static String getUrlReport() {
        return ServerConfig.getHostHttps() + URL_REPORT;
    }

    public static String getUrlRetrievePwByEmail() {
        return ServerConfig.getHostHttps() + URL_RETRIEVE_PW_BY_EMAIL;
    }

    public static String getUrlRetrievePwByPhone() {
        return ServerConfig.getHostHttps() + URL_RETRIEVE_PW_BY_PHONE;
    }

    public static String getUrlSetPassword() {
        return ServerConfig.getHostHttps() + URL_SET_PASSWORD;
    }

    public static String getUrlThirdLogin() {
        return ServerConfig.getHostHttps() + URL_THIRD_LOGIN;
    }

    public static String getUrlTopicDetail() {
        return ServerConfig.getHost() + URL_TOPIC_DETAIL;
    }

    public static String getUrlTopicFavAdd() {
        return ServerConfig.getHostHttps() + URL_TOPIC_FAV_ADD;
    }

    public static String getUrlTopicFavDel() {
        return ServerConfig.getHostHttps() + URL_TOPIC_FAV_DEL;
    }

    public static String getUrlTopicFavList() {
        return ServerConfig.getHostHttps() + URL_TOPIC_FAV_LIST;
    }

    public static String getUrlTopicLike() {
        return ServerConfig.getHostHttps() + URL_TOPIC_LIKE;
    }

    public static String getUrlTopicLite() {
        return ServerConfig.getHost() + URL_TOPIC_LITE;
    }

    public static String getUrlTopicTiny() {
        return ServerConfig.getHost() + URL_TOPIC_TINY;
    }

    public static String getUrlUnbind() {
        return ServerConfig.getHostHttps() + URL_UNBIND;
    }

    public static String getUrlUploadLocation() {
        return ServerConfig.getHostHttps() + URL_UPLOAD_LOCATION;
    }

    public static String getUrlUploadLog() {
        return ServerConfig.getHostHttps() + URL_UPLOAD_LOG;
    }

    /**
     * Like getUrlPostingRules, this is a complete URL chosen at class load, not host + path.
     */
    public static String getUrlUserProtocol() {
        return URL_USER_PROTOCOL;
    }

    public static String getUrlUserReplyList() {
        return ServerConfig.getHost() + URL_USER_REPLY_LIST;
    }

    public static String getUrlUserTopicDelete() {
        return ServerConfig.getHostHttps() + URL_USER_TOPIC_DELETE;
    }

    public static String getUrlUserTopicList() {
        return ServerConfig.getHost() + URL_USER_TOPIC_LIST;
    }

    public static void setDebugUrl(String url) {
        if (TextUtils.equals(url, HOST_HTTP_RELEASE)) {
            HOST = HOST_HTTP_RELEASE;
            HOST_HTTPS = HOST_HTTPS_RELEASE;
            // Returning here keeps the release URL out of the else branch below, which would
            // otherwise wrap it again as a host name.
            return;
        }

        // The preset branches leave debug_url untouched, so it keeps whatever custom host was
        // stored by an earlier call.
        if (TextUtils.equals(url, HOST_HTTP_DEBUG)) {
            HOST = HOST_HTTP_DEBUG;
            HOST_HTTPS = HOST_HTTPS_DEBUG;
        } else {
            // Only custom host names are recorded here; debug_url is never cleared by this method.
            debug_url = url;
            // The ports mirror the debug presets: 81 for plain HTTP and 443 for HTTPS.
            HOST = "http://" + url + ":81/";
            HOST_HTTPS = "https://" + url + ":443/";
        }
    }
}
