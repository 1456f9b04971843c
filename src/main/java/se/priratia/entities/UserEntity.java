/*
 * Holds the logged-in user as read from JSON through the SerializedName keys: the session token,
 * database, names, roles, groups, configs and settings. Three fields have no key and are set after
 * reading. They are settingsMap, the server app version code and name, and the delegation ids.
 * Until those setters run they stay null or 0. getUniqueKey() passes the class's simple name to
 * the base class's keyed form, so every UserEntity builds its key from "UserEntity".
 */
package se.priratia.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * The logged-in user, read from the login answer. The settings map and the server app version are
 * not in that answer: the login fills them from the settings list.
 */
public class UserEntity extends BaseEntity<Integer> {
	/**
	 * Fixed so that stored copies stay readable after the class changes.
	 */
	private static final long serialVersionUID = 1L;

	@SerializedName("Token")
	private String token;

	@SerializedName("Database")
	private String database;

	/**
	 * Has a setter, unlike the token, so it can be replaced after login.
	 */
	@SerializedName("AuthPsk")
	private String authPsk;

	@SerializedName("FirstName")
	private String firstName;

	@SerializedName("LastName")
	private String lastName;

	@SerializedName("Profession")
	private String profession;

	@SerializedName("Signature")
	private String signature;

	/**
	 * Roles arrive twice: once as a single text and once as a list.
	 */
	@SerializedName("Roles")
	private String roles;

	@SerializedName("RoleList")
	private String[] roleList;

	@SerializedName("GroupList")
	private Integer[] groupList;

	/**
	 * Read as a plain int; Status.fromInt() turns it into a device approval state.
	 */
	@SerializedName("Status")
	private int status;

	@SerializedName("RfidTag")
	private String rfidTag;

	@SerializedName("LoginMethod")
	private Integer loginMethod;

	@SerializedName("Redirect")
	private String redirect;

	@SerializedName("ServerTimeZone")
	private String serverTimeZone;

	@SerializedName("ServerDateTimeString")
	private String serverDateTimeString;

	@SerializedName("Configs")
	private ConfigEntity configs;

	@SerializedName("Settings")
	private List<SettingsEntity> settings;

	/**
	 * Not in the JSON; filled through setSettingsMap(), null until then.
	 */
	private Map<String, String> settingsMap;

	/**
	 * 0 until setServerAppVersionCode() runs.
	 */
	private int serverAppVersionCode;

	private String serverAppVersionName;

	/**
	 * The delegations the user holds, loaded after login (digital signage).
	 */
	private List<Integer> delegationIds;

	/**
	 * Device approval state, used when the configs ask for device validation.
	 */
	public enum Status {
		/**
		 * The numbers are the int values that the Status field carries.
		 */
		Pending(0),
		Approved(1),
		Rejected(2),
		Expired(3);

		private final int value;

		Status(int value) {
			this.value = value;
		}

		/**
		 * Returns null for a value that is none of these.
		 */
		public static Status fromInt(int value) {
			// Linear search over the four values, e.g. 1 gives Approved.
			for (Status status : values()) {
				if (status.value == value)
					return status;
			}
			// Callers must handle null for a status outside 0 to 3.
			return null;
		}
	}

	public String getToken() {
		return token;
	}

	public String getDatabase() {
		return database;
	}

	public String getAuthPsk() {
		return authPsk;
	}

	public void setAuthPsk(String authPsk) {
		this.authPsk = authPsk;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getProfession() {
		return profession;
	}

	public String getSignature() {
		return signature;
	}

	public String getRoles() {
		return roles;
	}

	public String[] getRoleList() {
		return roleList;
	}

	public Integer[] getGroupList() {
		return groupList;
	}

	public int getStatus() {
		return status;
	}

	public String getRfidTag() {
		return rfidTag;
	}

	public Integer getLoginMethod() {
		return loginMethod;
	}

	public String getRedirect() {
		return redirect;
	}

	public String getServerTimeZone() {
		return serverTimeZone;
	}

	public String getServerDateTimeString() {
		return serverDateTimeString;
	}

	public List<Integer> getDelegationIds() {
		return delegationIds;
	}

	public void setDelegationIds(List<Integer> delegationIds) {
		this.delegationIds = delegationIds;
	}

	public ConfigEntity getConfigs() {
		return configs;
	}

	public void setConfigs(ConfigEntity configs) {
		this.configs = configs;
	}

	public List<SettingsEntity> getSettings() {
		return settings;
	}

	public Map<String, String> getSettingsMap() {
		return settingsMap;
	}

	public void setSettingsMap(Map<String, String> settingsMap) {
		this.settingsMap = settingsMap;
	}

	public int getServerAppVersionCode() {
		return serverAppVersionCode;
	}

	public void setServerAppVersionCode(int serverAppVersionCode) {
		this.serverAppVersionCode = serverAppVersionCode;
	}

	public void setServerAppVersionName(String serverAppVersionName) {
		this.serverAppVersionName = serverAppVersionName;
	}

	@Override
	public String getUniqueKey() {
		// Uses the runtime class's simple name, so a subclass gets its own key.
		return getUniqueKey(getClass().getSimpleName());
	}
}
