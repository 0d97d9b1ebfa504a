/*
 * Holds the shared vocabulary that other code uses for devices and users. String keys cover device
 * properties, user profile fields and device sharing. Int codes cover device types, model types,
 * control commands and wind modes, and long id plus String name pairs cover the main domain and
 * each subdomain. Nothing here has behavior: every member is a public static final compile-time
 * constant, so the compiler copies its value into each class that reads it, and changing a value
 * means recompiling those classes. Several constants share a value, which is noted where it
 * occurs.
 */
package yx.com.common.utils;

public class Constants {
	public static final int SERVER_VER		= 1;
	public static final String SERVER_NAME	= "baomiservice"; //服务
	
	public static final String Default_Pwd = "<DEFAULT_PASSWORD>"; //默认密码
	/**
	 * Keys from here on are plain String identifiers that compare case-sensitively, so each must
	 * be used exactly as written, including odd spellings and mixed case.
	 */
	public static final String BIND_DEVICE_ID = "bind_device_id"; //绑定设备ID
	public static final String DEVICE_DEFAULT_NAME = "device_default_name"; //设备默认名称
	/**
	 * The three version keys have camelCase values that differ from the constant names; code that
	 * builds or reads property maps must use these values, not the names.
	 */
	public static final String DEVICE_PROPERTY_SW_VERSION="swVersion"; //软件版本
	public static final String DEVICE_PROPERTY_HW_VERSION="hwVersion"; //硬件版本
	public static final String DEVICE_PROPERTY_CONFIG_VERSION="configVersion"; //配置版本
	public static final String DEVICE_PROPERTY_DEVICE_TYPE="deviceType"; //设备型号

	public static final String DEVICE_PROPERTY_POWER_MODE="powerMode"; //电源模式

	/**
	 * wifiFault and signalFault are distinct keys, and a value stored under one is not visible
	 * under the other.
	 */
	public static final String DEVICE_PROPERTY_WIFI_FAULT="wifiFault"; //wifi故障
	public static final String DEVICE_PROPERTY_SIGNAL_FAULT="signalFault"; //wifi信号故障

	/**
	 * These constants are named with MODE, but their values end in Switch (soundSwitch, ledSwitch,
	 * ledPanelSwitch), while sleepMode keeps Mode; the value, not the constant name, is the key.
	 */
	public static final String DEVICE_PROPERTY_SOUND_MODE="soundSwitch"; //语音模式
	public static final String DEVICE_PROPERTY_LED_MODE="ledSwitch"; //LED
	public static final String DEVICE_PROPERTY_LED_PANEL_MODE="ledPanelSwitch"; //屏幕背光开关
	public static final String DEVICE_PROPERTY_SLEEP_MODE="sleepMode"; //睡眠模式
	
	public static final String DEVICE_PROPERTY_AUTO_MODE="autoMode"; //自动模式
	public static final String DEVICE_PROPERTY_MANUAL_MODE="manualMode"; //手动模式
	public static final String DEVICE_PROPERTY_FILTER_RESET_MODE="filterReset"; //滤网复位
	 
	/**
	 * Humidity and temperature sensors carry a 1 or 2 suffix for two probes, while PM2.5 and TVOC
	 * have a single sensor key each.
	 */
	public static final String DEVICE_PROPERTY_SENSOR_PM25="sensorPM25"; //传感器ＰＭ２.５
	public static final String DEVICE_PROPERTY_SENSOR_TVOC="sensorTVOC"; //传感器ＴＶＯＣ
	public static final String DEVICE_PROPERTY_SENSOR_HUMIDITY1="sensorHumidity1"; //传感器湿度1
	public static final String DEVICE_PROPERTY_SENSOR_HUMIDITY2="sensorHumidity2"; //传感器湿度2
	public static final String DEVICE_PROPERTY_SENSOR_TEMP1="sensorTemperature1"; //传感器温度1
	public static final String DEVICE_PROPERTY_SENSOR_TEMP2="sensorTemperature2"; //传感器温度2

