/*
 * Sends feature commands (power, modes, fan speed, lights, sound, display content, filter reset)
 * to devices through the AC cloud SDK, choosing one of three wire formats by the device's
 * subdomain id. Ids in m2SubDomains get a PLCCmdDataPackage frame and ids in m1SubDomains get a
 * CmdDataPackage frame, both sent under message code 64. Any other id gets a bare one-byte payload
 * under a per-feature message code. Most features come as an open/close pair plus a boolean
 * wrapper that picks one of them. The two subdomain lists are static state shared by every router
 * and are filled once in the static initializer, before any method can run.
 */
package yx.com.common.utils;

import android.util.Log;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACDeviceMsg;
import com.accloud.service.ACMsg;
import com.accloud.service.ACUserDevice;

import java.util.ArrayList;
import java.util.List;

import yx.com.common.utils.baomi1.CmdDataPackage;
import yx.com.common.utils.baomi1.PLCCmdDataPackage;

/**
 * All methods are static and hand their bytes to the inherited sendCmd. The class keeps no
 * per-device state, so the routing methods decide the format from device.getSubDomainId() alone,
 * checked afresh on each call.
 */
public class BaomiCmdUtils extends ACCmdUtils {
	/**
	 * Shared message code for every packaged frame. For these devices the feature is chosen by the
	 * command id or constant inside the frame, so this code stays the same across features and
	 * only the fallback branches vary their codes.
	 */
	private static final int BAOMI_1_MSG_CODE = 64;
	// 使用PLCCmdDataPackage封包的子域
	private static List<Long> m2SubDomains = new ArrayList<>();
	// 使用CmdDataPackage封包的子域
	private static List<Long> m1SubDomains = new ArrayList<>();

	static {
		// The routers test m2SubDomains before m1SubDomains, so an id placed in both lists would
		// always get a PLCCmdDataPackage frame. An id in neither list falls through to the
		// single-byte fallback. Supporting a new subdomain in a packaged format means adding its
		// id here, because the routers check nothing else.
		m2SubDomains.add(Long.valueOf(5949L));
		m2SubDomains.add(Long.valueOf(5948L));
		m2SubDomains.add(Long.valueOf(5946L));
		m2SubDomains.add(Long.valueOf(5947L));
		m1SubDomains.add(Long.valueOf(5945L));
		m1SubDomains.add(Long.valueOf(5944L));
		m1SubDomains.add(Long.valueOf(5881L));
	}

	/**
	 * Only the packaged branches also record the filter type with the cloud service, and their
	 * device frames carry no type value. The cloud message is the only place the packaged paths
	 * send type. On the fallback branch cloudCallback is never passed on, so a caller on that path
	 * must not wait for it.
	 */
	public static void sendResetFilter(ACUserDevice device, int type, PayloadCallback<ACDeviceMsg> callback,
			PayloadCallback<ACMsg> cloudCallback) {
		byte[] senCmd;
		if (m2SubDomains.contains(device.getSubDomainId()))
		{
			senCmd = new PLCCmdDataPackage(PLCCmdDataPackage.BCMD_RESET_FILTER_TIME).getSendCmd();

			sendCmd(device, BAOMI_1_MSG_CODE,senCmd, callback);
			// The call comes right after sendCmd rather than from inside callback. Its outcome
			// therefore does not depend on callback ever being invoked, and the two callbacks
			// report independently.
			sendCmdResetFilter(device, type, cloudCallback);

		}  else if (m1SubDomains.contains(device.getSubDomainId())) {

			senCmd = new CmdDataPackage((short) 9).getSendCmd();
			sendCmd(device, BAOMI_1_MSG_CODE,senCmd, callback);
			sendCmdResetFilter(device, type, cloudCallback);

		}  else {
			// type is narrowed to one byte. For example, type 3 sends payload {3}, while type 300
			// sends (byte)300 = 44, since only the low eight bits are kept.
			sendCmd(device, 86, new byte[] { (byte) type },
					callback);
		}

	}

	/**
	 * Builds a named ACMsg holding the device id, the subdomain name and the filter type, then
	 * posts it to baomiservice at version 1. It does not contact the device. The key strings are
	 * read on the service side, so they must stay exactly as spelled, filteType included.
	 */
	public static void sendCmdResetFilter(ACUserDevice device, int type,
			PayloadCallback<ACMsg> callback) {
		ACMsg msg = new ACMsg();
		msg.setName("setFilterType");
		msg.put("deviceId", device.deviceId);
		msg.put("subDomain", device.getSubDomain());
		msg.put("filteType", type);
		AC.sendToService("", "baomiservice", 1, msg, callback);

	}

