/* Stand-in for the device cloud SDK (com.accloud), written from the app's calls: a callback with a result. */
package com.accloud.cloudservice;

public abstract class PayloadCallback<T> extends BaseCallback {
    public abstract void success(T payload);
}
