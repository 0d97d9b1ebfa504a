/*
 * Holds the service names used for server requests as string constants, each commented with its
 * feature. The features are weather, gas alarm messages, PM2.5 history, device binding, unbinding
 * and sharing, and rooms (spaces) with their devices and aliases. They also cover area lookup,
 * filter reset, user search, feedback email and app update checks.
 */
package yx.com.common.utils;

/**
 * The fields are compile-time string constants, so Java inlines them into every class that reads
 * them, and changing a value needs those classes rebuilt. Some names differ from their values,
 * e.g. SERVER_NAME_CHECK_UPDATE is "findEdition" and SERVER_NAME_RESET_FILTER is "setFilterType".
 */
public class ServerConst {
    //实时天气预报
    public static final String SERVER_NAME_WEATHER = "weather";
    //设备信息上传返回状态值
    public static final String SERVER_NAME_DEVICE_OWN = "DeviceOwn";
    //甲醛报警消息
    public static final String SERVER_NAME_CH2OWARN = "CH2OWarn";
    //一氧化碳报警消息
    public static final String SERVER_NAME_COWARN = "COWarn";
    //二氧化碳
    public static final String SERVER_NAME_CO2WARN = "CO2Warn";
    //历史曲线PM2.5数据查询
    public static final String SERVER_NAME_PM25_HISTORY = "pm25CurveData";
    //手动绑定设备
    public static final String SERVER_NAME_BIND_DEVICE_BY_HAND = "bindDevice";
    //解绑设备
    public static final String SERVER_NAME_UNBIND_DEVICE = "unbindDevice";
    //共享设备
    public static final String SERVER_NAME_SHARE_DEVICE = "shareDevice";
    //查询用户已经添加或者未被删除的设备房间
    public static final String SERVER_NAME_SPACE_USER_LIST = "userSpaceList";
    //获取空间和别名
    public static final String SERVER_NAME_GET_LOCATIONAND_ALIAS = "getLocationAndAlias";
    //获取房间所有设备
    public static final String SERVER_NAME_SPACE_DEVICE_LIST = "spaceDeviceList";
    //用户相关的房间及房间下的设备信息
    public static final String SERVER_NAME_SPACE_USER_DEVICE_LIST = "userSpaceDeviceList";
    //空间下设备添加
    public static final String SERVER_NAME_SPACE_DEVICE_ADD = "spaceDeviceAdd";
    //空间下设备删除
    public static final String SERVER_NAME_SPACE_DEVICE_DELETE = "spaceDeviceDelete";
    //空间下设备查询
    public static final String SERVER_NAME_SPACE_DEVICE_FIND = "spaceDeviceFind";
    //空间添加
    public static final String SERVER_NAME_ADD_SPACE = "userSpaceAdd";
    //空间删除
    public static final String SERVER_NAME_DELETE_SPACE = "userSpaceDelete";
    //空间更新
    public static final String SERVER_NAME_UPDATE_SPACE = "userSpaceUpdate";
    //设备别名更新
    public static final String SERVER_NAME_DEVICE_ALIASE_UPDATE = "deviceAliasUpdate";
    //区域查询
    public static final String SERVER_NAME_AREA_GET_LIST = "areaGetList";
    //查询用户未加入空间的设备
    public static final String SERVER_NAME_DEVICE_NO_IN_SPACE = "deviceNotInSpace";
    //设备开启重设滤网
    public static final String SERVER_NAME_RESET_FILTER = "setFilterType";
    //用户查找
    public static final String SERVER_NAME_USER_SEARCH = "userSearch";
    //意见反馈(邮件发送)
    public static final String SERVER_NAME_FEEDBACK_EMAIL = "sendFeedbackEmail";
    //app升级
    public static final String SERVER_NAME_CHECK_UPDATE = "findEdition";
    //app升级所有
    public static final String SERVER_NAME_CHECK_UPDATE_ALL = "checkUpdateAll";
}