	/**
	 * The packaged formats carry a true flag, and the fallback sends code 66 with byte 1. The
	 * open/close pairs below follow this same three-way shape, differing only in the package
	 * constant, the CmdDataPackage command id and the fallback code.
	 */
	public static void sendOpenDevice(ACUserDevice device,
			PayloadCallback<ACDeviceMsg> callback) {

		byte[] senCmd;
		if (m2SubDomains.contains(device.getSubDomainId()))
		{
			senCmd = new PLCCmdDataPackage(PLCCmdDataPackage.BCMD_SET_POWER,true).getSendCmd();
			sendCmd(device, BAOMI_1_MSG_CODE,senCmd, callback);


		}  else if (m1SubDomains.contains(device.getSubDomainId())) {

			senCmd = new CmdDataPackage((short) 8,true).getSendCmd();
			sendCmd(device, BAOMI_1_MSG_CODE,senCmd, callback);


		}  else {
			sendCmd(device, 66, new byte[] { (byte) 1 }, callback);
		}

	}

	/**
	 * Mirrors sendOpenDevice with false and byte 0. A close variant uses the same command id and
	 * fallback code as its open partner, so the flag or byte is the only difference between them.
	 */
	public static void sendCloseDevice(ACUserDevice device,
			PayloadCallback<ACDeviceMsg> callback) {
		byte[] senCmd;
		if (m2SubDomains.contains(device.getSubDomainId()))
		{
			senCmd = new PLCCmdDataPackage(PLCCmdDataPackage.BCMD_SET_POWER,false).getSendCmd();
			sendCmd(device, BAOMI_1_MSG_CODE,senCmd, callback);


		}  else if (m1SubDomains.contains(device.getSubDomainId())) {

			senCmd = new CmdDataPackage((short) 8,false).getSendCmd();
			sendCmd(device, BAOMI_1_MSG_CODE,senCmd, callback);


		}  else {
			sendCmd(device, 66, new byte[] { (byte) 0 }, callback);
		}

	}

	/**
	 * The boolean wrappers here and below only dispatch and add no checks. Routing and payload
	 * come entirely from the open/close methods they call.
	 */
	public static void sendPowerCmd(ACUserDevice device,boolean powerOn,
										  PayloadCallback<ACDeviceMsg> callback) {
		if (powerOn)
		{
			sendOpenDevice(device,callback);
		}
		else {
			sendCloseDevice(device,callback);
		}

	}


	/**
	 * Builds the power message and returns it without sending it. Unlike the senders, the caller
	 * supplies the raw payload. The packaged formats wrap bytes in a frame under code 64, while
	 * the fallback uses bytes unchanged as the content under code 66. For example, bytes {1} on an
	 * unlisted subdomain yields code 66 with content {1}.
	 */
	public static ACDeviceMsg BuildProwerCmd( ACUserDevice device, byte[] bytes) {
		CmdDataPackage cdp;
		ACDeviceMsg msg = new ACDeviceMsg();
		if (m2SubDomains.contains(device.getSubDomainId()))
		{

			PLCCmdDataPackage plccdp = new PLCCmdDataPackage(PLCCmdDataPackage.BCMD_SET_POWER,bytes);
			msg.setCode(BAOMI_1_MSG_CODE);
			msg.setContent(plccdp.getSendCmd());


		}  else if (m1SubDomains.contains(device.getSubDomainId())) {

			cdp = new CmdDataPackage((short) 8,bytes);
			msg.setCode(BAOMI_1_MSG_CODE);
			msg.setContent(cdp.getSendCmd());


		}  else {
			msg.setCode(66);
			msg.setContent(bytes);
		}
		return msg;
	}

	/**
	 * The fallback code is 67, and the CmdDataPackage command id is 5. sendMode reaches this
	 * method for mode 1.
	 */
	public static void sendOpenClientMode(ACUserDevice device,
			PayloadCallback<ACDeviceMsg> callback) {
		byte[] senCmd;

		if (m2SubDomains.contains(device.getSubDomainId()))
		{

			senCmd = new PLCCmdDataPackage(PLCCmdDataPackage.BCMD_SET_SILENT_MODE,true).getSendCmd();
			sendCmd(device, BAOMI_1_MSG_CODE,senCmd, callback);



		}  else if (m1SubDomains.contains(device.getSubDomainId())) {

			senCmd = new CmdDataPackage((short) 5,true).getSendCmd();
			sendCmd(device, BAOMI_1_MSG_CODE,senCmd, callback);




		}  else {
			sendCmd(device, 67, new byte[] { (byte) 1 }, callback);
		}

	}

