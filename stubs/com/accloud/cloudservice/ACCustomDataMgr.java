/* Stand-in for the device cloud SDK (com.accloud), written from the app's calls: custom topics; the stand-in cloud pushes
 * share_device/unbind_device on device_mgr_<uid> when the service shares or unbinds. One receiver: a new registration
 * takes the place of the earlier one (the app registers one per device list and unregisters it when the list is destroyed). */
package com.accloud.cloudservice;

import com.accloud.service.Receiver;
import com.accloud.service.Topic;
import com.accloud.service.TopicData;

import java.util.HashSet;
import java.util.Set;

public class ACCustomDataMgr {
    private Receiver<TopicData> receiver;
    private final Set<String> topics = new HashSet<>();

    public void registerDataReceiver(Receiver<TopicData> receiver) { if (receiver != null) this.receiver = receiver; }

    public void unregisterDataReceiver(Receiver<TopicData> receiver) { if (this.receiver == receiver) this.receiver = null; }

    public void subscribe(Topic topic, VoidCallback cb) {
        topics.add(topic.type + "/" + topic.key);
        ACStandIn.call(cb, () -> null);
    }

    public void unSubscribe(Topic topic, VoidCallback cb) {
        topics.remove(topic.type + "/" + topic.key);
        ACStandIn.call(cb, () -> null);
    }

    void push(String type, String key, String value) {
        if (topics.contains(type + "/" + key))
            ACStandIn.later(() -> { if (receiver != null) receiver.onReceive(new TopicData(type, key, value)); });
    }
}
