/* Stand-in for the device cloud SDK (com.accloud), written from the app's calls: a binary message to a device. */
package com.accloud.service;

public class ACDeviceMsg {
    private int code;
    private byte[] content;

    public int getCode() { return code; }

    public void setCode(int code) { this.code = code; }

    public byte[] getContent() { return content; }

    public void setContent(byte[] content) { this.content = content; }
}