	public static void sendCloseClientMode(ACUserDevice device,
			PayloadCallback<ACDeviceMsg> callback) {
		byte[] senCmd;

		if (m2SubDomains.contains(device.getSubDomainId()))
		{

			senCmd = new PLCCmdDataPackage(PLCCmdDataPackage.BCMD_SET_SILENT_MODE,false).getSendCmd();
			sendCmd(device, BAOMI_1_MSG_CODE,senCmd, callback);



		}  else if (m1SubDomains.contains(device.getSubDomainId())) {

			senCmd = new CmdDataPackage((short) 5,false).getSendCmd();
			sendCmd(device, BAOMI_1_MSG_CODE,senCmd, callback);




		}  else {
			sendCmd(device, 67, new byte[] { (byte) 0 }, callback);
		}



	}

	public static void sendClientCmd(ACUserDevice device,boolean mode,PayloadCallback<ACDeviceMsg> callback) {
		if (mode)
		{
			sendOpenClientMode(device, callback);
		}
		else
		{
			sendCloseClientMode(device, callback);
		}

	}


	/**
	 * The fallback code 68 is also what sendOpenTempMode sends, so on unlisted subdomains a
	 * strong-mode request and a temp-mode request reach the device as the same message.
	 */
	public static void sendOpenStrongMode(ACUserDevice device,
			PayloadCallback<ACDeviceMsg> callback) {
		byte[] senCmd;

		if (m2SubDomains.contains(device.getSubDomainId()))
		{
			senCmd = new PLCCmdDataPackage(PLCCmdDataPackage.BCMD_SET_STRONG_MODE,true).getSendCmd();
			sendCmd(device, BAOMI_1_MSG_CODE,senCmd, callback);


		}  else if (m1SubDomains.contains(device.getSubDomainId())) {

			senCmd = new CmdDataPackage((short) 6,true).getSendCmd();
			sendCmd(device, BAOMI_1_MSG_CODE,senCmd, callback);


		}  else {
			sendCmd(device, 68, new byte[] { (byte) 1 }, callback);
		}



	}

	public static void sendCloseStrongMode(ACUserDevice device,
			PayloadCallback<ACDeviceMsg> callback) {

		byte[] senCmd;
		if (m2SubDomains.contains(device.getSubDomainId()))
		{
			senCmd = new PLCCmdDataPackage(PLCCmdDataPackage.BCMD_SET_STRONG_MODE,false).getSendCmd();
			sendCmd(device, BAOMI_1_MSG_CODE,senCmd, callback);


		}  else if (m1SubDomains.contains(device.getSubDomainId())) {

			senCmd = new CmdDataPackage((short) 6,false).getSendCmd();
			sendCmd(device, BAOMI_1_MSG_CODE,senCmd, callback);


		}  else {
			sendCmd(device, 68, new byte[] { (byte) 0 }, callback);
		}

	}

	public static void sendStrongCmd(ACUserDevice device,boolean mode,PayloadCallback<ACDeviceMsg> callback) {
		if (mode)
		{
			sendOpenStrongMode(device, callback);
		}
		else
		{
			sendCloseStrongMode(device, callback);
		}

	}

	/**
	 * sendMode reaches this method for mode 0. The fallback code is 70, and the CmdDataPackage
	 * command id is 10.
	 */
	public static void sendOpenAutoMode(ACUserDevice device,
			PayloadCallback<ACDeviceMsg> callback) {
		byte[] senCmd;

		if (m2SubDomains.contains(device.getSubDomainId()))
		{
			senCmd = new PLCCmdDataPackage(PLCCmdDataPackage.BCMD_SET_AUTO_MODE,true).getSendCmd();
			sendCmd(device, BAOMI_1_MSG_CODE,senCmd, callback);


		}  else if (m1SubDomains.contains(device.getSubDomainId())) {

			senCmd = new CmdDataPackage((short) 10,true).getSendCmd();
			sendCmd(device, BAOMI_1_MSG_CODE,senCmd, callback);


		}  else {
			sendCmd(device, 70, new byte[] { (byte) 1 }, callback);
		}


	}

	public static void sendCloseAutoMode(ACUserDevice device,
			PayloadCallback<ACDeviceMsg> callback) {
		byte[] senCmd;
		if (m2SubDomains.contains(device.getSubDomainId()))
		{
			senCmd = new PLCCmdDataPackage(PLCCmdDataPackage.BCMD_SET_AUTO_MODE,false).getSendCmd();
			sendCmd(device, BAOMI_1_MSG_CODE,senCmd, callback);


		}  else if (m1SubDomains.contains(device.getSubDomainId())) {

			senCmd = new CmdDataPackage((short) 10,false).getSendCmd();
			sendCmd(device, BAOMI_1_MSG_CODE,senCmd, callback);


		}  else {
			sendCmd(device, 70, new byte[] { (byte) 0 }, callback);
		}

	}