	public static final String DEVICE_PROPERTY_FILTER1_TYPE="filter1Type"; //内置1类型 
	/**
	 * The first filter's fault key is filter1FaultType1, not filter1Fault as the second filter's
	 * pattern would suggest.
	 */
	public static final String DEVICE_PROPERTY_FILTER1_FAULT="filter1FaultType1"; //内置1故障
	/**
	 * This constant's name has no filter number, but its value is filter1Expired, so it belongs
	 * with the first filter; the second filter uses DEVICE_PROPERTY_FILTER2_EXPIRED.
	 */
	public static final String DEVICE_PROPERTY_FILTER_EXPIRED="filter1Expired"; //滤网过期
	public static final String DEVICE_PROPERTY_FILTER1_PM="filter1PM"; //内置1滤网ＰＭ２.５
	public static final String DEVICE_PROPERTY_FILTER1_BLOCK_GRADE="filter1BlockGrade"; //内置1滤网阻塞等级
	public static final String DEVICE_PROPERTY_FILTER1_BLOACK="filter1Block"; //内置1滤网阻塞程度
	public static final String DEVICE_PROPERTY_FILTER1_FMH="filter1Fmh"; //内置1滤网甲醛
	public static final String DEVICE_PROPERTY_FILTER1_RESET_COUNT="filter1ResetCount"; //内置1滤网复位个数
	public static final String DEVICE_PROPERTY_FILTER1_FMH_PERCENT="filter1FmhPercent"; //内置1滤网甲醛百分比
	public static final String DEVICE_PROPERTY_FILTER1_PERCENT="filter1Percent"; //内置1滤网ＰＭ２.５百分比

	/**
	 * Filter 2 keys mirror the filter 1 keys with the digit changed, except the fault key, which
	 * is plain filter2Fault.
	 */
	public static final String DEVICE_PROPERTY_FILTER2_TYPE="filter2Type"; //内置2类型
	public static final String DEVICE_PROPERTY_FILTER2_FAULT="filter2Fault"; //内置2故障
	public static final String DEVICE_PROPERTY_FILTER2_EXPIRED="filter2Expired"; //内置2过期
	public static final String DEVICE_PROPERTY_FILTER2_PM="filter2PM"; //内置2滤网ＰＭ２.５
	public static final String DEVICE_PROPERTY_FILTER2_BLOACK_GRADE="filter2BlockGrade"; //内置2阻塞等级
	public static final String DEVICE_PROPERTY_FILTER2_BLOCK="filter2Block"; //内置2阻塞
  	public static final String DEVICE_PROPERTY_FILTER2_FMH="filter2Fmh"; //内置2滤棉甲醛
  	public static final String DEVICE_PROPERTY_FILTER2_FMH_PERCENT="filter2FmhPercent"; //内置FMH百分比
	public static final String DEVICE_PROPERTY_FILTER2_PERCENT="filter2Percent"; //内置ＰＭ２.５百分比
 	public static final String DEVICE_PROPERTY_FILTER2_RESET_COUT="filter2ResetCount"; //内置2复位个数
	public static final String DEVICE_PROPERTY_ANION_FAULT = "anionFault"; //负离子故障
	public static final String DEVICE_PROPERTY_UVLAMP_FAULT = "uvLampFault"; //紫外灯故障
	public static final String DEVICE_PROPERTY_MOTO_TIME = "motoTime"; //电机时间
	public static final String DEVICE_PROPERTY_POPUTION_MODE = "polutionSwitch"; //重度污染模式
	public static final String DEVICE_PROPERTY_WEATHER_INFO = "weatherInfo"; //天气数据

	public static final String DEVICE_PROPERTY_ORIENTATION = "orientation"; //机器部署

