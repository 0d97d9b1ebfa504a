/*
 * Builds a command frame wrapped for a PLC link and closed by a checksum. makeSendHeader writes a
 * six-byte prefix and a little-endian length, then the same begin flag, command and status layout
 * as CmdDataPackage. getSendCmd appends the payload and end flag, runs calcSum over everything
 * written so far and appends the result. The total size is data.length + 15, so an empty payload
 * yields 15 bytes.
 */
package yx.com.common.utils.baomi1;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PLCCmdDataPackage {
    public static final short BCMD_COMMON_STATUS = 4;
    public static final short BCMD_REPORT_CHANGE = 2;
    public static final short BCMD_REPORT_COMMON = 1;
    public static final short BCMD_REPORT_FAULT = 3;
    public static final short BCMD_RESET_FILTER_TIME = 9;
    public static final short BCMD_SET_CH2O_SWITCH = 25;
    public static final short BCMD_SET_CHILD_GUARD = 12;
    public static final short BCMD_SET_CONFIG = 7;
    public static final short BCMD_SET_DETECTION_SWITCH = 24;
    public static final short BCMD_SET_ENJOY_MODEL = 11;
    public static final short BCMD_SET_LED_DISPLAY_SWITCH = 21;
    public static final short BCMD_SET_LED_LIGHT_SWITCH = 20;
    public static final short BCMD_SET_MANUAL_MODE = 23;
    public static final short BCMD_SET_PANEL_DATA = 14;
    public static final short BCMD_SET_POWER = 8;
    public static final short BCMD_SET_SILENT_MODE = 5;
    public static final short BCMD_SET_SOUND_SWITCH = 22;
    public static final short BCMD_SET_SPEED = 19;
    public static final short BCMD_SET_STRONG_MODE = 6;
    public static final short BCMD_SET_TURN_OFF_SLEEP_MODE = 18;
    public static final short BCMD_SET_WEATHER = 13;
    public static final short INVALID = 0;
    public static final short CMD_FAIL = 1;
    public static final short BCMD_SET_AUTO_MODE = 10;
    public static final short BCMD_SET_ANION = 11;
    public static final short CMD_OK = 0;
    public static final byte beginFlag = -53;
    public static final byte endFlag = -68;
    public static final int BEGIN_FLAG_LENGTH = 1;
    public static final int END_FLAG_LENGTH = 1;
    public static final int CMD_TYPE_LENGTH = 2;
    public static final int RETURN_STATUS_LENGTH = 2;
    public static final int PACKAGE_LENGTH = 2;
    public static final int CMD_SUM_LENGTH = 2;
    public static final int PREFIX_LENGTH = 2;
    public static final int DATA_HEADER_BYTE_LENGTH = (1 + 2) + 1;
    public static final int CMD_HEADER_BYTE_LENGTH = 8;
    /**
     * Six bytes copied unchanged to the start of every frame by makeSendHeader.
     */
    public static final byte[] package_begin_flag = {-69, 0, 2, 0, 0, 0};
    public static final int CMD_RETURN_STATUS = 1;
    public static final int CMD_LENGTH = 2;
    /**
     * Starts at CMD_OK, so isSuccuss returns true until a caller sets another status.
     */
    public byte cmd_status = 0;
    public short cmd = 0;
    public byte[] data = new byte[0];

    public PLCCmdDataPackage(short cmd) {
        this.cmd = (short) 0;
        this.cmd = cmd;
    }

    public PLCCmdDataPackage(short cmd, byte btStatus) {
        this.cmd = (short) 0;
        this.data = new byte[1];
        this.data[0] = btStatus;
        this.cmd = cmd;
    }

    public PLCCmdDataPackage(short cmd, boolean status) {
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
     * Stores the array reference without copying it. A null array makes getSendCmd fail on
     * data.length.
     */
    public PLCCmdDataPackage(short cmd, byte[] data) {
        this.cmd = (short) 0;
        this.cmd = cmd;
        this.data = data;
    }

    /**
     * The 12 bytes are the 6-byte prefix, the 2-byte length, the begin flag, the 2-byte command
     * and the status byte.
     */
    protected byte[] makeSendHeader() {
        ByteBuffer bb = ByteBuffer.allocate(12);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.put(package_begin_flag);
        // The length counts only the inner frame, from begin flag through end flag. It leaves out
        // the prefix, the length field and the checksum, so three payload bytes give 3 + 4 + 1 =
        // 8.
        int len = this.data.length + DATA_HEADER_BYTE_LENGTH + END_FLAG_LENGTH;
        // The cast keeps only the low 16 bits of the length.
        bb.putShort((short) len);
        bb.put(beginFlag);
        bb.putShort(this.cmd);
        bb.put(this.cmd_status);
        return bb.array();
    }

    public boolean isSuccuss() {
        return this.cmd_status == CMD_OK;
    }

    /**
     * Sums the first length bytes as little-endian 16-bit words, folds the carries back into the low 16
     * bits and returns the one's complement. For example, bytes {0x01, 0x02} form the word 0x0201,
     * and the result is 0xFDFE.
     */
    public short calcSum(byte[] bytes, int length) {
        long sum = 0;
        int index = 0;
        // Stepping by two stops before a lone final byte, which the odd-length branch below adds
        // on its own.
        while (index < length - 1) {
            // Adding 256 to a negative byte gives its unsigned value in 0..255.
            sum += bytes[index] < 0 ? bytes[index] + 256 : bytes[index];
            sum += (bytes[index + 1] < 0 ? bytes[index + 1] + 256 : bytes[index + 1]) * 256;
            index += 2;
        }
        // A trailing odd byte counts as the low byte of a word whose high byte is zero, so {a, b,
        // c} sums to a + b*256 + c.
        if (length % 2 == 1) {
            int lastIndex = length - 1;
            sum += bytes[lastIndex] < 0 ? bytes[lastIndex] + 256 : bytes[lastIndex];
        }
        // Two folds are needed because the first can carry again. A sum of 0x1FFFF folds to
        // 0x10000, the second fold gives 0x10001, the short cast keeps 0x0001 and the complement
        // is 0xFFFE.
        long sum2 = (sum >> 16) + (sum & 0xffffL);
        return (short) (~((short) (sum2 + (sum2 >> 16))));
    }

    public byte[] getSendCmd() {
        // Room for the payload plus 12 header bytes, 1 end flag and a 2-byte checksum.
        ByteBuffer bb = ByteBuffer.allocate(this.data.length + 12 + 1 + 2);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.put(makeSendHeader());
        bb.put(this.data);
        bb.put(endFlag);
        // The checksum covers every byte before its own slot, data.length + 13 of them, and is
        // written little-endian as the last two bytes.
        bb.putShort(calcSum(bb.array(), this.data.length + 12 + 1));
        return bb.array();
    }
}