	public static void sendAutoCmd(ACUserDevice device,boolean mode,PayloadCallback<ACDeviceMsg> callback) {
		if (mode)
		{
			sendOpenAutoMode(device, callback);
		}
		else
		{
			sendCloseAutoMode(device, callback);
		}

	}

	public static void sendOpenAnionMode(ACUserDevice device,
			PayloadCallback<ACDeviceMsg> callback) {
		byte[] senCmd;
		if (m2SubDomains.contains(device.getSubDomainId()))
		{
			senCmd = new PLCCmdDataPackage(PLCCmdDataPackage.BCMD_SET_ANION,true).getSendCmd();
			sendCmd(device, BAOMI_1_MSG_CODE,senCmd, callback);


		}  else if (m1SubDomains.contains(device.getSubDomainId())) {

			senCmd = new CmdDataPackage((short) 11,true).getSendCmd();
			sendCmd(device, BAOMI_1_MSG_CODE,senCmd, callback);


		}  else {
			sendCmd(device, 71, new byte[] { (byte) 1 }, callback);
		}

	}

	public static void sendCloseAnionMode(ACUserDevice device,
			PayloadCallback<ACDeviceMsg> callback) {
		byte[] senCmd;

		if (m2SubDomains.contains(device.getSubDomainId()))
		{

			senCmd = new PLCCmdDataPackage(PLCCmdDataPackage.BCMD_SET_ANION,false).getSendCmd();
			sendCmd(device, BAOMI_1_MSG_CODE,senCmd, callback);


		}  else if (m1SubDomains.contains(device.getSubDomainId())) {

			senCmd = new CmdDataPackage((short) 11,false).getSendCmd();
			sendCmd(device, BAOMI_1_MSG_CODE,senCmd, callback);


		}  else {
			sendCmd(device, 71, new byte[] { (byte) 0 }, callback);
		}
	}

	public static void sendAnionCmd(ACUserDevice device,boolean mode,PayloadCallback<ACDeviceMsg> callback) {
		if (mode)
		{
			sendOpenAnionMode(device, callback);
		}
		else
		{
			sendCloseAnionMode(device, callback);
		}

	}

	public static void sendOpenEnjoyModel(ACUserDevice device,
										PayloadCallback<ACDeviceMsg> callback) {
		byte[] senCmd;
		if (m2SubDomains.contains(device.getSubDomainId()))
		{
			senCmd = new PLCCmdDataPackage(PLCCmdDataPackage.BCMD_SET_ENJOY_MODEL,true).getSendCmd();
			sendCmd(device, BAOMI_1_MSG_CODE,senCmd, callback);


		}  else if (m1SubDomains.contains(device.getSubDomainId())) {

			senCmd = new CmdDataPackage((short) 11,true).getSendCmd();
			sendCmd(device, BAOMI_1_MSG_CODE,senCmd, callback);


		}  else {
			sendCmd(device, 94, new byte[] { (byte) 1 }, callback);
		}

	}

	public static void sendCloseEnjoyModel(ACUserDevice device,
										 PayloadCallback<ACDeviceMsg> callback) {
		byte[] senCmd;

		if (m2SubDomains.contains(device.getSubDomainId()))
		{

			senCmd = new PLCCmdDataPackage(PLCCmdDataPackage.BCMD_SET_ENJOY_MODEL,false).getSendCmd();
			sendCmd(device, BAOMI_1_MSG_CODE,senCmd, callback);


		}  else if (m1SubDomains.contains(device.getSubDomainId())) {

			senCmd = new CmdDataPackage((short) 11,false).getSendCmd();
			sendCmd(device, BAOMI_1_MSG_CODE,senCmd, callback);


		}  else {
			sendCmd(device, 94, new byte[] { (byte) 0 }, callback);
		}
	}

	public static void sendEnjoyModelCmd(ACUserDevice device,boolean mode,PayloadCallback<ACDeviceMsg> callback) {
		if (mode)
		{
			sendOpenEnjoyModel(device, callback);
		}
		else
		{
			sendCloseEnjoyModel(device, callback);
		}

	}

	public static void sendOpenChildGuard(ACUserDevice device,
			PayloadCallback<ACDeviceMsg> callback) {
		byte[] senCmd;
		if (m2SubDomains.contains(device.getSubDomainId()))
		{
			senCmd = new PLCCmdDataPackage(PLCCmdDataPackage.BCMD_SET_CHILD_GUARD,true).getSendCmd();
			sendCmd(device, BAOMI_1_MSG_CODE,senCmd, callback);


		}  else if (m1SubDomains.contains(device.getSubDomainId())) {

			senCmd = new CmdDataPackage((short) 12,true).getSendCmd();
			sendCmd(device, BAOMI_1_MSG_CODE,senCmd, callback);


		}  else {
			sendCmd(device, 72, new byte[] { (byte) 1 }, callback);
		}

	}