	public static final String DEVICE_PROPERTY_UV_MODE = "uvSwitch"; //消毒模式
	public static final String DEVICE_PROPERTY_IONC_MODE = "ioncSwitch"; //离子模式
	public static final String DEVICE_PROPERTY_VALVE_MODE = "valveSwitch"; //风阀
	/**
	 * DEVICE_PROPERTY_ValveSwitch holds ValveSwitch with a capital V, which is a different key
	 * from valveSwitch just above. Both carry the same 风阀 comment, so valve code must pick the
	 * spelling the other side uses.
	 */
	public static final String DEVICE_PROPERTY_ValveSwitch = "ValveSwitch"; //风阀

	/**
	 * These readings are keyed apart from the sensor keys above: pm25 and sensorPM25, or tvoc and
	 * sensorTVOC, are separate entries.
	 */
	public static final String DEVICE_PROPERTY_FORMALDEHYDE = "formaldehyde"; //甲醛
	public static final String DEVICE_PROPERTY_TVOC = "tvoc"; //TVOC
	public static final String DEVICE_PROPERTY_PM25 = "pm25"; //PM25
	public static final String DEVICE_PROPERTY_PM10 = "pm10"; //PM10
	public static final String DEVICE_PROPERTY_CO2 = "co2"; //CO2
	public static final String DEVICE_PROPERTY_DTEMPERATURE = "dTemperature"; //dTemperature
	public static final String DEVICE_PROPERTY_DAIRPRESURE = "dAirPresure"; //dAirPresure

	//***新风专用
	public static final String DEVICE_PROPERTY_MODEL_TYPE = "modelType"; //机型
	/**
	 * Keys from here to the next heading follow the 新风 label. Several end in ext, such as pm25ext
	 * and co2ext, and differ from pm25 and co2 without the suffix.
	 */
	public static final String DEVICE_PROPERTY_WIND_SPEED = "windSpeed"; //风速
	public static final String DEVICE_PROPERTY_CO = "co"; //co
	public static final String DEVICE_PROPERTY_FMHEXT = "fMHext"; //fmh
	/**
	 * temperature2 and humidity2 pair with temperature1 and humidity1 further down, not with
	 * sensorTemperature2 and sensorHumidity2.
	 */
	public static final String DEVICE_PROPERTY_TEMPERRATURE2 = "temperature2"; //temperature2
	public static final String DEVICE_PROPERTY_HUMIDITY2 = "humidity2"; //humidity2
	public static final String DEVICE_PROPERTY_PM25EXT = "pm25ext"; //PM25ext
	/**
	 * pm100 and pm10 are different keys despite the similar text.
	 */
	public static final String DEVICE_PROPERTY_PM100 = "pm100"; //pm100
	public static final String DEVICE_PROPERTY_LIGHT = "light"; //light
	public static final String DEVICE_PROPERTY_CO2EXT = "co2ext"; //co2
	public static final String DEVICE_PROPERTY_DETECTOR_SLIGHT = "detectorSlight"; //探测器轻度污染阀值

	public static final String DEVICE_PROPERTY_DISPLAY_STATUS = "displayStatus"; //屏幕显示开关
	public static final String DEVICE_PROPERTY_ENJOYTEMP = "enjoytemp"; //恒温
	public static final String DEVICE_PROPERTY_CHILDREN_GUARD = "childrenGuard"; //童锁
	public static final String DEVICE_PROPERTY_APmodeSwitch = "APmodeSwitch"; //AP模式
	public static final String DEVICE_PROPERTY_TEMP_MODE = "tempMode"; //加热模式
	public static final String DEVICE_PROPERTY_ENJOY_MODEL = "enjoyMode"; //恒定模式
	/**
	 * airPresure1 and airPresure2 use the same airPresure spelling as dAirPresure above.
	 */
	public static final String DEVICE_PROPERTY_AIR_PRESURE1 = "airPresure1"; //气压
	public static final String DEVICE_PROPERTY_AIR_PRESURE2 = "airPresure2"; //气压
	public static final String DEVICE_PROPERTY_TEMPERATURE1 = "temperature1"; //温度1
	public static final String DEVICE_PROPERTY_HUMIDITY1 = "humidity1"; //湿度1
  public static final String DEVICE_PROPERTY_TOTAL_PM25 = "totalPM25"; //PM2.5总量
  public static final String DEVICE_PROPERTY_TOTAL_FMH = "totalFMH"; //甲醛总量
  public static final String DEVICE_PROPERTY_RUN_TIME = "runTime"; //运行时间

