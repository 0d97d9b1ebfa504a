/* Stand-in for the device cloud SDK (com.accloud), written from the app's calls: a push receiver. */
package com.accloud.service;

public interface Receiver<T> {
    void onReceive(T data);
}
