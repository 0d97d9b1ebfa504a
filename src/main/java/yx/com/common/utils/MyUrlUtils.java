/*
 * Builds an absolute URL from a path on the configured host and port, adding the port only when it
 * is not 80.
 */
package yx.com.common.utils;

public class MyUrlUtils {
    public static String mHost = "http://server.example";
    public static int mPort = 80;

    /**
     * 获取加载的Url路径
     */
    public static String getFullURL(String url) {
        //如果路径为空，则返回服务器的路径
        if (url == null) {
            if (mPort != 80) {
                return mHost + ":" + mPort;
            }
            return mHost;

        }
        String mUrl = url.toLowerCase();
        if (mUrl.startsWith("http")) {
            return url;
        }
        else if (url.startsWith("/")) {
            if (mPort != 80) {
                return mHost + ":" + mPort + url;
            }
            return mHost + url;
        }
        else {
            if (mPort != 80) {
                return mHost + ":" + mPort + "/" + url;
            }
            return mHost + "/" + url;
        }
    }
}