	//////////////////////运行模式//////////////////////
	public static final String DEVICE_PROPERTY_SLEEP_MODE_SWITCH="sleepModeSwitch"; //睡眠模式
	/**
	 * These are String keys, unlike the int WIND_MODE codes further down.
	 */
	public static final String DEVICE_PROPERTY_STRONG_WIND_MODE="strongWindMode"; //强劲模式
	public static final String DEVICE_PROPERTY_SILENT_MODE="silentMode"; //静音模式

	/**
	 * The feature switches add Switch to a base word. co2ext becomes co2extSwitch, but pmextSwitch
	 * and fmhextSwitch do not repeat pm25ext or fMHext exactly, so none can be built by appending
	 * to the reading key.
	 */
	public static final String DEVICE_PROPERTY_CO2EXT_SWITCH = "co2extSwitch"; //CO2功能开启
	public static final String DEVICE_PROPERTY_PMEXT_SWITCH = "pmextSwitch"; //PM功能开启
	public static final String DEVICE_PROPERTY_FMHEXT_SWITCH = "fmhextSwitch"; //FMH功能开启
	public static final String DEVICE_PROPERTY_HEPA1_SWITCH = "hepa1Switch"; //Hepa1功能开启
	public static final String DEVICE_PROPERTY_HEPA2_SWITCH = "hepa2Switch"; //Hepa2功能开启
	/**
	 * heaterSwitch, heater and heaterFault are three separate keys.
	 */
	public static final String DEVICE_PROPERTY_HeaterSwitch = "heaterSwitch"; //加热功能开启
	public static final String DEVICE_PROPERTY_HEATER = "heater"; //heater
	public static final String DEVICE_PROPERTY_HEATER_FAULT = "heaterFault"; //heaterFault

	//空气净化器
	public static final int DEVICE_TYPE_AIR_CLEANER = 0x01;
	//新风
	public static final int DEVICE_TYPE_FRESH_AIR = 0x02;
	//空气监测
	public static final int DEVICE_TYPE_AIR_TESTER = 0x03;

	//新风
	public static final int MODEL_TYPE_BMFA160 = 0x11;
    /**
     * Model-type codes sit in their own int range: 0x11 and 0x12 here, and 0x31 and 0x32 for
     * MODEL_TYPE_BMI700A and MODEL_TYPE_BMI1000A at the end. They are apart from the device-type
     * codes 0x01 to 0x03.
     */
    public static final int MODEL_TYPE_BMFA300 	= 0x12;

	public static final String DEVICE_PROPERTY_DETECT_MODE = "detectSwitch"; //检测开关

 	/**
 	 * User profile keys share the my_ prefix, while USER_LOCATION and the coordinate keys further
 	 * down use user_.
 	 */
 	public static final String USER_INFO_BIRTHDAY="my_birthday"; //用户属性-生日
	public static final String USER_INFO_EMAIL="my_email"; //用户属性-邮件
	public static final String USER_INFO_GENDER="my_gender"; //用户属性-性别
	public static final String USER_INFO_ID="my_uuid"; //用户属性-ID
	public static final String USER_INFO_INDUSTRY="my_industry"; //用户属性-行业
	public static final String USER_INFO_NICK_NAME="my_nick_name"; //用户属性-昵称
	public static final String USER_INFO_PHONE="my_phone";//用户属性-电话号码
	public static final String USER_INFO_THIRD_PLAT="my_has_three_plat"; //绑定的第三方平台信息
	public static final String USER_LOCATION="user_location";

