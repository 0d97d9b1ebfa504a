/* Stand-in for the device cloud SDK (com.accloud), written from the app's calls: custom topics; the stand-in cloud pushes
 * share_device/unbind_device on device_mgr_<uid> when the service shares or unbinds. */
package com.accloud.cloudservice;

import com.accloud.service.Receiver;
import com.accloud.service.Topic;
import com.accloud.service.TopicData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class ACCustomDataMgr {
    private final Set<Receiver<TopicData>> receivers = new LinkedHashSet<>();
    private final Set<String> topics = new HashSet<>();

    public void registerDataReceiver(Receiver<TopicData> receiver) { if (receiver != null) receivers.add(receiver); }

    public void subscribe(Topic topic, VoidCallback cb) {
        topics.add(topic.type + "/" + topic.key);
        ACStandIn.call(cb, () -> null);
    }

    void push(String type, String key, String value) {
        if (topics.contains(type + "/" + key))
            ACStandIn.later(() -> { for (Receiver<TopicData> r : new ArrayList<>(receivers)) r.onReceive(new TopicData(type, key, value)); });
    }
}
