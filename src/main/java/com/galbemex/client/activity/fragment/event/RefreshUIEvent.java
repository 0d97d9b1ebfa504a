/*
 * Immutable event pairing an ACUserDevice with an isOpen flag; both are fixed at construction.
 */
package com.galbemex.client.activity.fragment.event;

import com.accloud.service.ACUserDevice;

public class RefreshUIEvent {
    public final ACUserDevice acUserDevice;
    public final boolean isOpen;

    public RefreshUIEvent(ACUserDevice acUserDevice,boolean isOpen) {
        this.acUserDevice = acUserDevice;
        this.isOpen=isOpen;
    }
}
