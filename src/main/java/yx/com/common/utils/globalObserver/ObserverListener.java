/*
 * Callback that receives a Bundle and an arbitrary object when a change is reported to it.
 */
package yx.com.common.utils.globalObserver;

import android.os.Bundle;

public interface ObserverListener {
    void notifyChange(Bundle bundle, Object obj);
}
