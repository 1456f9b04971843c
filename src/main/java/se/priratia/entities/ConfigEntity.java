/*
 * Carries the server-side settings that switch app features on or off and tune intervals, day
 * counts and URLs. Gson fills it from JSON keys named by @SerializedName. Some flags are public
 * fields read directly, and others are private and reached through is…/get… methods. Gson builds
 * the object through the no-argument constructor, so the defaults set there stay in place for any
 * key the JSON leaves out. Primitive fields left out of the JSON stay false or 0.
 */
package se.priratia.entities;

import com.google.gson.annotations.SerializedName;

public class ConfigEntity {

	@SerializedName("AppDeviceValidation")
	private boolean appDeviceValidation;

	@SerializedName("CreateActivitiesInApp")
	private boolean createActivitiesInaApp;

	/**
	 * Public fields like this one are read and written directly by other code, with no accessor in
	 * between.
	 */
	@SerializedName("Country")
	public String country;

	/**
	 * An int, so it is 0 when "DayStart" is absent.
	 */
	@SerializedName("DayStart")
	public int dayStart;

	@SerializedName("DelegationSigning")
	private boolean delegationSigning;

	@SerializedName("DigitalSignage")
	private boolean digitalSignage;

	@SerializedName("HelpURL")
	public String helpURL;

	@SerializedName("HideResourcePnr")
	private boolean hideResourcePnr;

	@SerializedName("NotEmptyTaskSteps")
	private boolean isNotEmptyTaskStepsEnabled;

	@SerializedName("EnableTodos")
	private boolean isTodosEnabled;

	@SerializedName("Journal")
	private boolean journal;

	@SerializedName("Language")
	public String language;

	@SerializedName("Megafon")
	public boolean megafon;

	@SerializedName("MOA_MegafonPollConversationOverviewInterval")
	public int megafonPollConversationOverviewInterval;

	@SerializedName("MOA_MegafonPollMessagesInterval")
	public int megafonPollMessagesInterval;

	@SerializedName("MOA_ClientListDays")
	public int moaClientListDays;

	@SerializedName("MOA_ColleaguesVisits")
	public boolean moaColleaguesVisits;

	@SerializedName("MOA_SignDelegationText")
	public String moaDelegationText;

	@SerializedName("MOA_ForceTwofactor")
	public boolean moaForceTwofactor;

	@SerializedName("MOA_ForceUpdate")
	public boolean moaForceUpdate;

	@SerializedName("MOA_GroupTaskWords")
	public boolean moaGroupTaskWords;

	@SerializedName("MOA_HelpURL")
	public String moaHelpURL;

	@SerializedName("MOA_HideTime")
	public boolean moaHideTime;

	/**
	 * Its JSON key is "moaHideTimeMore" in lower camel case, not a key with the MOA_ prefix, so
	 * the server must send exactly that name.
	 */
	@SerializedName("moaHideTimeMore")
	public boolean moaHideTimeMore;

	@SerializedName("MOA_Language")
	public String moaLanguage;

	@SerializedName("MOA_MegafonServer")
	public String moaMegafonServer;

	@SerializedName("MOA_MegafonURL")
	public String moaMegafonURL;

	@SerializedName("MOA_NoManualTag")
	public boolean moaNoManualTag;

	@SerializedName("MOA_NoOverlapVisits")
	public boolean moaNoOverlapVisits;

	@SerializedName("MOA_OnlyAdminCanSeeClientList")
	public boolean moaOnlyAdminCanSeeClientList;

	@SerializedName("MOA_PlanOnOtherEmp")
	public boolean moaPlanOnOtherEmp;

	@SerializedName("MOA_PlanVisit")
	public boolean moaPlanVisit;

	/**
	 * Stays 0 when the key is absent. Code that reads this value gets no other fallback from this
	 * class.
	 */
	@SerializedName("MOA_SessionTimeout")
	public int moaSessionTimeout;

	@SerializedName("MOA_ShowCalOnClient")
	public boolean moaShowCalOnClient;

	@SerializedName("MOA_ShowGroupTasks")
	public boolean moaShowGroupTasks;

	@SerializedName("MOA_ShowNoteDays")
	public int moaShowNoteDays;

