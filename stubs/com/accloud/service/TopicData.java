/* Stand-in for the device cloud SDK (com.accloud), written from the app's calls: a message pushed on a custom topic. */
package com.accloud.service;

public class TopicData {
    private final String type, key, value;

    public TopicData(String type, String key, String value) {
        this.type = type;
        this.key = key;
        this.value = value;
    }

    public String getType() { return type; }

    public String getKey() { return key; }

    public String getValue() { return value; }
}