	//////////////////////Wifi控制指令模式//////////////////////
	public static final int CMD_CTRL_POWER_SWITCH = 0x42;
	/**
	 * Command codes are int values between 0x41 and 0x68 that fit in one byte. They are not
	 * ordered by feature, so look each one up rather than deriving it from a neighbour.
	 */
	public static final int CMD_CTRL_MUTE_SWITCH	= 0x43;
	public static final int CMD_CTRL_HAND_SWITCH	= 0x45;
	public static final int CMD_CTRL_SELECT_STATUS = 0x41;
 	public static final int CMD_CTRL_STRONG_WIND = 0x44;
 	/**
 	 * CMD_CTRL_TEMP and CMD_CTRL_STRONG_WIND both equal 0x44, so a switch on the command code
 	 * cannot list both as separate cases, and a received 0x44 alone does not say which name was
 	 * meant.
 	 */
 	public static final int CMD_CTRL_TEMP = 0x44;
	/**
	 * Read and write pairs sit next to each other: wind parameters are read with 0x5A and written
	 * with 0x5B, and system parameters are read with 0x5C and written with 0x5D.
	 */
	public static final int CMD_CTRL_READ_WIND_PARA = 0x5A;
	public static final int CMD_CTRL_AUTOMATIC	= 0x46;
	public static final int CMD_CTRL_ANION			= 0x47;
	public static final int CMD_CTRL_CHILD_LOCK	= 0x48;
	public static final int CMD_CTRL_SLEEP_MODE_SWITCH	= 0x49;
	public static final int CMD_CTRL_LED_LIGHT_SWITCH	= 0x4A;
	public static final int CMD_CTRL_LED_SCREEN_SWITCH = 0x4B;
	 
	public static final int CMD_CTRL_RADIO_SWITCH		= 0x4C;
	public static final int CMD_CTRL_CHECK_MODEL_SWITCH	= 0x4D;
	public static final int CMD_CTRL_HEAVY_POLLUTION_SWITCH	= 0x4E;		//重度污染模式开关
	public static final int CMD_CTRL_UV_SWITCH					= 0x4F;				//消毒模式开关
	
	public static final int CMD_CTRL_OUTPUT_LOOP	= 0x50;                  //输出回路
	/**
	 * CMD_CTRL_FRESH_AIR_VALVE_SWITCH shares 0x50 with CMD_CTRL_OUTPUT_LOOP, with the same limit
	 * on switch cases.
	 */
	public static final int CMD_CTRL_FRESH_AIR_VALVE_SWITCH	= 0x50;        //新风阀模式开关

	public static final int CMD_CTRL_HOT_SWITCH	= 0x51;                    //发热模式开关
	/**
	 * The auto-boot limit codes and the auto-boot switch codes run in different orders: CO2 is
	 * 0x52 and 0x66, PM2.5 is 0x53 and 0x67, and formaldehyde is 0x64 and 0x65.
	 */
	public static final int CMD_CTRL_AUTO_BOOT_LIMIT_CO2		= 0x52;                  //二氧化碳自动启动值
	public static final int CMD_CTRL_AUTO_BOOT_LIMIT_PM2_5	= 0x53;                  //PM2.5自动启动值
	public static final int CMD_CTRL_AUTO_BOOT_LIMIT_CH2O	= 0x64;                  //甲醛自动启动值
	public static final int CMD_CTRL_COMFORTABLE_TEMP_SETTING	= 0x54;      //舒适温度设置
	public static final int CMD_CTRL_BASIS_CO2_PM_HCHO		= 0x55;                //CO2/PM/甲醛基准值
	public static final int CMD_CTRL_FILTER_RESET	= 0x56;                        //滤网复位
	public static final int CMD_CTRL_SPEED_SET	= 0x57;                           //风速模式
	public static final int CMD_CTRL_SCREEN_SHOW_DATA	= 0x59;               //屏幕显示数据
	public static final int CMD_CTRL_READ_SYS_PARA	= 0x5C;                    //读取系统参数
	public static final int CMD_CTRL_WRITE_WIND_PARA	= 0x5B;                   //写入风参数
	public static final int CMD_CTRL_WRITE_SYS_PARA	= 0x5D;                     //写入系统参数
	public static final int CMD_CTRL_ENJOY_QUIET_SWITCH = 0x5E;                //静享开关
	public static final int CMD_CTRL_CO2_REBOOT_SWITCH		= 0x66;           //CO2自动启动开关
	public static final int CMD_CTRL_PM25_REBOOT_SWITCH		= 0x67;         //PM2.5自动启动开关
	public static final int CMD_CTRL_CH2O_REBOOT_SWITCH		= 0x65;        //甲醛自动启动开关
	public static final int CMD_CTRL_DEVICE_RESET	= 0x63;                      //设备复位
	