	@SerializedName("MOA_TagReason")
	public boolean moaTagReason;

	@SerializedName("MOA_UseMegafon")
	public boolean moaUseMegafon;

	@SerializedName("MOA_WorkEnd")
	public int moaWorkEnd;

	@SerializedName("MOA_WorkListDays")
	public int moaWorkListDays;

	@SerializedName("MOA_WorkListHistoryDays")
	public int moaWorkListHistoryDays;

	@SerializedName("MOA_WorkStart")
	public int moaWorkStart;

	@SerializedName("MOA_WorktimeStrict")
	public boolean moaWorktimeStrict;

	@SerializedName("MOA_WorktimeTab")
	public boolean moaWorktimeTab;

	@SerializedName("MyTasksShowUpcoming")
	public boolean myTasksShowUpcoming;

	@SerializedName("NoTime")
	public boolean noTime;

	@SerializedName("LandingPageLinks")
	public String pageLinks;

	@SerializedName("PlannedEmployeesUsesPlannedVisits")
	public boolean plannedEmployeesUsesPlannedVisits;

	@SerializedName("RequireMFA")
	public boolean requireMFA;

	@SerializedName("ShowWarningsVisitStart")
	public boolean showWarningsVisitStart;

	@SerializedName("UsePhraseTexts")
	private boolean usePhraseTexts;

	@SerializedName("SignsetIntegrationSystem")
	public String integrationType;

	@SerializedName("SignItSamlRecipient")
	public String signItSamlRecipient;

	@SerializedName("FileManagerAddRestrictions")
	private String fileManagerPermissions;

	/**
	 * The only boolean that defaults to true; see the constructor.
	 */
	@SerializedName("WorkNotesEnabled")
	private boolean  workNotesEnabled;

	/**
	 * These defaults hold only when the matching keys are missing from the JSON. A key that is
	 * present replaces them, so for example "WorkNotesEnabled": false turns work notes off.
	 * fileManagerPermissions starts as an empty string rather than null, so its getter does not
	 * return null when the key is missing.
	 */
	public ConfigEntity() {
		super();
		this.integrationType = "epsilon";
		this.signItSamlRecipient = "https://saml.provider.example/api/saml";
		this.fileManagerPermissions = "";
		this.workNotesEnabled = true;
	}

	/**
	 * Returns the text read from "MOA_SignDelegationText". The method name differs from both the
	 * field name and the JSON key.
	 */
	public String getDelegationInformation() {
		return this.moaDelegationText;
	}

	public String getFileManagerPermissions() {
		return this.fileManagerPermissions;
	}

	public String getPageLinks() {
		return this.pageLinks;
	}

	public boolean isAppDeviceValidation() {
		return this.appDeviceValidation;
	}

	public boolean isCreateActivitiesInaApp() {
		return this.createActivitiesInaApp;
	}

	public boolean isDelegationSigning() {
		return this.delegationSigning;
	}

	public boolean isDigitalSignage() {
		return this.digitalSignage;
	}

	public boolean isHideResourcePnr() {
		return this.hideResourcePnr;
	}

	public boolean isJournal() {
		return this.journal;
	}

	public boolean isNotEmptyTaskStepsEnabled() {
		return this.isNotEmptyTaskStepsEnabled;
	}

	/**
	 * Reads a field declared just below, which is filled from the "MoaRequireNetworkTimeSetting"
	 * key. It is false when that key is absent.
	 */
	public boolean isRequireNetworkTimeSetting() {
		return this.MoaRequireNetworkTimeSetting;
	}

	@SerializedName("MoaRequireNetworkTimeSetting")
	private boolean MoaRequireNetworkTimeSetting;

	public boolean isTodosEnabled() {
		return this.isTodosEnabled;
	}

	public boolean isUsePhraseTexts() {
		return this.usePhraseTexts;
	}

	public boolean isWorkNotesEnabled() {
		return this.workNotesEnabled;
	}

	/**
	 * Named like the public field it returns; callers can use either the method or the field and
	 * get the same value.
	 */
	public boolean showWarningsVisitStart() {
		return this.showWarningsVisitStart;
	}

}
