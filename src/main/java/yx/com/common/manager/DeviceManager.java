/*
 * Holds the process-wide list of the user's bound devices, the location/alias records kept by the
 * "baomiservice" cloud service, and which device is current. queryDevices refreshes these in
 * order: the device list first, then the side records. It then notifies registered
 * DataSetObservers, and TaskManager listens this way to rebuild its timers. Static methods read
 * the lists to resolve the current device, nicknames and cities. The setters change the local
 * records, and one of them also sends the location to the service. subscribe and unsubscribe
 * attach and detach cloud push listeners for one device's properties, online status and warnings.
 */
package yx.com.common.manager;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.util.Log;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.cloudservice.VoidCallback;
import com.accloud.service.ACDeviceDataMgr;
import com.accloud.service.ACException;
import com.accloud.service.ACMsg;
import com.accloud.service.ACUserDevice;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import yx.com.common.model.ColatoriumType;
import yx.com.common.model.DeviceAddInfoModel;

public class DeviceManager {

    private static final String TAG = "DeviceManager";
    /**
     * Created eagerly. The lists and the current index are static, so static methods share them
     * without calling get(). Only the observable belongs to the instance.
     */
    private static final DeviceManager sInstance = new DeviceManager();
    private static List<ACUserDevice> mACUserDevices = new ArrayList<>();
    private static List<DeviceAddInfoModel> mDeviceAddInfo = new ArrayList<>();
    /**
     * This is a position in mACUserDevices, not a device id. It defaults to 0, the first device.
     */
    private static int mCurIdx;
    private DataSetObservable mDataSetObservable = new DataSetObservable();

    private DeviceManager() {

    }

    public static DeviceManager get() {
        return sInstance;
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.unregisterObserver(observer);
    }

    public List<ACUserDevice> getDevices() {
        // Returns the live list, not a copy. Each successful queryDevices clears and refills it.
        return mACUserDevices;
    }

    public List<DeviceAddInfoModel> getDeviceAddInfo() {
        return mDeviceAddInfo;
    }

    public void queryDevices() {

        AC.bindMgr().listDevicesWithStatus(new PayloadCallback<List<ACUserDevice>>() {
            @Override
            public void success(List<ACUserDevice> payload) {
                // Replaces the whole list. If the request fails, the previous list is kept.
                mACUserDevices.clear();
                mACUserDevices.addAll(payload);
                // The loop walks backward so that remove(i) shifts only entries already checked.
                // Dropping devices with null attributes lets later getAttributes() calls on listed
                // devices skip a null check.
                for(int i=mACUserDevices.size()-1;i>=0;i--){
                    if(null == mACUserDevices.get(i).getAttributes()){
                        mACUserDevices.remove(i);
                    }
                }
                ACMsg msg = new ACMsg();
                msg.setName("getLocationAndAlias");
                //发送获取城市命令
                AC.sendToService("", "baomiservice", 1, msg, new PayloadCallback<ACMsg>() {
                    @Override
                    public void success(ACMsg payload) {
                        // Gson parses the reply text into the list wrapper. A null data field
                        // leaves mDeviceAddInfo empty after the clear.
                        DeviceAddInfoModel.DeviceAddInfoModelList modelList = new Gson().fromJson(payload.toString(), DeviceAddInfoModel.DeviceAddInfoModelList.class);
                        mDeviceAddInfo.clear();
                        if(null != modelList.data)
                            mDeviceAddInfo.addAll(modelList.data);
                        mDataSetObservable.notifyChanged();
                    }

                    @Override
                    public void error(ACException error) {
                        // Observers are notified even when the side records fail. They then see
                        // the new device list with the old add-info records.
                        mDataSetObservable.notifyChanged();
                    }
                });
            }

            @Override
            public void error(ACException error) {
                // No notification is sent on this failure, so observers keep their last data.
                Log.e(TAG, "listDevicesWithStatus " + error.getMessage());
            }
        });
    }

    public static ACUserDevice getCurDevice() {
        // Returns null when the index is past the end of the list. A negative index throws from
        // get.
        return mACUserDevices.size() > mCurIdx ? mACUserDevices.get(mCurIdx) : null;
    }

