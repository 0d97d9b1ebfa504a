/*
 * Sends raw passthrough commands to a bound device through the cloud SDK's bind manager, either
 * with a caller-supplied payload or with a one-byte on/off switch value. Every entry point
 * resolves the device's subdomain and physical id, then builds an ACDeviceMsg from the code and
 * content. The boolean result says only whether the request was handed to the SDK; the device's
 * reply or failure arrives through the callback.
 */
package yx.com.common.utils;

import android.text.TextUtils;
import android.util.Log;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACDeviceMsg;
import com.accloud.service.ACUserDevice;

public class ACCmdUtils {

    /**
     * 发送透传指令
     */
    public static boolean sendCmd(ACUserDevice userDevice,int code, byte[] content, PayloadCallback<ACDeviceMsg> payloadCallback) {
        // A null device returns false without sending anything.
        if (userDevice == null) {
            return false;
        }
        return sendCmd(userDevice.subDomain,userDevice.getPhysicalDeviceId(),
                code,content,payloadCallback);
    }

    public static boolean sendCmd(String subDomain,String phyDeviceId,
                                  int code, byte[] content, PayloadCallback<ACDeviceMsg> payloadCallback) {
        Log.i("BaomiCmdUtils", "change mode subDomain " + subDomain + ",step three");
        // Returns false without sending when either id is null or empty.
        if (TextUtils.isEmpty(subDomain) || TextUtils.isEmpty(phyDeviceId)) {
            return false;
        }
        ACDeviceMsg deviceMsg = new ACDeviceMsg();
        deviceMsg.setCode(code);
        deviceMsg.setContent(content);
        AC.bindMgr().sendToDeviceWithOption(subDomain, phyDeviceId, deviceMsg,
                2, payloadCallback);
        return true;
    }

    public static boolean sendSwichCmd(ACUserDevice userDevice,
                      int code, boolean on, PayloadCallback<ACDeviceMsg> payloadCallback){
        if (userDevice == null) {
            return false;
        }
        byte[] value;
        // The switch state is encoded as a single byte, 0x01 for on and 0x00 for off.
        if (on){
            value = new byte[]{0x01};
        }else{
            value = new byte[]{0x00};
        }
        return sendCmd(userDevice.subDomain,userDevice.getPhysicalDeviceId(),
                code,value,payloadCallback);

    }
}
