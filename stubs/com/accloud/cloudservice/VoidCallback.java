/* Stand-in for the device cloud SDK (com.accloud), written from the app's calls: a callback without a result. */
package com.accloud.cloudservice;

public abstract class VoidCallback extends BaseCallback {
    public abstract void success();
}