	/**
	 * CMD_CTRL_SCREEN_OPEN_SWITCH equals CMD_CTRL_ENJOY_QUIET_SWITCH at 0x5E, while
	 * CMD_CTRL_SCREEN_OPEN is a separate 0x61.
	 */
	public static final int CMD_CTRL_SCREEN_OPEN_SWITCH	= 0x5E;               //屏幕开启
	public static final int CMD_CTRL_SCREEN_OPEN	= 0x61;                        //屏幕开启开关
	public static final int CMD_CTRL_WARN_SWITCH	= 0x60;                      //开锁警告开关
	public static final int CMD_CTRL_CLEANER_SWITCH	= 0x68;                    //快速清洁开关

	//////////////////////运行模式//////////////////////
	public static final int WIND_MODE_TEMP = 0x005;
	/**
	 * Wind modes are the ints 0 to 5 written in hex: auto 0, silent 1, strong 2, manual 3 and
	 * sleep 4, with WIND_MODE_TEMP just above at 5. The differing hex widths do not change the
	 * values.
	 */
	public static final int WIND_MODE_AUTO = 0x000;
	public static final int WIND_MODE_SILENT = 0x0001;
	public static final int WIND_MODE_STRONG = 0x0002;
	public static final int WIND_MODE_MANUAL = 0x0003;
	public static final int WIND_MODE_SLEEP = 0x0004;


	public static final String SHARE_DEVICE_USER_NAME = "user_name"; //共享用户
	public static final String SHARE_DEVICE_USER_ID = "user_id";  //共享设备用户ID
	public static final String SHARE_DEVICE_USER_COUNT = "user_count";  //共享设备用户数


	public static final String POWER_CTRL_TASK_NAME = "ctrl_powe";

	/**
	 * Latitude and longitude are keys separate from USER_LOCATION.
	 */
	public static final String USER_LOCATION_LAT = "user_lat"; //用户位置
	public static final String USER_LOCATION_LON = "user_lon"; //用户位置


	//空气净化器1: CMI300A
	public static final String BAOMI_1_CMI300A = "109";
	//空气净化器1: CMI300B
	public static final String BAOMI_1_CMI300B_C_D = "10a";
	//空气净化器1: CMI300E
	public static final String BAOMI_1_CMI300E = "10b";

	//空气净化器2
	public static final String BAOMI_BMI400B_G5_3162 = "121";
	/**
	 * BAOMI_BMI400B_G5S_3162 and BAOMI_BMI400B_G5_3162 hold the same string 121, so comparing a
	 * model string against them cannot tell the two apart, even though their subdomain ids below
	 * differ.
	 */
	public static final String BAOMI_BMI400B_G5S_3162 = "121";
	/**
	 * Model codes are Strings, not numbers, so compare them with equals; 10a and 10A would be
	 * different values.
	 */
	public static final String BAOMI_BMI400B_3080 = "221";
	public static final String BAOMI_BMI400C_3080 = "222";

	public static final String BAOMI_BMI450A_3162 = "120";
	public static final String BAOMI_BMI450A_3080 = "220";

	/**
	 * Domain and subdomain ids are long, and each is declared next to its String name; keep a pair
	 * together when changing either.
	 */
	public static final long DOMAIN_MAIN_ID = 5404;
	public static final String DOMAIN_MAIN_NAME = "baomi";

