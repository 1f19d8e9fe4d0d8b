/*
 * Holds process-wide logging state: the player config, identifying strings, shared settings for
 * the upload appender and one InternalLogger per tag. init must run first, because getLogger reads
 * the config and init ends by creating the default logger that the static log methods forward to.
 * Loggers are created on first request and cached by tag, each receiving the external appenders
 * registered so far. In dev or test environments, or in debug mode, init first fetches a
 * replacement config over HTTP and waits for it.
 */
package belletor;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import com.google.gson.Gson;

public class Logger {
    /**
     * A tag is built once and reused until destroy clears the map.
     */
    private static Map<String, InternalLogger> loggers = new HashMap<String, InternalLogger>();

    private static volatile String mediaElementId = "";
    private static volatile String deviceInfo = "";
    private static volatile String customInfo = "";
    private static boolean isShowLogDetail = false;
    /**
     * Copied into each logger when it is created; adding one later does not reach loggers that
     * already exist.
     */
    private static List<Appender> externalAppenders = new ArrayList<Appender>();
    private static volatile VPlayerConfig playerConfig;
    /**
     * Target of the static log methods; null before init and after destroy, so those methods throw
     * then.
     */
    private static InternalLogger defaultLogger;
    private static StringSupplier authorizationSupplier;

    private static String clusterDomain;
    /**
     * Replaced only when init parses a non-null value.
     */
    private static AppNorvoViaConfig appNorvoViaConfig=new AppNorvoViaConfig();

    public static void addAppender(Appender appender) {
        externalAppenders.add(appender);
    }

    public static LogMerger createLogMerger(int delayMs, Appender appender) {
        return new LogMerger(delayMs, appender);
    }

    public static void destroy() {
        for (Map.Entry<String, InternalLogger> entry : loggers.entrySet()) {
            entry.getValue().destroy();
        }

        // With the map cleared, the next getLogger builds fresh loggers that get only the external
        // appenders still registered.
        loggers.clear();
        defaultLogger = null;

        NativeLog.d("default", "Logger destroy");
    }

    public static void flushLog() {
        NativeLog.d("default", "Logger.flushLog");
        for (Map.Entry<String, InternalLogger> entry : loggers.entrySet()) {
            entry.getValue().flushLog();
        }

    }

    public static AppNorvoViaConfig getAppNorvoViaConfig() {
        return appNorvoViaConfig;
    }

    public static StringSupplier getAuthorizationSupplier() {
        return authorizationSupplier;
    }

    public static String getClusterDomain() {
        return clusterDomain;
    }

    public static String getCustomInfo() {
        return customInfo;
    }

    public static String getDeviceInfo() {
        return deviceInfo;
    }

    public static InternalLogger getLogger(String tag) {
        // An existing tag is returned as built, so later config changes or init calls do not
        // affect it.
        if (loggers.containsKey(tag)) {
            return loggers.get(tag);
        }
        // The upload interval is converted from seconds to milliseconds; playerConfig must already
        // be set by init.
        InternalLogger logger = new InternalLogger(tag,"VPlayerLog", playerConfig.logConfig.uploadIntervalSeconds*1000);

        for (Appender appender : externalAppenders) {
            logger.addAppender(appender);
        }
        loggers.put(tag, logger);
        return logger;
    }

    public static String getMediaElementId() {
        return mediaElementId;
    }

    public static VPlayerConfig getPlayerConfig() {
        return playerConfig;
    }

    public static String getVersion() {
        return "26081114" + "-" + "ea5708b0";
    }

