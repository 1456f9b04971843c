package se.priratia.entities;

import android.os.Build;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import se.priratia.MainApp;
import se.priratia.utils.CalendarUtil;

public class LogMobileEntity extends BaseEntity<Integer> {

	/**
	 * Taken once when the class loads, so it must not be loaded before MainApp.getInstance() can
	 * return the app.
	 */
	private static MainApp App = MainApp.getInstance();

	@SerializedName("DateStampString")
	private String dateStampString;

	@SerializedName("SdkVersion")
	private String sdkVersion;

	@SerializedName("AppVersion")
	private String appVersion;

	@SerializedName("CellPhone")
	private String cellPhone = App.getPreferenceString("pref_cellphone_number");

	@SerializedName("PhoneId")
	public String phoneId;

	@SerializedName("UserId")
	private int userId;

	@SerializedName("LogType")
	private int logType;

	@SerializedName("LoginType")
	private int loginType;

	@SerializedName("UserName")
	private String userName;

	@SerializedName("Detail")
	private String detail;

	@SerializedName("DeviceID")
	public String deviceId;

	/**
	 * Stamps the entry with the device clock in DATE_LONG_TIME format, the SDK level as text
	 * (SDK_INT 33 becomes "33") and the app version. userId stays 0 when App.getCurrentUser() returns
	 * null.
	 */
	public LogMobileEntity() {
		super();
		this.dateStampString = CalendarUtil.format2(new Date(), CalendarUtil.DateFormat.DATE_LONG_TIME);
		this.sdkVersion = Integer.toString(Build.VERSION.SDK_INT);
		this.appVersion = App.getAppVersionName();
		BaseEntity user = App.getCurrentUser();
		if (user != null)
			this.userId = (Integer) user.getID();
	}

	/**
	 * this() runs first, and then the userId passed in replaces any ID taken from the current
	 * user.
	 */
	public LogMobileEntity(int userId, String userName, int loginType, int logType, String detail, String deviceId) {
		this();
		this.logType = logType;
		this.loginType = loginType;
		this.userId = userId;
		this.userName = userName;
		this.detail = detail;
		this.deviceId = deviceId;
	}

	@Override
	public String getUniqueKey() {
		return super.getUniqueKey(this.getClass().getSimpleName());
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public void setLogType(int logType) {
		this.logType = logType;
	}

	@Override
	public Integer getDefaultID() {
		return -1;
	}

	@Override
	public Integer getID() {
		return -1;
	}
}
