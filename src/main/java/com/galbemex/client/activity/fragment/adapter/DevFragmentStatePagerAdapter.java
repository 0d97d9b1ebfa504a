/* Written for this build (no such class in the first commit): one cached DeviceFragment per
 * device, then AddDeviceFragment as the last page. The update methods copy the device list and
 * notify the pager.
 */
package com.galbemex.client.activity.fragment.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.accloud.service.ACUserDevice;
import com.galbemex.client.activity.fragment.AddDeviceFragment;
import com.galbemex.client.activity.fragment.DeviceFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pages follow the device list in order, with one more page after the last device. Fragments are
 * looked up by deviceId, so a device that changes position keeps its fragment. Because
 * getItemPosition answers POSITION_NONE, every notifyDataSetChanged makes the pager drop its pages
 * and ask getItem for each one again.
 */
public class DevFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
    private final List<ACUserDevice> mDevices = new ArrayList<>();
    private final Map<Long, DeviceFragment> mFragments = new HashMap<>();
    private AddDeviceFragment mAddDeviceFragment;

    public DevFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void updateBindDevices(List<ACUserDevice> devices) {
        mDevices.clear();
        mDevices.addAll(devices);
        notifyDataSetChanged();
    }

    public void updateNewDevices(List<ACUserDevice> devices) {
        updateBindDevices(devices);
    }

    public List<ACUserDevice> getDeviceList() {
        // The adapter's own list is returned, so a caller's change to it reaches the pages only
        // after the next notifyDataSetChanged.
        return mDevices;
    }

    public ACUserDevice getDeviceByPosition(int position) {
        // With two devices, position 2 (the add page) and -1 both give null.
        return position >= 0 && position < mDevices.size() ? mDevices.get(position) : null;
    }

    @Override
    public int getCount() {
        // Three devices give 4 pages: 0–2 for the devices and 3 for the add page. An empty list
        // gives just the add page.
        return mDevices.size() + 1;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position at or past the device count gets the one shared add page, which is created
        // on first request.
        if (position >= mDevices.size()) {
            if (mAddDeviceFragment == null) mAddDeviceFragment = new AddDeviceFragment();
            return mAddDeviceFragment;
        }
        ACUserDevice device = mDevices.get(position);
        DeviceFragment fragment = mFragments.get(device.deviceId);
        if (fragment == null) {
            fragment = new DeviceFragment();
            mFragments.put(device.deviceId, fragment);
        }
        // This runs on every call, so a reused fragment always gets the newest ACUserDevice.
        fragment.setDevice(device);
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