	public static void sendCloseChildGuard(ACUserDevice device,
			PayloadCallback<ACDeviceMsg> callback) {

		byte[] senCmd;
		if (m2SubDomains.contains(device.getSubDomainId()))
		{
			senCmd = new PLCCmdDataPackage(PLCCmdDataPackage.BCMD_SET_CHILD_GUARD,false).getSendCmd();
			sendCmd(device, BAOMI_1_MSG_CODE,senCmd, callback);


		}  else if (m1SubDomains.contains(device.getSubDomainId())) {

			senCmd = new CmdDataPackage((short) 12,false).getSendCmd();
			sendCmd(device, BAOMI_1_MSG_CODE,senCmd, callback);


		}  else {
			sendCmd(device, 72, new byte[] { (byte) 0 }, callback);
		}


	}

	public static void sendChildGuardCmd(ACUserDevice device,boolean mode,PayloadCallback<ACDeviceMsg> callback) {
		if (mode)
		{
			sendOpenChildGuard(device, callback);
		}
		else
		{
			sendCloseChildGuard(device, callback);
		}

	}

	/**
	 * Here the packaged flag is false while the fallback byte is 1, the reverse of the other open
	 * methods. sendCloseSleepMode likewise pairs true with byte 0. Keep that pairing when editing
	 * either side, because the packaged constant used here is the turn-off-sleep one. sendMode
	 * reaches this method for mode 4.
	 */
	public static void sendOpenSleepMode(ACUserDevice device,
			PayloadCallback<ACDeviceMsg> callback) {
		byte[] senCmd;

		if (m2SubDomains.contains(device.getSubDomainId()))
		{
			senCmd = new PLCCmdDataPackage(PLCCmdDataPackage.BCMD_SET_TURN_OFF_SLEEP_MODE,false).getSendCmd();
			sendCmd(device, BAOMI_1_MSG_CODE,senCmd, callback);


		}  else if (m1SubDomains.contains(device.getSubDomainId())) {

			senCmd = new CmdDataPackage((short) 18,false).getSendCmd();
			sendCmd(device, BAOMI_1_MSG_CODE,senCmd, callback);


		}  else {
			sendCmd(device, 73, new byte[] { (byte) 1 }, callback);
		}

	}

	/**
	 * Uses the true flag on the packaged paths and byte 0 in the fallback, the counterpart of
	 * sendOpenSleepMode.
	 */
	public static void sendCloseSleepMode(ACUserDevice device,
			PayloadCallback<ACDeviceMsg> callback) {

		byte[] senCmd;
		if (m2SubDomains.contains(device.getSubDomainId()))
		{
			senCmd = new PLCCmdDataPackage(PLCCmdDataPackage.BCMD_SET_TURN_OFF_SLEEP_MODE,true).getSendCmd();
			sendCmd(device, BAOMI_1_MSG_CODE,senCmd, callback);


		}  else if (m1SubDomains.contains(device.getSubDomainId())) {

			senCmd = new CmdDataPackage((short) 18,true).getSendCmd();
			sendCmd(device, BAOMI_1_MSG_CODE,senCmd, callback);


		}  else {
			sendCmd(device, 73, new byte[] { (byte) 0 }, callback);
		}

	}

	public static void sendSleepMode(ACUserDevice device,boolean mode,PayloadCallback<ACDeviceMsg> callback) {
		if (mode)
		{
			sendOpenSleepMode(device, callback);
		}
		else
		{
			sendCloseSleepMode(device, callback);
		}

	}

	/**
	 * The speed byte goes unchanged into all three formats, and no range check happens here, so
	 * any limits belong to the packaging classes or the device. For example, low = 2 on an
	 * unlisted subdomain sends code 87 with payload {2}.
	 */
	public static void sendWindSpeed(ACUserDevice device, byte low,
			PayloadCallback<ACDeviceMsg> callback) {

		byte[] senCmd;

		if (m2SubDomains.contains(device.getSubDomainId()))
		{
			senCmd = new PLCCmdDataPackage(PLCCmdDataPackage.BCMD_SET_SPEED,low).getSendCmd();
			sendCmd(device, BAOMI_1_MSG_CODE,senCmd, callback);


		}  else if (m1SubDomains.contains(device.getSubDomainId())) {

			senCmd = new CmdDataPackage((short) 19,low).getSendCmd();
			sendCmd(device, BAOMI_1_MSG_CODE,senCmd, callback);


		}  else {
			sendCmd(device, 87, new byte[] { low }, callback);
		}


	}

