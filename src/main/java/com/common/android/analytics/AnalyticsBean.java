/*
 * Holds one analytics event plus the device and app details sent with it, and turns them into a
 * URL query string. Callers fill the fields through the setters; toString then writes a fixed set
 * of keys in a fixed order, each as "&key=value". keyAppendValue drops null or empty strings,
 * URL-encodes the other strings through urlEncode, and writes non-string values such as
 * install_time as they are. The class is Serializable so that a filled bean can travel as an
 * Intent extra to AnalyticsReceiver.
 */
package com.common.android.analytics;

import android.util.Log;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AnalyticsBean implements Serializable{
	
	/**
	 * Set explicitly so the serialized form does not rely on a UID computed from the class shape,
	 * which would change when members are added.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * 项目Id
	 */
	private String buddleId;
	/**
	 * 平台
	 */
	private int platform;
	/**
	 * 设备唯一标识id,一对一的关系
	 */
	private String UDID;
	
	private String country;
	
	private String deviceModel;
	
	private String carrier;
	
	private String firmwareVersion;
	
	/**
	 * Being a primitive long, it is boxed and never null, so toString always writes it, for
	 * example "&install_time=0" when it was never set, and it is not URL-encoded.
	 */
	private long install_time;
	
	private String language;
	
	private long eventTime;
	
	private long serverTime;
	
	private String timeZone;
	/**
	 * 分析服务器最终统计的事件名称
	 */
	private String eventName;
	
	private String  eventValue;
	/**
	 * 分析服务 器最终统计的事件类别
	 */
	private String eventCategory;
	
	private String eventAction;
	
	private String eventLabel;
	
	private String eventId;
	/**
	 * 分析SDK版本
	 */
	private String analyticVersion;
	
	private String appVersion;
	/** 
	 * 这个设备的google advertising id 如果是在google play可以获得就放到这里
	 */
	private String gaId;
	/**
	 * 如果在google play或第三方市场无法获得gaid，这个字段需要从SDK中获取,用android id就行了，此处需要注意防止获取不到
	 */
	private String androidId;
	/**
	 * 设备类型，表示终端设备，比如：iPhone，也可以是sumsung，HTC等制造商
	 */
	private String deviceType;
	/**
	 * 设备OS版本号
	 */
	private String deviceOS;
	
	private String wifi;
	
	private String dpi;
	
	private String screen;
	
	private String rootedDevice;
	
	private String isProtrait;
	
	private String sessionId;
	/**
	 * 请求的时间戳
	 */
	private String timesTamp;
	
	/**
	 * The five extension fields are written last, as ext1 to ext5, each only when non-empty.
	 */
	private String ext1;
	
	private String ext2;
	
	private String ext3;
	
	private String ext4;
	
	private String ext5;
	
	public String getBuddleId() {
		return buddleId;
	}
	public void setBuddleId(String buddleId) {
		this.buddleId = buddleId;
	}
	public int getPlatform() {
		return platform;
	}
	public void setPlatform(int platform) {
		this.platform = platform;
	}
	public String getAppVersion() {
		return appVersion;
	}
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
	public String getUDID() {
		return UDID;
	}
	public void setUDID(String uDID) {
		UDID = uDID;
	}
	public String getSessionId() {
		return sessionId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
		public String getCountry() {
			return country;
		}
		public void setCountry(String country) {
			this.country = country;
		}
		public String getDeviceModel() {
			return deviceModel;
		}
		public void setDeviceModel(String deviceModel) {
			this.deviceModel = deviceModel;
		}
		public String getCarrier() {
			return carrier;
		}
		public void setCarrier(String carrier) {
			this.carrier = carrier;
		}
		public String getFirmwareVersion() {
			return firmwareVersion;
		}
		public void setFirmwareVersion(String firmwareVersion) {
			this.firmwareVersion = firmwareVersion;
		}
		public long getInstall_time() {
			return install_time;
		}
		public void setInstall_time(long install_time) {
			this.install_time = install_time;
		}
		public String getLanguage() {
			return language;
		}
		public void setLanguage(String language) {
			this.language = language;
		}
		public long getEventTime() {
			return eventTime;
		}
		public void setEventTime(long eventTime) {
			this.eventTime = eventTime;
		}
		public long getServerTime() {
			return serverTime;
		}
		public void setServerTime(long serverTime) {
			this.serverTime = serverTime;
		}
		public String getTimeZone() {
			return timeZone;
		}
		public void setTimeZone(String timeZone) {
			this.timeZone = timeZone;
		}
		public String getEventName() {
			return eventName;
		}
		public void setEventName(String eventName) {
			this.eventName = eventName;
		}
		public String getEventValue() {
			return eventValue;
		}
		public void setEventValue(String eventValue) {
			this.eventValue = eventValue;
		}
		public String getEventCategory() {
			return eventCategory;
		}
		public void setEventCategory(String eventCategory) {
			this.eventCategory = eventCategory;
		}
		public String getEventAction() {
			return eventAction;
		}
		public void setEventAction(String eventAction) {
			this.eventAction = eventAction;
		}
		public String getEventLabel() {
			return eventLabel;
		}
		public void setEventLabel(String eventLabel) {
			this.eventLabel = eventLabel;
		}
		public String getEventId() {
			return eventId;
		}
		public void setEventId(String eventId) {
			this.eventId = eventId;
		}
		public String getAnalyticVersion() {
			return analyticVersion;
		}
		public void setAnalyticVersion(String analyticVersion) {
			this.analyticVersion = analyticVersion;
		}
		public String getGaId() {
			return gaId;
		}
		public void setGaId(String gaId) {
			this.gaId = gaId;
		}
		public String getAndroidId() {
			return androidId;
		}
		public void setAndroidId(String androidId) {
			this.androidId = androidId;
		}
		public String getDeviceType() {
			return deviceType;
		}
		public void setDeviceType(String deviceType) {
			this.deviceType = deviceType;
		}
		public String getDeviceOS() {
			return deviceOS;
		}
		public void setDeviceOS(String deviceOS) {
			this.deviceOS = deviceOS;
		}
		public String getWifi() {
			return wifi;
		}
		public void setWifi(String wifi) {
			this.wifi = wifi;
		}
		public String getDpi() {
			return dpi;
		}
		public void setDpi(String dpi) {
			this.dpi = dpi;
		}
		public String getScreen() {
			return screen;
		}
		public void setScreen(String screen) {
			this.screen = screen;
		}
		public String getRootedDevice() {
			return rootedDevice;
		}
		public void setRootedDevice(String rootedDevice) {
			this.rootedDevice = rootedDevice;
		}
		public String getIsProtrait() {
			return isProtrait;
		}
		public void setIsProtrait(String isProtrait) {
			this.isProtrait = isProtrait;
		}
		public String getTimesTamp() {
			return timesTamp;
		}
		public void setTimesTamp(String timesTamp) {
			this.timesTamp = timesTamp;
		}
		public String getExt1() {
			return ext1;
		}
		public void setExt1(String ext1) {
			this.ext1 = ext1;
		}
		public String getExt2() {
			return ext2;
		}
		public void setExt2(String ext2) {
			this.ext2 = ext2;
		}
		public String getExt3() {
			return ext3;
		}
		public void setExt3(String ext3) {
			this.ext3 = ext3;
		}
		public String getExt4() {
			return ext4;
		}
		public void setExt4(String ext4) {
			this.ext4 = ext4;
		}
		public String getExt5() {
			return ext5;
		}
		public void setExt5(String ext5) {
			this.ext5 = ext5;
		}
	/**
	 * Every key from platform to ext5 is appended in this order; platform always yields a value,
	 * so the result always starts with "&platform=" and is never empty. For example, platform 0,
	 * analyticVersion "1.2" and language "en US" with the other strings null gives
	 * "&platform=gp&analytic_version=1.2&install_time=0&language=en+US". Keys do not always match
	 * field names: buddleId goes out as bundleid and isProtrait as is_portrait.
	 */
	@Override
	public String toString() {
		
		return new StringBuffer().append(keyAppendValue("platform", getPlatformStr(getPlatform()))).append(keyAppendValue("analytic_version", getAnalyticVersion()))
		.append(keyAppendValue("bundleid", getBuddleId()))
		.append(keyAppendValue("app_version", getAppVersion()))
		.append(keyAppendValue("gaid", getGaId()))
		.append(keyAppendValue("country", getCountry()))
		.append(keyAppendValue("device_type", getDeviceType()))
		.append(keyAppendValue("device_model", getDeviceModel()))
		.append(keyAppendValue("device_os", getDeviceOS()))
		.append(keyAppendValue("firmware_version", getFirmwareVersion()))
		.append(keyAppendValue("wifi", getWifi()))
		.append(keyAppendValue("carrier", getCarrier()))
		.append(keyAppendValue("install_time", getInstall_time()))
		.append(keyAppendValue("language", getLanguage()))
		.append(keyAppendValue("timezone", getTimeZone()))
		.append(keyAppendValue("dpi", getDpi()))
		.append(keyAppendValue("screen", getScreen()))
		.append(keyAppendValue("rooted_device", getRootedDevice()))
		.append(keyAppendValue("is_portrait", getIsProtrait()))
		.append(keyAppendValue("session_id", getSessionId()))
		.append(keyAppendValue("timestamp", getTimesTamp()))
		.append(keyAppendValue("event_id", getEventId()))
		.append(keyAppendValue("event_category", getEventCategory()))
		.append(keyAppendValue("event_action", getEventAction()))
		.append(keyAppendValue("event_label", getEventLabel()))
		.append(keyAppendValue("event_value", getEventValue()))
		.append(keyAppendValue("ext1", getExt1()))
		.append(keyAppendValue("ext2", getExt2()))
		.append(keyAppendValue("ext3", getExt3()))
		.append(keyAppendValue("ext4", getExt4()))
		.append(keyAppendValue("ext5", getExt5()))
		.toString();
	}
	
	/**
	 * Returns "" for null and for an empty String, so absent fields leave no key at all. A
	 * non-empty String is URL-encoded before joining; any other object is appended through its own
	 * toString without encoding, which for a number such as install_time yields only digits and a
	 * possible minus sign.
	 */
	private String keyAppendValue(String name, Object dv){
		if(dv!=null){
			if(dv instanceof String){
				// A string made only of spaces is not empty here, so it is kept and encoded, for
				// example " " becomes "+".
				if(dv.toString().isEmpty()){
					return "";
				}else{					
					String str = dv.toString();
					Log.d("AnalyticsBean","key = "+name);
						dv = urlEncode(str);
				}
			}
			return "&"+name+"="+dv;
		}
		return "";
	}
	/**
	 * Uses form encoding, so spaces become "+" and characters such as "&" or "=" become percent
	 * escapes, which keeps a value from breaking the pairs around it. UTF-8 is a charset every
	 * Java platform must support, so the catch and the "" fallback are not reached in practice; if
	 * they were, the caller would still write "&name=" with an empty value.
	 */
	private String urlEncode(String value){
		try {
			String encodeString = URLEncoder.encode(value,"UTF-8");
			Log.d("AnalyticsBean","After encode = "+encodeString);
			return encodeString;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}
	/**
	 * Only 33 maps to "amz"; any other value maps to "gp".
	 */
	private String getPlatformStr(int platform){
		return platform == 33 ? "amz" : "gp";
	}
}
