/* Stand-in for the device cloud SDK (com.accloud), written from the app's calls: a custom push topic (type and key). */
package com.accloud.service;

public class Topic {
    public final String type, key;

    private Topic(String type, String key) {
        this.type = type;
        this.key = key;
    }

    public static Topic customTopic(String subDomain, String type, String key) { return new Topic(type, key); }
}