	public static void sendOpenLedLight(ACUserDevice device,
			PayloadCallback<ACDeviceMsg> callback) {
		byte[] senCmd;
		if (m2SubDomains.contains(device.getSubDomainId()))
		{
			senCmd = new PLCCmdDataPackage(PLCCmdDataPackage.BCMD_SET_LED_LIGHT_SWITCH,true).getSendCmd();
			sendCmd(device, BAOMI_1_MSG_CODE,senCmd, callback);


		}  else if (m1SubDomains.contains(device.getSubDomainId())) {

			senCmd = new CmdDataPackage((short) 20,true).getSendCmd();
			sendCmd(device, BAOMI_1_MSG_CODE,senCmd, callback);


		}  else {
			sendCmd(device, 74, new byte[] { (byte) 1 }, callback);
		}

	}

	public static void sendCloseLedLight(ACUserDevice device,
			PayloadCallback<ACDeviceMsg> callback) {

		byte[] senCmd;
		if (m2SubDomains.contains(device.getSubDomainId()))
		{
			senCmd = new PLCCmdDataPackage(PLCCmdDataPackage.BCMD_SET_LED_LIGHT_SWITCH, false).getSendCmd();
			sendCmd(device, BAOMI_1_MSG_CODE,senCmd, callback);


		}  else if (m1SubDomains.contains(device.getSubDomainId())) {

			senCmd = new CmdDataPackage((short) 20,false).getSendCmd();
			sendCmd(device, BAOMI_1_MSG_CODE,senCmd, callback);


		}  else {
			sendCmd(device, 74, new byte[] { (byte) 0 }, callback);
		}
	}

	public static void sendLedLight(ACUserDevice device,boolean status,PayloadCallback<ACDeviceMsg> callback) {
		if (status)
		{
			sendOpenLedLight(device, callback);
		}
		else
		{
			sendCloseLedLight(device, callback);
		}

	}

	public static void sendOpenLedDisplay(ACUserDevice device,
			PayloadCallback<ACDeviceMsg> callback) {

		byte[] senCmd;
		if (m2SubDomains.contains(device.getSubDomainId()))
		{
			senCmd = new PLCCmdDataPackage(PLCCmdDataPackage.BCMD_SET_LED_DISPLAY_SWITCH, true).getSendCmd();
			sendCmd(device, BAOMI_1_MSG_CODE,senCmd, callback);


		}  else if (m1SubDomains.contains(device.getSubDomainId())) {

			senCmd = new CmdDataPackage((short) 21,true).getSendCmd();
			sendCmd(device, BAOMI_1_MSG_CODE,senCmd, callback);


		}  else {
			sendCmd(device, 75, new byte[] { (byte) 1 }, callback);
		}
	}

	public static void sendCloseLedDisplay(ACUserDevice device,
			PayloadCallback<ACDeviceMsg> callback) {

		byte[] senCmd;
		if (m2SubDomains.contains(device.getSubDomainId()))
		{
			senCmd = new PLCCmdDataPackage(PLCCmdDataPackage.BCMD_SET_LED_DISPLAY_SWITCH, false).getSendCmd();
			sendCmd(device, BAOMI_1_MSG_CODE,senCmd, callback);


		}  else if (m1SubDomains.contains(device.getSubDomainId())) {

			senCmd = new CmdDataPackage((short) 21,false).getSendCmd();
			sendCmd(device, BAOMI_1_MSG_CODE,senCmd, callback);


		}  else {
			sendCmd(device, 75, new byte[] { (byte) 0 }, callback);
		}
	}

	public static void sendLedDisplay(ACUserDevice device,boolean status,PayloadCallback<ACDeviceMsg> callback) {
		if (status)
		{
			sendOpenLedDisplay(device, callback);
		}
		else
		{
			sendCloseLedDisplay(device, callback);
		}
	}


	/**
	 * This method calls the LED light senders (fallback code 74), not sendOpenLedDisplay or
	 * sendCloseLedDisplay, so it produces exactly what sendLedLight does for the same status.
	 */
	public static void sendLedDisplayToLight(ACUserDevice device,boolean status,PayloadCallback<ACDeviceMsg> callback) {

		if (status)
		{

			sendOpenLedLight(device,callback);

		}
		else
		{
			sendCloseLedLight(device,callback);
		}

	}

