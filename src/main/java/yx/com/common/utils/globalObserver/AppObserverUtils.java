package yx.com.common.utils.globalObserver;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * App-wide listeners by int key. Several listeners may share a key; unRegisterObserver drops them
 * all, and notifyDataChange calls each on the caller's thread.
 */
public final class AppObserverUtils {
    private static final Map<Integer, List<ObserverListener>> sListeners = new HashMap<>();

    private AppObserverUtils() {
    }

    public static void registerObserver(int key, ObserverListener listener) {
        List<ObserverListener> list = sListeners.get(key);
        if (list == null) {
            list = new ArrayList<>();
            sListeners.put(key, list);
        }
        list.add(listener);
    }

    public static void unRegisterObserver(int key) {
        sListeners.remove(key);
    }

    public static void notifyDataChange(int key, Bundle bundle, Object data) {
        List<ObserverListener> list = sListeners.get(key);
        if (list == null) {
            return;
        }
        for (ObserverListener listener : new ArrayList<>(list)) {
            listener.notifyChange(bundle, data);
        }
    }
}
