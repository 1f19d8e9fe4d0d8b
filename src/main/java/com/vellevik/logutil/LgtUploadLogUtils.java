/*
 * Wraps a native logging library. A static block loads three native libraries through
 * AppInitializer, and every public method returns without doing anything unless all three loaded.
 * The constructor starts the native side with the app name, the package's label, the version code,
 * a user id and a token, keeps the returned handle in mInstance and turns native debug logging
 * off. create, uploadLocalFile and uploadMsg then pass that handle to their native calls.
 */
package com.vellevik.logutil;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.tinker.AppInitializer;

/**
 * 日志上传 JNI 封装
 */

public class LgtUploadLogUtils {

    /**
     * Handle returned by _lgt_init; it stays 0 if the libraries did not load, but in that case
     * every public method returns before using it.
     */
    private long mInstance;
    private Context mContext;
    /**
     * Set once by the static block; isSoLoaded and the early returns in each public method all
     * read it.
     */
    private static boolean SO_LOADED = false;

    /**
     * 加载 vpoly、vzan_log、lgt 三个 so 库，全部加载成功后才调用 native 方法。
     */
    static {
        // Because of &&, loading stops at the first library that reports false and later ones are
        // not tried; any Throwable also leaves SO_LOADED false.
        try {
            if (AppInitializer.INSTANCE.loadLibrary("vpoly")
                    && AppInitializer.INSTANCE.loadLibrary("vzan_log")
                    && AppInitializer.INSTANCE.loadLibrary("lgt")) {
                SO_LOADED = true;
            } else {
                SO_LOADED = false;
            }
        } catch (Throwable ignored) {
            SO_LOADED = false;
        }
    }

    /**
     * 创建日志记录。
     */
    private native long _lgt_create(long self, String logDir, int nCacheNums, int nCacheSize, boolean bDebugMode,
                                    boolean bConsoleMode);

    /**
     * 初始化，返回实例句柄。
     */
    private native long _lgt_init(String appName, String appLabel, String versionCode, String userId,
                                  String token);

    /**
     * 设置调试日志开关。
     */
    private native void _lgt_set_log_debug(long nHandle, boolean bDebug);

    /**
     * native上传文件。
     */
    private native void _lgt_uplaod_local_file(long self, String serchDir, String srcFile,
                                               IUploadLocalFileListener callback);

    /**
     * native上传msg信息。
     */
    private native void _lgt_uplaod_msg(long self, String Msg);

    public LgtUploadLogUtils(Context context, String appName, String userId, String token) {
        if (!SO_LOADED) {
            // mContext is still stored when the libraries are missing, but no native setup is
            // done.
            mContext = context;
            return;
        }

        mContext = context;
        // The second argument is the package's label read from resources, not appName; the version
        // code is turned into a decimal string, e.g. 42 becomes "42".
        mInstance = this._lgt_init(appName, getAppName(mContext), getVersionCode(mContext) + "", userId, token);

        // 关闭调试日志
        this._lgt_set_log_debug(mInstance, false);
    }

    /**
     * Falls back to "unknow" when the package lookup or label read fails, e.g. when labelRes is 0
     * and getString throws.
     */
    private String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "unknow";
    }

    /**
     * Reads the int versionCode field and returns 0 if the package lookup fails.
     */
    private int getVersionCode(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo;
            int versionCode = 0;
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
            return versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 指定文件目录存放日志，目录不以"/"结尾时自动补上。
     *
     * @param dir 日志存放路径
     */
    public void create(String dir) {
        if (!SO_LOADED) {
            return;
        }

        String newDir = dir;
        // Example: "logs" becomes "logs/", while "logs/" is passed unchanged; a null dir throws
        // NullPointerException here.
        if (!dir.endsWith("/")) {
            newDir += "/";
        }
        // 10, 180, false and true fill nCacheNums, nCacheSize, bDebugMode and bConsoleMode; the
        // returned value is discarded.
        this._lgt_create(mInstance,
                newDir,
                10,
                180,
                false,
                true);
    }

    public void uploadLocalFile(String searchDir, String logName, final IUploadLocalFileListener listener) {
        if (!SO_LOADED) {
            return;
        }

        // When the libraries failed to load, nothing is uploaded and this Java code never calls
        // the listener.
        _lgt_uplaod_local_file(mInstance, searchDir, logName, listener);
    }

    public void uploadMsg(String msg) {
        if (!SO_LOADED) {
            return;
        }
        _lgt_uplaod_msg(mInstance, msg);
    }

    /**
     * Lets callers check whether logging does anything at all, since the public methods return
     * silently otherwise.
     */
    public static boolean isSoLoaded() {
        return SO_LOADED;
    }
}