	public static void sendOpenSound(ACUserDevice device,
			PayloadCallback<ACDeviceMsg> callback) {
		byte[] senCmd;
		if (m2SubDomains.contains(device.getSubDomainId()))
		{
			senCmd = new PLCCmdDataPackage(PLCCmdDataPackage.BCMD_SET_SOUND_SWITCH,true).getSendCmd();
			sendCmd(device, BAOMI_1_MSG_CODE,senCmd, callback);


		}  else if (m1SubDomains.contains(device.getSubDomainId())) {

			senCmd = new CmdDataPackage((short) 22,true).getSendCmd();
			sendCmd(device, BAOMI_1_MSG_CODE,senCmd, callback);


		}  else {
			sendCmd(device, 76, new byte[] { (byte) 1 }, callback);
		}



	}

	public static void sendCloseSound(ACUserDevice device,
			PayloadCallback<ACDeviceMsg> callback) {
		byte[] senCmd;
		if (m2SubDomains.contains(device.getSubDomainId()))
		{
			senCmd = new PLCCmdDataPackage(PLCCmdDataPackage.BCMD_SET_SOUND_SWITCH, false).getSendCmd();
			sendCmd(device, BAOMI_1_MSG_CODE,senCmd, callback);


		}  else if (m1SubDomains.contains(device.getSubDomainId())) {

			senCmd = new CmdDataPackage((short) 22,false).getSendCmd();
			sendCmd(device, BAOMI_1_MSG_CODE,senCmd, callback);


		}  else {
			sendCmd(device, 76, new byte[] { (byte) 0 }, callback);
		}
	}

	public static void sendSound(ACUserDevice device,boolean status,PayloadCallback<ACDeviceMsg> callback) {
		if (status)
		{
			sendOpenSound(device, callback);
		}
		else
		{
			sendCloseSound(device, callback);
		}
	}


	/**
	 * sendMode reaches this method for mode 3. The fallback code is 69, and the CmdDataPackage
	 * command id is 23.
	 */
	public static void sendOpenManualMode(ACUserDevice device,
			PayloadCallback<ACDeviceMsg> callback) {
		byte[] senCmd;
		if (m2SubDomains.contains(device.getSubDomainId()))
		{
			senCmd = new PLCCmdDataPackage(PLCCmdDataPackage.BCMD_SET_MANUAL_MODE,true).getSendCmd();
			sendCmd(device, BAOMI_1_MSG_CODE,senCmd, callback);


		}  else if (m1SubDomains.contains(device.getSubDomainId())) {

			senCmd = new CmdDataPackage((short) 23,true).getSendCmd();
			sendCmd(device, BAOMI_1_MSG_CODE,senCmd, callback);


		}  else {
			sendCmd(device, 69, new byte[] { (byte) 1 }, callback);
		}

	}

	public static void sendCloseManualMode(ACUserDevice device,
			PayloadCallback<ACDeviceMsg> callback) {

		byte[] senCmd;
		if (m2SubDomains.contains(device.getSubDomainId()))
		{
			senCmd = new PLCCmdDataPackage(PLCCmdDataPackage.BCMD_SET_MANUAL_MODE,false).getSendCmd();
			sendCmd(device, BAOMI_1_MSG_CODE,senCmd, callback);


		}  else if (m1SubDomains.contains(device.getSubDomainId())) {

			senCmd = new CmdDataPackage((short) 23,false).getSendCmd();
			sendCmd(device, BAOMI_1_MSG_CODE,senCmd, callback);


		}  else {
			sendCmd(device, 69, new byte[] { (byte) 0 }, callback);
		}
	}

	public static void sendManualMode(ACUserDevice device,boolean mode,PayloadCallback<ACDeviceMsg> callback) {
		if (mode)
		{
			sendOpenManualMode(device, callback);
		}
		else
		{
			sendCloseManualMode(device, callback);
		}

	}

	/**
	 * As with sleep mode, the packaged flag is false here while the fallback byte is 1.
	 * sendCloseDetectionMode pairs true with byte 0, so keep the two methods consistent when
	 * changing either one.
	 */
	public static void sendOpenDetectionMode(ACUserDevice device,
			PayloadCallback<ACDeviceMsg> callback) {
		byte[] senCmd;
		if (m2SubDomains.contains(device.getSubDomainId()))
		{
			senCmd = new PLCCmdDataPackage(PLCCmdDataPackage.BCMD_SET_DETECTION_SWITCH,false).getSendCmd();
			sendCmd(device, BAOMI_1_MSG_CODE,senCmd, callback);


		}  else if (m1SubDomains.contains(device.getSubDomainId())) {

			senCmd = new CmdDataPackage((short) 24,false).getSendCmd();
			sendCmd(device, BAOMI_1_MSG_CODE,senCmd, callback);


		}  else {
			sendCmd(device, 77, new byte[] { (byte) 1 }, callback);
		}

	}