	///////////////////////////////////////子域名/////////////////////////////////
	public static final long DOMAIN_AIR_PURIFIER_ID = 5562;
	public static final String DOMAIN_AIR_PURIFIER_NAME = "aircleaner";

	//空气净化器1: CMI300A
	public static final long BM_1_CMI300A_SUBDOMAIN_ID = 5944;
	public static final String BM_1_CMI300A_SUBDOMAIN = "300a";

	//空气净化器1: CMI300B C D
	public static final long BM_1_CMI300B_C_D_SUBDOMAIN_ID = 5881;
	/**
	 * Subdomain names do not all follow the model name, for example aircleanerer1st here and 300a
	 * above, so they cannot be built from the model.
	 */
	public static final String BM_1_CMI300B_C_D_SUBDOMAIN = "aircleanerer1st";
    
	//空气净化器1: CMI300E
	public static final long BM_1_CMI300E_SUBDOMAIN_ID = 5945;
	public static final String BM_1_CMI300E_SUBDOMAIN = "cmi300e";

	//空气净化器1: CMI300B 110
	public static final long BM_1_CMI300B_110_SUBDOMAIN_ID = 5947;
	public static final String BM_1_CMI300B_110_SUBDOMAIN = "cmi300b110";

	//空气净化器 2 BMI400B G5 3162
    public static final long BM_2_BMI400B_G5S_3162_SUBDOMAIN_ID = 5946;
	public static final String BM_2_BMI400B_G5S_3162_SUBDOMAIN = "bmi400bg5s3162";
    
	/**
	 * The G5 and G5S variants share a model string but have their own subdomain ids, 5948 and
	 * 5946.
	 */
	public static final long BM_2_BMI400B_G5_3162_SUBDOMAIN_ID = 5948;
	public static final String BM_2_BMI400B_G5_3162_SUBDOMAIN = "bmi400bg53162";

	//空气净化器 2 BMI400B 3080
	public static final long BM_2_BMI400B_3080_SUBDOMAIN_ID = 5922;
	public static final String BM_2_BMI400B_3080_SUBDOMAIN = "aircleanerer2nd";   

	//空气净化器 2 BMI400C 3080
	public static final long BM_2_BMI400C_3080_SUBDOMAIN_ID = 5950;
	public static final String BM_2_BMI400C_3080_SUBDOMAIN = "bmi400c3080";

	//空气净化器 2 BMI450A 3162
    public static final long BM_2_BMI450A_3162_SUBDOMAIN_ID = 5949;
	public static final String BM_2_BMI450A_3162_SUBDOMAIN = "bmi450a3162";

	//空气净化器 2 BMI450A 3080
	public static final long BM_2_BMI450A_3080_SUBDOMAIN_ID = 5951;
	public static final String BM_2_BMI450A_3080_SUBDOMAIN = "bmi450a3080";    


	//空气净化器3 BM700A
	public static final long BM_3_700A_SUBDOMAIN_ID = 5562;
	/**
	 * The BM700A id and name repeat DOMAIN_AIR_PURIFIER_ID 5562 and its name aircleaner, so a
	 * lookup by either the id or the name cannot separate the two.
	 */
	public static final String BM_3_700A_SUBDOMAIN = "aircleaner";

	//空气净化器3 BM1000B
    public static final long BM_3_1000B_SUBDOMAIN_ID = 5943;
	public static final String BM_3_1000B_SUBDOMAIN = "1000b";


	//新风内置1
	public static final long XF_BMF160_SUBDOMAIN_ID = 5893;
	public static final String XF_BMF160_SUBDOMAIN = "cmf160";

	//新风内置2
	public static final long XF_BMF300_SUBDOMAIN_ID = 5894;
	public static final String XF_BMF300_SUBDOMAIN = "cmf300";



	////////////////////////////设备类型///////////////////////////////
    public static final int MODEL_TYPE_BMI700A = 0x31;
    public static final int MODEL_TYPE_BMI1000A = 0x32;
}