    /**
     * The index is not checked here. getCurDevice handles an index that is too large, so callers
     * must only pass a non-negative one.
     */
    public static void setCurrentDevice(int index) {
        mCurIdx = index;
    }
    public static ACUserDevice findDevice(String physicalDeviceId) {

        for (ACUserDevice ue : mACUserDevices) {
            // Returns the first match by physical id. Each listed device's physical id must be
            // non-null for compareTo.
            if (ue.getPhysicalDeviceId().compareTo(physicalDeviceId) == 0) {
                return ue;
            }
        }
        return null;
    }

    public static ACUserDevice findDevice(long id) {

        for (ACUserDevice ue : mACUserDevices) {
            if (ue.deviceId == id) {
                return ue;
            }
        }
        return null;
    }

    public static int getCurDeviceFilterPercent() {

        ACUserDevice userDevice = getCurDevice();
        if(null == userDevice)
            return 0;

        // Returns 0 when there is no current device. Otherwise it returns the int attribute
        // "filter1Percent".
        return userDevice.getAttributes().getInt("filter1Percent");
    }

    public static ColatoriumType getCurColatoriumType() {
        ACUserDevice userDevice = getCurDevice();
        if(null == userDevice)
            return null;
        // Returns null when there is no current device. Otherwise it maps the int attribute
        // "filter1Type" through parseValueSafe.
        return ColatoriumType.parseValueSafe(userDevice.getAttributes().getInt("filter1Type"));
    }

    public static String getDeviceNickName(long deviceId) {

        // Only the first record with this id is checked. A non-empty alias wins. An empty alias
        // ends the search through the break, so the bound device's name is used instead. If the
        // device is not bound either, the result is "".
        for (DeviceAddInfoModel dc : mDeviceAddInfo) {
            if (dc.deviceId == deviceId) {
                if(!TextUtils.isEmpty(dc.alias))
                    return dc.alias;
                break;
            }
        }

        ACUserDevice ud = findDevice(deviceId);
        return ud == null ? "" : ud.getName();
    }

    /**
     * Changes only the local records and makes no service call. It updates the first matching
     * record, or else appends one that holds only the id and alias.
     */
    public static void setDeviceNickName(long deviceId, String alias) {

        for (DeviceAddInfoModel dc : mDeviceAddInfo){
            if (dc.deviceId == deviceId) {
                dc.alias = alias;
                return;
            }
        }

        DeviceAddInfoModel dc = new DeviceAddInfoModel();
        dc.alias = alias;
        dc.deviceId = deviceId;
        mDeviceAddInfo.add(dc);
    }


    public static String getCurDeviceNickName() {
        // Needs a current device, because the result of getCurDevice() is dereferenced here.
        return getDeviceNickName(getCurDevice().deviceId);
    }

    public static String getDevcieCity(long deviceId) {

        // Returns the first matching record's location as it is, which may be null. "未知地址"
        // (unknown address) is returned only when no record matches.
        for (DeviceAddInfoModel dc : mDeviceAddInfo)
            if (dc.deviceId == deviceId)
                return dc.location;

        return "未知地址";
    }

    public static String getCurCityName() {
        ACUserDevice ud = getCurDevice();
        if (ud != null)
            return getDevcieCity(ud.deviceId);
        return "未知地址";
    }


    public static DeviceAddInfoModel getDeviceAddInfo(long id) {

        for (DeviceAddInfoModel dc : mDeviceAddInfo) {
            if (dc.deviceId == id) {
                return dc;
            }
        }

        return  null;
    }

    /**
     * Always appends, even when a record for this id already exists. Lookups take the first match,
     * so an earlier record keeps winning. It changes local data only.
     */
    public static void setDeviceAddInfo(
            long deviceId, String location, String alias,
            double lat, double lon, int type) {

        DeviceAddInfoModel dc = new DeviceAddInfoModel();
        dc.deviceId = deviceId;
        dc.location = location;
        dc.alias = alias;
        dc.lat = lat;
        dc.lon = lon;
        dc.type = type;
        mDeviceAddInfo.add(dc);
    }

