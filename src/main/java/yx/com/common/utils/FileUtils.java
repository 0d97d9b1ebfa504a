/*
 * Works out a base directory, creates a named work directory under it, and hands out fixed
 * subfolders of that directory. The base is external storage when it is mounted and otherwise the
 * app's internal files directory, worked out once and cached in static fields. setWorkPath must
 * run first: it stores the Context that the internal-storage fallback reads and sets mWorkPath,
 * which each getter extends. Each subfolder getter creates its folder with mkdirs when it is
 * missing and returns the path string, without checking that the folder was created.
 */
package yx.com.common.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 获取/创建文件路径
 */

public class FileUtils {

    private static Context mContext;
    private static String mSDpath;
    private static String mWorkPath;
    /**
     * Set to true on the first lookup; together with a non-null mSDpath it skips the storage-state
     * check on later calls.
     */
    private static Boolean mGetSDpath = false;
    private final static String DB_PATH_NAME = "database";
    private final static String PIC_PATH_NAME = "pic";
    private final static String TMP_PATH_NAME = "tmp";

    /**
     * 获取存储卡的根路径
     * @return
     */
    private static String getRootPath() {
        // Runs the lookup again if an earlier one left mSDpath null.
        if ((!mGetSDpath) || (null == mSDpath)) {
            mGetSDpath = true;
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 判断sd卡是否存在
                mSDpath = Environment.getExternalStorageDirectory().toString();// 获取跟目录
            }
            else {
                // This fallback reads mContext, so a Context must already be stored by
                // setWorkPath.
                mSDpath = mContext.getFilesDir().toString();
            }
        }

        return mSDpath;
    }

    public static void setWorkPath(Context context, String workName) {
        mContext = context;
        if (null != getRootPath()) {
            // A root of /storage/emulated/0 and workName "app" give /storage/emulated/0/app.
            mWorkPath = mSDpath + "/" + workName;
        }
        File destDir = new File(mWorkPath);
        if (!destDir.exists()) {
            // mkdirs also creates any missing parent folders; its boolean result is not checked.
            destDir.mkdirs();
        }
    }

    public static String getWorkPath() {
        return mWorkPath;
    }

    /**
     * 获取临时目录
     * @return
     */
    public static String getTmpPath() {
        // If setWorkPath has not run yet, mWorkPath is null and string concatenation yields the
        // relative path "null/tmp".
        File destDir = new File(mWorkPath + "/" + TMP_PATH_NAME);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }

        return mWorkPath + "/" + TMP_PATH_NAME;
    }

    /**
     * 获取数据库目录
     * @return
     */
    public static String getDBpath() {
        File destDir = new File(mWorkPath + "/" + DB_PATH_NAME);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }

        return mWorkPath + "/" + DB_PATH_NAME;
    }

    /**
     * 获取图片的存储路径
     * @return
     */
    public static String getPicPath() {
        File destDir = new File(mWorkPath + "/" + PIC_PATH_NAME);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }

        return mWorkPath + "/" + PIC_PATH_NAME;
    }
}
