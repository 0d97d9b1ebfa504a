package yx.com.common.model;

import java.util.List;

/**
 * @ClassName DeviceAddInfoModel
 * @Description 设备管理表
 */
public class DeviceAddInfoModel {
    public double lat;

    public double lon;

    public int type;// int, 类型

    public long deviceId;// 设备id

    public String location;// string, 地理位置

    //备注
    public String alias;

    /**
     * @ClassName DeviceAddInfoModelList
     */
    public class DeviceAddInfoModelList {
        public List<DeviceAddInfoModel> data;
    }
}