    public static void init(VPlayerConfig playerConfig, String mediaElementId, String deviceInfo, String customInfo, StringSupplier authorizationSupplier, String clusterDomain, boolean isDebugMode) {
        // Logs the arguments as passed, before any remote config replaces them.
        NativeLog.d("default", "Logger.init env:" + playerConfig.env + " level:" + playerConfig.logConfig.level + " logServer:" + playerConfig.logServerConfig.domain + " userIdUuid:" + playerConfig.userIdUuid + " version:" + getVersion()+" clusterDomain:"+ clusterDomain +" isDebugMode:"+isDebugMode);

        Logger.playerConfig = playerConfig;
        Logger.mediaElementId = mediaElementId;
        Logger.deviceInfo = deviceInfo;
        Logger.customInfo = customInfo;

        // env is compared with equals, so it must be non-null.
        if (playerConfig.env.equals("dev") || playerConfig.env.equals("test") || isDebugMode) {
            // The latch makes init wait for the request thread; countDown in finally releases it
            // whether the request succeeds, returns null or throws.
            CountDownLatch latch = new CountDownLatch(1);
            Thread thread = new Thread(() -> {
                try {
                    // The user id goes in the query and the config's string form in the body.
                    String response = requestAppServerConfig(String.valueOf(playerConfig.userId), playerConfig.toString());
                    if (response != null) {
                        // The fetched config replaces the one passed in, and the steps below,
                        // including the default logger's level and appenders, read the
                        // replacement.
                        Logger.playerConfig=VPlayerConfig.fromJson(response);
                        NativeLog.d("default", "update Logger.playerConfig");
                    }
                } catch (Exception e) {
                    NativeLog.d("default", "parse app server config fail:" + e.getMessage());
                } finally {
                    latch.countDown();
                }
            });
            thread.start();
            try {
                latch.await();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }



        // Reads the JSON string from Logger.playerConfig, which may be the fetched replacement
        // rather than the argument.
        Gson gsonHelper=new Gson();
        try {
            // If parsing fails or returns null, the previous AppNorvoViaConfig is kept. That
            // starts as a default instance.
            AppNorvoViaConfig tmpAppNorvoViaConfig= gsonHelper.fromJson(Logger.playerConfig.appNorvoViaConfigJsonString, AppNorvoViaConfig.class);
            if(tmpAppNorvoViaConfig!=null){
                appNorvoViaConfig=tmpAppNorvoViaConfig;
            }
        } catch (Exception e){
            NativeLog.d("default", "parse appNorvoViaConfigJsonString fail:" + e.getMessage());
        }

        // Supplier and domain are stored before the default logger is created because its
        // constructor reads them when it builds an ESAppender.
        Logger.authorizationSupplier = authorizationSupplier;
        Logger.clusterDomain = clusterDomain;
        // If a default logger remains from an earlier init without destroy, the cached one is kept
        // and the new config does not reach it.
        defaultLogger = getLogger("default");
    }

    public static Object[] insertLocation(String location, Object[] args) {
        // Returns a new array with "[location] " as its first element; args must be non-null.
        // Since the plain log path adds a space after each argument, ("A", {"x"}) logs "[A]  x ".
        Object[] argsTmp = new Object[args.length + 1];
        argsTmp[0] = "[" + location + "] ";
        System.arraycopy(args, 0, argsTmp, 1, args.length);
        return argsTmp;
    }

    public static String insertLocationForMerge(String location, String original) {
        // The prefix becomes part of the merge format, so calls from different locations never
        // merge with each other.
        return "[" + location + "] " + original;
    }

    /**
     * Each static log method from here forwards unchanged to the default logger.
     */
    public static void logAD(Object... args) {
        defaultLogger.logAD(args);
    }

    public static void logAE(Object... args) {
        defaultLogger.logAE(args);
    }

    public static void logAF(Object... args) {
        defaultLogger.logAF(args);
    }

    public static void logAI(Object... args) {
        defaultLogger.logAI(args);
    }

    public static void logAW(Object... args) {
        defaultLogger.logAW(args);
    }

    public static void logD(Object... args) {
        defaultLogger.logD(args);
    }

    public static void logE(Object... args) {
        defaultLogger.logE(args);
    }

    public static void logF(Object... args) {
        defaultLogger.logF(args);
    }

    public static void logI(Object... args) {
        defaultLogger.logI(args);
    }

    public static void logMAD(int similarity, String format, Object... args) {
        defaultLogger.logMAD(similarity, format, args);
    }

    public static void logMAE(int similarity, String format, Object... args) {
        defaultLogger.logMAE(similarity, format, args);
    }

    public static void logMAF(int similarity, String format, Object... args) {
        defaultLogger.logMAF(similarity, format, args);
    }

    public static void logMAI(int similarity, String format, Object... args) {
        defaultLogger.logMAI(similarity, format, args);
    }

    public static void logMAW(int similarity, String format, Object... args) {
        defaultLogger.logMAW(similarity, format, args);
    }

    public static void logMD(int similarity, String format, Object... args) {
        defaultLogger.logMD(similarity, format, args);
    }

    public static void logME(int similarity, String format, Object... args) {
        defaultLogger.logME(similarity, format, args);
    }

    public static void logMF(int similarity, String format, Object... args) {
        defaultLogger.logMF(similarity, format, args);
    }

    public static void logMI(int similarity, String format, Object... args) {
        defaultLogger.logMI(similarity, format, args);
    }

    public static void logMW(int similarity, String format, Object... args) {
        defaultLogger.logMW(similarity, format, args);
    }

    public static void logSD(String key, Number value) {
        defaultLogger.logSD(key, value);
    }

    public static void logSE(String key, Number value) {
        defaultLogger.logSE(key, value);
    }

    public static void logSF(String key, Number value) {
        defaultLogger.logSF(key, value);
    }

    public static void logSI(String key, Number value) {
        defaultLogger.logSI(key, value);
    }

    public static void logSW(String key, Number value) {
        defaultLogger.logSW(key, value);
    }

    public static void logW(Object... args) {
        defaultLogger.logW(args);
    }

    public static void onSourceChanged(String source, String currentSource) {
        defaultLogger.onSourceChanged(source, currentSource);
    }

    public static void removeAppender(Appender appender) {
        // Removed both from the registration list and from each cached logger, so neither existing
        // nor future loggers use it.
        externalAppenders.remove(appender);
        for (InternalLogger logger : loggers.values()) {
            logger.removeAppender(appender);
        }
    }

    /**
     * Sends body as a UTF-8 text POST with one-second connect and read timeouts and returns the
     * response lines, each followed by a newline. Any exception yields null, including an error
     * status, because HttpURLConnection.getInputStream throws for those; the connection is
     * disconnected in every case.
     */
    private static String requestAppServerConfig(String userId, String body) {
        HttpURLConnection connection = null;
        StringBuilder result = new StringBuilder();
        try {
            // 设置请求URL
            String url = "https://config.example/appserver/config?userId=" + userId;

            // 打开连接
            connection = (HttpURLConnection) new URL(url).openConnection();

            // 设置请求方法为POST
            connection.setRequestMethod("POST");

            // 设置请求头
            connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");

            // 设置超时时间
            connection.setConnectTimeout(1000);
            connection.setReadTimeout(1000);

            // 设置是否允许输入输出
            connection.setDoOutput(true);

            // 写入请求体数据
            try (OutputStream os = connection.getOutputStream()) {
                byte[] input = body.getBytes(StandardCharsets.UTF_8);
                os.write(input, 0, input.length);
            }

            NativeLog.d("default", " url:" + url + "响应码：" + connection.getResponseCode());

            // 读取响应
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    connection.getInputStream(), StandardCharsets.UTF_8));

            String line;
            while ((line = br.readLine()) != null) {
                result.append(line).append("\n");
            }
            NativeLog.d("default", "返回结果：" + result);

            return result.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static void setShowLogDetail(boolean showLogDetail) {
        isShowLogDetail = showLogDetail;
    }
}
