/*
 * Builds the request URL strings for the weather, lightning, news and account endpoints of one
 * JSON web service. Each static method joins HOST_SERVER, an endpoint name and query or path
 * parameters into a string for the caller to fetch; the class holds no mutable state. Several
 * methods work out a time window from the device clock, formatted as yyyyMMddHHmmss. Parameters go
 * into the URL as given, except the login password, which is percent-encoded.
 */
package com.solrefen.antithunder.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.amap.api.maps.model.LatLng;
import com.solrefen.antithunder.Constans;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 服务器url生成类
 */
public class UrlLib implements Constans {

    /**
     * The server every URL is built from, ending in "/". It is Constans.HOST unless the system
     * property antithunder.host names another one (e.g. -Dantithunder.host=http://127.0.0.1:8080/);
     * the property is read once, when this class is loaded.
     */
    public static final String SERVER_HOST = hostSetting();

    /**
     * TEST and HOST_SERVER must stay below SERVER_HOST: it is filled by a method call, not a
     * compile-time constant, so reading it earlier in static initialisation would yield null and
     * produce "null…" URLs.
     */
    static String TEST = SERVER_HOST + "radartest/JsonService.svc/GetRadarStr?strStart=2011-03-01%2012:00:00&strEnd=2017-03-01%2012:00:00";
    static String HOST_SERVER = SERVER_HOST + "JsonService/JsonService.svc/";

    private static String hostSetting() {
        String host = System.getProperty("antithunder.host", Constans.HOST);
        return host.endsWith("/") ? host : host + "/";
    }


    /**
     * timeS and timeE are inserted without encoding, so they must already be in a form the server
     * accepts; the finished URL is also written to the log under "mytag".
     */
    public static String getRaderUrl(String timeS, String timeE) {
        String url = HOST_SERVER + "GetRadarStr?strStart=" + timeS + "&strEnd=" + timeE;
        Log.i("mytag", url);
        return url;
    }

    public static String getThunder(String timeS, String timeE) {
        String url = HOST_SERVER + "GetLightning?strStart=" + timeS + "&strEnd=" + timeE;
        return url;

    }

    /**
     * 获取天气预报的json数据
     */
    public static String getWeatherDayUrl() {

        String url = HOST_SERVER + "Get5DayForecast";

        return url;
    }

    /*
    获取短时天气预报的URL
     */
    public static String getWeatherHourUrl() {
        String urlbf = HOST_SERVER + "/GetZXSForecast";
        return urlbf;
    }


    /**
     * 获得自动气象站数据的动点观测资料接口
     *
     * @param user 当前登录用户的用户名
     */
    public static String getWeatherChartUrl(String user) {

        Date date = new Date();
        // A new SimpleDateFormat on each call avoids sharing one non-thread-safe formatter; it
        // uses the device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String end = format.format(date);
        // 2 * 60 * 60 * 1000 = 7,200,000 ms, so an end of 20170301140000 gives a start of
        // 20170301120000.
        long timeS = date.getTime() - 2 * 60 * 60 * 1000;//2小时前
        Date dateS = new Date(timeS);
        String start = format.format(dateS);
        String url = HOST_SERVER + "GetAutoStationData/" + user + "?strStart=" + start + "&strEnd=" + end;

        return url;
    }


    /**
     * 获得自动气象站数据的动点观测资料接口
     *
     * @param user 当前登录用户的用户名
     */
    public static String getChartUrl2(String user) {

        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String time = format.format(date);
        // Only an end time is sent; the request carries no start.
        String url = HOST_SERVER + "/GetAutoStationData1/" + user + "?strEnd=" + time;

        return url;
    }

    /**
     * 向服务器提交当前照片数据的接口
     */
    public static String getPostPhotoUrl() {
        String url = HOST_SERVER + "PostDisaster";
        return url;
    }

