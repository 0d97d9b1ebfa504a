/*
 * Immutable event object that carries a single ACUserDevice to whoever handles the event.
 */
package com.galbemex.client.activity.fragment.event;

import com.accloud.service.ACUserDevice;

public class MessageEvent {

    public final ACUserDevice acUserDevice;

    public MessageEvent(ACUserDevice acUserDevice) {
        this.acUserDevice = acUserDevice;
    }
}