	public static void sendCloseDetectionMode(ACUserDevice device,
			PayloadCallback<ACDeviceMsg> callback) {

		byte[] senCmd;
		if (m2SubDomains.contains(device.getSubDomainId()))
		{
			senCmd = new PLCCmdDataPackage(PLCCmdDataPackage.BCMD_SET_DETECTION_SWITCH,true).getSendCmd();
			sendCmd(device, BAOMI_1_MSG_CODE,senCmd, callback);


		}  else if (m1SubDomains.contains(device.getSubDomainId())) {

			senCmd = new CmdDataPackage((short) 24,true).getSendCmd();
			sendCmd(device, BAOMI_1_MSG_CODE,senCmd, callback);


		}  else {
			sendCmd(device, 77, new byte[] { (byte) 0 }, callback);
		}

	}

	public static void sendDetectionMode(ACUserDevice device,boolean mode,PayloadCallback<ACDeviceMsg> callback) {
		if (mode)
		{
			sendOpenDetectionMode(device, callback);
		}
		else
		{
			sendCloseDetectionMode(device, callback);
		}

	}





	/**
	 * Both packaged formats take the value shifted down by one and use the literal command id 25,
	 * while the fallback sends mode unchanged under code 89. For example, mode 1 becomes 0 inside
	 * a frame but stays 1 in the fallback. Mode 0 would become (byte)-1, which is 0xFF, so
	 * packaged devices expect modes starting at 1.
	 */
	public static void setShowContent(ACUserDevice device, byte mode,
			PayloadCallback<ACDeviceMsg> callback) {
		byte[] senCmd;
		if (m2SubDomains.contains(device.getSubDomainId()))
		{
			senCmd = new PLCCmdDataPackage((short) 25,(byte)(mode-1)).getSendCmd();
			sendCmd(device, BAOMI_1_MSG_CODE,senCmd, callback);


		}  else if (m1SubDomains.contains(device.getSubDomainId())) {

			senCmd = new CmdDataPackage((short) 25,(byte)(mode-1)).getSendCmd();
			sendCmd(device, BAOMI_1_MSG_CODE,senCmd, callback);


		}  else {
			sendCmd(device, 89, new byte[] { mode }, callback);
		}

	}
	// 锁屏
	public static void switchScreen(ACUserDevice device, boolean mode,
			PayloadCallback<ACDeviceMsg> callback) {

		// Sends code 97 with a single zero byte to every device. There is no packaged branch, so
		// the subdomain lists play no part here.
		sendCmd(device, 97, new byte[] { (byte) (0) }, callback);

	}

	//发送模式命令
	public static void sendMode(ACUserDevice device, int mode,
			PayloadCallback<ACDeviceMsg> callback) {
		// Modes 0 to 5 each map to one opener. Any other value only logs and sends nothing, so
		// callback is never handed on. Only the chosen mode is opened: nothing here closes the
		// previously active one.
		Log.i("BaomiCmdUtils", "change mode is " + mode+",step two");
		if (mode == 0) {
			sendOpenAutoMode(device, callback);
		} else if (mode == 1) {
			sendOpenClientMode(device, callback);
	   } else if (mode == 2) {
			sendOpenStrongMode(device, callback);
		} else if (mode == 3) {
			sendOpenManualMode(device, callback);
		} else if (mode == 4) {
			sendOpenSleepMode(device, callback);
		} else if (mode == 5) {
			// Mode 5 is the one case in this dispatch that skips subdomain routing, because
			// sendOpenTempMode always sends the fallback message.
			sendOpenTempMode(device, callback);
		}
	}

	//使用与强力模式相同的命令码
	private static void sendOpenTempMode(ACUserDevice device,
			PayloadCallback<ACDeviceMsg> callback) {
		// Ignores both subdomain lists and always sends code 68 with byte 1, even to devices that
		// would otherwise receive a packaged frame.
		sendCmd(device, 68, new byte[] { (byte) 1 }, callback);
	}

	/**
	 * 发送开启重度污染模式指令
	 */
	public static void sendOpenHeavyPollutionCmd(ACUserDevice device,
			PayloadCallback<ACDeviceMsg> callback) {
		// Like sendOpenTempMode, this skips subdomain routing and sends code 78 with byte 1 to
		// every device whatever its subdomain.
		sendCmd(device, 78, new byte[] { (byte) 1 }, callback);
	}

	public static void sendCloseHeavyPollutionCmd(ACUserDevice device,
			PayloadCallback<ACDeviceMsg> callback) {
		// Sends the same code 78 with byte 0. No packaged frame is built for any subdomain, so the
		// switch reaches packaged devices only in this bare form.
		sendCmd(device, 78, new byte[] { (byte) 0 }, callback);
	}


}
