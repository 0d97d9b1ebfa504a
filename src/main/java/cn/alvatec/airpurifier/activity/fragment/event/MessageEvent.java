/*
 * Event object that carries one ACUserDevice, fixed by its constructor in a final field.
 */
package cn.alvatec.airpurifier.activity.fragment.event;

import com.accloud.service.ACUserDevice;

public class MessageEvent {
    public final ACUserDevice acUserDevice;

    public MessageEvent(ACUserDevice acUserDevice) {
        this.acUserDevice = acUserDevice;
    }
}