    public static void setDeviceAddInfo(
            long deviceId, String location,
            double lat, double lon, int type) {
        // Sends the update asynchronously. The local update below runs at once, whatever the
        // reply, and a failure is only logged.
        ACMsg msg = new ACMsg();
        msg.setName("deviceLocationUpdate");
        msg.put("deviceId", deviceId);
        msg.put("location", location);
        msg.put("lon", lon);
        msg.put("lat", lat);
        msg.put("type", type);

        AC.sendToService("", "baomiservice", 1, msg, new PayloadCallback<ACMsg>() {
            @Override
            public void success(ACMsg ACMsg) {
                Log.d(TAG, "deviceLocationUpdate succ!");
            }

            @Override
            public void error(ACException e) {
                Log.e(TAG, "deviceLocationUpdate err!"+e.toString());
            }
        });

        // Updates an existing record in place and leaves its alias as it was.
        for (DeviceAddInfoModel dc : mDeviceAddInfo){
            if (dc.deviceId == deviceId) {
                dc.location = location;
                dc.lat = lat;
                dc.lon = lon;
                dc.type = type;
                return;
            }
        }

        DeviceAddInfoModel dc = new DeviceAddInfoModel();
        dc.location = location;
        dc.lat = lat;
        dc.lon = lon;
        dc.type = type;
        dc.deviceId = deviceId;
        // No record exists for this id at this point, so getDeviceNickName falls back to the bound
        // device's name, or "".
        dc.alias = getDeviceNickName(deviceId);
        mDeviceAddInfo.add(dc);

    }

    public static void subscribe(ACUserDevice userDevice,
                    ACDeviceDataMgr.OnlineStatusListener onlineStatusListener,
                    ACDeviceDataMgr.PropertyReceiver propertyReceiver,
                    ACDeviceDataMgr.WarningReceiver warningReceiver) {
        // All three subscriptions use the device's own subdomain and id. Their results are only
        // logged.
        AC.deviceDataMgr().subscribeProperty(userDevice.getSubDomain(), userDevice.deviceId, new VoidCallback() {
            @Override
            public void success() {
                Log.e("...subscribeProperty", "成功");
            }
            @Override
            public void error(ACException e) {
                Log.e("...subscribeProperty", "失败");
            }
        });

        AC.deviceDataMgr().subscribeOnlineStatus(userDevice.getSubDomain(), userDevice.deviceId, new VoidCallback() {
            @Override
            public void success() {
                Log.e("..subscribeOnlineStatus", "成功");
            }

            @Override
            public void error(ACException e) {
                Log.e("...subscribeProperty", "失败");
            }
        });
        AC.deviceDataMgr().subscribeWarning(userDevice.getSubDomain(), userDevice.deviceId, new VoidCallback() {
            @Override
            public void success() {
                Log.e("...subscribeWarning", "成功");
            }
            @Override
            public void error(ACException e) {
                Log.e("...subscribeProperty", "失败");
            }
        });

        // The listeners are registered at once, without waiting for the subscription callbacks.
        // They are registered on the shared deviceDataMgr.
        AC.deviceDataMgr().registerOnlineStatusListener(onlineStatusListener);
        AC.deviceDataMgr().registerPropertyReceiver(propertyReceiver);
        AC.deviceDataMgr().registerWarningReceiver(warningReceiver);
    }

    public static void unsubscribe(long deviceId,
                                    ACDeviceDataMgr.OnlineStatusListener onlineStatusListener,
                                    ACDeviceDataMgr.PropertyReceiver propertyReceiver,
                                    ACDeviceDataMgr.WarningReceiver warningReceiver) {
        // Uses the fixed subdomain "aircleaner" here. The empty callbacks ignore whether each
        // unsubscribe worked.
        AC.deviceDataMgr().unSubscribeOnlineStatus("aircleaner", deviceId, new VoidCallback() {
            @Override
            public void success() {
            }
            @Override
            public void error(ACException e) {
            }
        });

        AC.deviceDataMgr().unSubscribeProperty("aircleaner", deviceId, new VoidCallback() {
            @Override
            public void success() {
            }
            @Override
            public void error(ACException e) {
            }
        });
        AC.deviceDataMgr().unSubscribeWarning("aircleaner", deviceId, new VoidCallback() {
            @Override
            public void success() {
            }
            @Override
            public void error(ACException e) {
            }
        });

        // Pass the same listener instances that were given to subscribe.
        AC.deviceDataMgr().unregisterOnlineStatusListener(onlineStatusListener);
        AC.deviceDataMgr().unregisterPropertyReceiver(propertyReceiver);
        AC.deviceDataMgr().unregisterWarningReceiver(warningReceiver);
    }
    }