    /**
     * 请求服务器的历史实况图像的url
     * 接口: //GET http://IP:Port/JsonService/GetDisaster?userName={0}&strStart={1}&strEnd={2}
     */
    public static String getDisersterUrl(String user) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        String timeE = format.format(date);
        // DateFormat.format(Object) accepts the Long of milliseconds directly, so no Date object
        // is needed for the start of the two-hour window.
        String timeS = format.format(date.getTime() - 2 * 60 * 60 * 1000);//2小时前
        String url = HOST_SERVER + "GetDisaster?userName=" + user + "&strStart=" + timeS + "&strEnd=" + timeE;
        Log.i("mytag", url);
        return url;
    }

    public static String getNewsUrl(String start, String end) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            // Parses start, moves it forward by MIN milliseconds and formats it again; if start
            // cannot be parsed, the stack trace is printed and start is sent unchanged.
            Date d = format.parse(start);
            start = format.format(d.getTime() + MIN);//加1分钟
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = HOST_SERVER + "/GetTouTiao?strStart=" + start + "&strEnd=" + end;
        return url;
    }

    public static String getNewsRemind() {
        String url = HOST_SERVER + "/GetWeatherRemind";
        return url;
    }

    /**
     * Same as getNewsUrl(start, end), for one news category only (4 科普, 2 预报, 3 资讯).
     */
    public static String getNewsUrl(String start, String end, int category) {
        // The category is added as an extra query parameter after the URL from the two-argument
        // overload.
        return getNewsUrl(start, end) + "&type=" + category;
    }

    public enum Direction {BEFORE, AFTER}

    //判断是前面的还是后面的
    public static String getNewsUrl(String end, int num, Direction direction) {
        // AFTER is sent as "up" and BEFORE as "down"; num is the count of items requested relative
        // to strTime.
        String dir = null;
        if (direction == Direction.AFTER) {
            dir = "up";
        } else if (direction == Direction.BEFORE) {
            dir = "down";
        }
        String url = HOST_SERVER + "/GetNumofTouTiao?strTime=" + end + "&number=" + num + "&updown=" + dir;
        return url;
    }

    /**
     * Same as getNewsUrl(end, num, direction), for one news category only.
     */
    public static String getNewsUrl(String end, int num, Direction direction, int category) {
        return getNewsUrl(end, num, direction) + "&type=" + category;
    }

    public static String getLoginUrl(String user, String password) {
        // Only the password is run through Uri.encode; the user name is sent as given.
        String url = HOST_SERVER + "VerifyUser?userName=" + user + "&passWord=" + Uri.encode(password);
        return url;
    }

    public static String getAreaUrl(String user) {
        String url = HOST_SERVER + "GetGeometry?userName=" + user;
        return url;
    }

    public static String getTopUrl(Context context) {
        // The user name comes from shared preferences rather than a parameter, which is why a
        // Context is needed.
        String user = SharePreferenceUtil.getUserName(context);
        String url = HOST_SERVER + "/GetRTAutoStationData?userName=" + user;
        return url;
    }

    public static String getRainForcast(LatLng ll) {
        // Longitude comes before latitude, each written in Java's default double text form.
        String url = HOST_SERVER + "GetQPF?lon=" + ll.longitude + "&lat=" + ll.latitude;
        return url;
    }

    /**
     * 获取台风规划路径的接口
     */
    public static String getTyphoonUrl() {
        String url = HOST_SERVER + "/GetCurrentTypgoon";
        return url;
    }

    /**
     * 获取台风规划路径的接口
     */
    public static String getTyphoonUrl_T() {
        String url = HOST_SERVER + "GetCurrentTypgoonTest";//这是测试用的接口
        return url;
    }

    /**
     * 获取最新版本的接口
     */
    public static String getNewVersion() {
        String url = HOST_SERVER + "/GetEditionURL";
        return url;
    }

    /**
     * 获取某个应用最新版本的接口, 返回 AppVersion
     */
    public static String getNewAppVersion(String packageName) {
        return HOST_SERVER + "GetNewAppVersion?packageName=" + packageName;
    }

    /**
     * 杨浦实时雨情 (RealTimeRain), time 为 yyyyMMddHHmmss
     */
    public static String getRainRealTimeUrl_yingxiang(String time) {
        return HOST_SERVER + "GetYPRealTimeRain?strTime=" + time;
    }

    /**
     * 杨浦预报雨情 (ForecastRain 列表), time 为 yyyyMMddHHmmss
     */
    public static String getRainForecastUrl_yingxiang(String time) {
        return HOST_SERVER + "GetYPForecastRain?strTime=" + time;
    }

    /**
     * 根据用户名，返回雷电数据
     */
    public static String getThunderRemindUrl(Context context) {
        String user = SharePreferenceUtil.getUserName(context);
        // The user name is sent as a path segment, not as a query parameter.
        return HOST_SERVER + "GetThunderRemind/" + user;
    }

    /**
     * 根据用户名，返回动点警示点信息
     */
    public static String getWeatherWarn1(String user) {
        // Like getThunderRemindUrl, this puts the user name in the path.
        return HOST_SERVER + "GetRiskAlarmByUsername/" + user;
    }

    public static String getWeatherWarn2() {
        return HOST_SERVER + "GetWeatherWarnning";
    }
}
