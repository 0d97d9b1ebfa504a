/* Stand-in for the device cloud SDK (com.accloud), written from the app's calls: client settings. */
package com.accloud.common;

public class ACConfiguration {
    public static int READ_TIMEOUT;
}
