/*
 * Builds an outgoing command frame as bytes. getSendCmd asks makeSendHeader for the begin flag,
 * the little-endian command and the status byte, then appends the payload and the end flag. The
 * constructors only choose the command and payload, and cmd_status starts at CMD_OK. For example,
 * command 7 with payload {1} gives six bytes: beginFlag, 7, 0, 0, 1, endFlag.
 */
package yx.com.common.utils.baomi1;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CmdDataPackage {
    public static final short CMD_FAIL = 1;
    public static final int CMD_LENGTH = 2;
    public static final int CMD_RETURN_STATUS = 1;
    public static final short CMD_OK = 0;
    public static final byte beginFlag = -53;
    public static final byte endFlag = -68;
    public static final int BEGIN_FLAG_LENGTH = 1;
    public static final int END_FLAG_LENGTH = 1;
    /**
     * Four header bytes, matching what makeSendHeader writes: the begin flag, a two-byte command
     * and one status byte.
     */
    public static final int DATA_HEADER_BYTE_LENGTH = (1 + 2) + 1;
    public short cmd = 0;
    public byte cmd_status = 0;
    public byte[] data = new byte[0];

    public CmdDataPackage(short cmd) {
        this.cmd = (short) 0;
        this.cmd = cmd;
    }

    public CmdDataPackage(short cmd, byte btStatus) {
        this.cmd = (short) 0;
        this.data = new byte[1];
        this.data[0] = btStatus;
        this.cmd = cmd;
    }

    public CmdDataPackage(short cmd, boolean status) {
        this.cmd = (short) 0;
        if (status) {
            this.data = new byte[1];
            this.data[0] = 1;
        } else {
            this.data = new byte[1];
            this.data[0] = 0;
        }
        this.cmd = cmd;
    }

    /**
     * Keeps the caller's array itself, so later changes to it show up in getSendCmd. The array
     * must not be null, because getSendCmd reads its length.
     */
    public CmdDataPackage(short cmd, byte[] data) {
        this.cmd = (short) 0;
        this.cmd = cmd;
        this.data = data;
    }

    protected byte[] makeSendHeader() {
        ByteBuffer bb = ByteBuffer.allocate(DATA_HEADER_BYTE_LENGTH);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.put(beginFlag);
        bb.putShort(this.cmd);
        bb.put(this.cmd_status);
        return bb.array();
    }

    public boolean isSuccuss() {
        return this.cmd_status == CMD_OK;
    }

    /**
     * The frame length is data.length + 5, so an empty payload gives a five-byte frame.
     */
    public byte[] getSendCmd() {
        ByteBuffer bb = ByteBuffer.allocate(this.data.length + DATA_HEADER_BYTE_LENGTH + END_FLAG_LENGTH);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.put(makeSendHeader());
        bb.put(this.data);
        bb.put(endFlag);
        return bb.array();
    }
}
