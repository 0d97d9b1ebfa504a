/* Stand-in for the device cloud SDK (com.accloud), written from the app's calls: a feedback entry (texts and pictures by key). */
package com.accloud.service;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ACFeedback {
    public final Map<String, List<Object>> items = new LinkedHashMap<>();

    public void addFeedback(String key, String value) { items.computeIfAbsent(key, k -> new ArrayList<>()).add(value); }

    public void addFeedbackPicture(String key, byte[] picture) { items.computeIfAbsent(key, k -> new ArrayList<>()).add(picture); }
}
