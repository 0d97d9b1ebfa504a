/* Stand-in for the device cloud SDK (com.accloud), written from the app's calls: a callback, delivered later on the main looper. */
package com.accloud.cloudservice;

import com.accloud.service.ACException;

public abstract class BaseCallback {
    public abstract void error(ACException e);
}
