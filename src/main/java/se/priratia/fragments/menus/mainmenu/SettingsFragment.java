/*
 * Backs the settings screen with a preference fragment: it inflates preferences from an XML
 * resource, hides entries based on the current user, device features and installed apps, and sends
 * clicks on a fixed list of keys through one shared click listener. Setup happens in order:
 * super.onCreate runs onCreatePreferences, which loads stored values and builds the stats
 * listener, and onCreate then attaches the click listeners; onViewCreated separately loads a
 * cached value into helpUrl for the help and about entries. Several flows finish asynchronously:
 * the ringtone picker returns through onActivityResult, a stats request draws a bar chart into a
 * bitmap shown in a dialog, a finished download starts a package install, and an NFC scan
 * navigates to a numpad screen.
 */
package se.priratia.fragments.menus.mainmenu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.codec.binary.Base32;

import se.priratia.MainActivity;
import se.priratia.MainApp;
import se.priratia.dialogs.NotifyDialog;
import se.priratia.entities.UserStatsEntity;
import se.priratia.journal.storage.room.RoomDeleteAllEntries;
import se.priratia.listeners.OnNFCScanListener;
import se.priratia.logging.Logger;
import se.priratia.mobilomsorg.R;
import se.priratia.requests.RequestUtil;
import se.priratia.requests.filedownload.HttpFileDownloader;
import se.priratia.requests.filedownload.IHttpFileDownloaderListener;
import se.priratia.requests.filedownload.IHttpFileDownloaderWorker;
import se.priratia.requests.interfaces.OnRequestListener;
import se.priratia.storage.cache.CacheableData;
import se.priratia.utils.CalendarUtil;
import se.priratia.utils.TokenCalculator;
import se.priratia.utils.Utils;
import se.priratia.utils.WorkManagerUtils;

public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener, IHttpFileDownloaderListener {

    /**
     * Dialog that shows the stats chart; kept so a new stats result can dismiss the one already
     * showing and the close button can reach it.
     */
    private AlertDialog statsDialog;
    /**
     * Written by the stats listener just before drawUserStats runs, which reads its object as a
     * UserStatsEntity; it must be set before any drawing call.
     */
    private CacheableData statsData;

    private OnRequestListener userStatsListener;

    /**
     * Application singleton captured when the fragment is constructed, used for preference reads
     * and writes and current-user checks.
     */
    private MainApp app = MainApp.getInstance();
    /**
     * Stays false until loadPreferenceValues has written the stored phone number, so that write
     * does not trigger the phone-updated dialog in onSharedPreferenceChanged.
     */
    private boolean cellphoneReady = false;
    private RequestUtil requestUtil;
    /**
     * Filled only when the cached request in onViewCreated returns data; until then the help entry
     * does nothing when clicked.
     */
    private String helpUrl;
    private AlertDialog pendingDialog;

    public SettingsFragment() {
        // The request helper is a singleton, so every instance of this fragment shares it.
        requestUtil = RequestUtil.getInstance();
    }

    /**
     * Copies stored values into the preference widgets; each key must exist in the inflated
     * resource, or findPreference returns null and the cast widget call throws.
     */
    private void loadPreferenceValues() {
        String cellpPref = app.getPreferenceString("pref_cellphone_number");
        EditTextPreference phoneNumber = (EditTextPreference) findPreference("pref_cellphone_number");
        // setText persists the value while the change listener is already registered, so
        // cellphoneReady is still false here and no dialog is shown for this initial write.
        phoneNumber.setText(cellpPref);
        cellphoneReady = true;

        // Load and set pref values
        CheckBoxPreference barcodePref = (CheckBoxPreference) findPreference("pref_barcode_button");
        barcodePref.setChecked(app.getPreferenceBoolean("pref_barcode_button"));

        CheckBoxPreference hideDoneVisitsPref = (CheckBoxPreference) findPreference("pref_hide_done_visits");
        hideDoneVisitsPref.setChecked(app.getPreferenceBoolean("pref_hide_done_visits"));

        CheckBoxPreference prefAlarmEnabled = (CheckBoxPreference) findPreference("pref_alarm_enabled");
        prefAlarmEnabled.setChecked(app.getPreferenceBoolean("pref_alarm_enabled"));

        CheckBoxPreference prefAlarmVibrate = (CheckBoxPreference) findPreference("pref_alarm_vibrate");
        prefAlarmVibrate.setChecked(app.getPreferenceBoolean("pref_alarm_vibrate"));

        CheckBoxPreference prefDisableMegafonPolling = (CheckBoxPreference) findPreference("pref_disable_megafon_polling");
        prefDisableMegafonPolling.setChecked(app.getPreferenceBoolean("pref_disable_megafon_polling"));
    }

    /**
     * Hides the barcode preference when the scanner app is installed.
     * @param force Hide the preference even if the scanner app is not installed.
     */
    private void updateBarcodePref(boolean force) {
        // The scanner entry is hidden when a launch intent exists for the scanner package, or
        // unconditionally when force is true, which installBarcodeScanner uses once it has started
        // the installer.
        if (Utils.findLaunchIntent(getMainActivity().getPackageManager(), "com.google.zxing.client.android") != null
                || force) {
            Preference barcodePref = this.getPreferenceScreen().findPreference("pref_barcode");
            // The null check keeps this quiet when the screen has no such key.
            if (barcodePref != null) {
                barcodePref.setVisible(false);
            }
        }
    }

    /**
     * Draws a waiting text into the stats bitmap when no cached stats arrived.
     */
    private void drawLoadingMessage(Canvas canvas, int screenWidth, int screenHeight, float density) {

        int padding = (int)(15 * density);
        // With displacement equal to screenHeight minus 8 padding, the text's y works out to 2
        // padding whatever the height; for density 2, padding is 30 and the text sits at y 60, x a
        // quarter of the width minus 120.
        int displacement = screenHeight - padding * 8;
        Paint wait = new Paint();
        wait.setColor(Color.BLACK);
        wait.setTextSize(20 * density);
        canvas.drawText(getString(R.string.getting_data_from_server), ((float) (screenWidth * 0.25)) - 4 * padding, (screenHeight - padding * 3) - displacement - padding * 3, wait);
    }

    /**
     * Draws two vertical bars, planned time in green and visited time in red, each scaled as a
     * fraction of the scheduled time, with the bars' base 3 padding above the bottom and full
     * height equal to displacement.
     */
    private void drawUserStats(Canvas canvas, int screenWidth, int screenHeight, float density) {

        int padding = (int)(15 * density);
        // displacement is the full bar height: for density 2 and a 1920 pixel high screen, padding
        // is 30 and displacement is 1920 minus 240, which is 1680.
        int displacement = screenHeight - padding * 8;
        float barLeft = (float) (0.5 * screenWidth);
        float textLeft = (float) (0.25 * screenWidth);
        float valueLeft = (float) (0.75 * screenWidth);

        // Reads the entity from statsData, so the caller has to set statsData first.
        UserStatsEntity userStats = (UserStatsEntity) statsData.getObject();

        // Line separating title
        Paint blackPaint = new Paint();
        blackPaint.setStrokeWidth(3);
        blackPaint.setColor(Color.BLACK);
        // Title separator drawn 25 density-scaled pixels above the bottom of the bitmap.
        canvas.drawLine(padding, screenHeight - 25 * density, screenWidth - padding, screenHeight - 25 * density, blackPaint);

        Paint whitePaint = new Paint();
        whitePaint.setColor(Color.BLACK);
        whitePaint.setTextSize(20 * density);

        // Green bar
        Paint greenPaint = new Paint();
        greenPaint.setColor(Color.GREEN);
        // Fraction of scheduled minutes already planned; 300 planned of 400 scheduled gives 0.75,
        // so with displacement 1680 the bar is 1260 pixels tall.
        float plannedTime = (float) userStats.getPlannedTime() / userStats.getScheduledTime();
        float plannedDisplacement = plannedTime * displacement;
        // Horizontal line marking 100 percent, drawn at the top of the bar area; with the numbers
        // above it sits at y 1920 minus 1770, which is 150.
        canvas.drawLine(padding, screenHeight - (displacement + padding * 3), screenWidth - padding, screenHeight - (displacement + padding * 3), blackPaint);
        canvas.drawText(CalendarUtil.formatDate(userStats.getDate()), textLeft - padding * 4, (screenHeight - (displacement + padding * 3)) - padding * 3, whitePaint);
        // Scheduled minutes are divided by 60 to print hours.
        canvas.drawText(getString(R.string.scheduled_time) + ": " + Utils.formatDecimal((double) userStats.getScheduledTime() / 60) + " " + getString(R.string.hours_short), textLeft - padding * 4, (screenHeight - (displacement + padding * 3)) - padding, whitePaint);
        float greenTop, greenTextTop;
        // Values above 100 percent are clamped: the bar stops at the 100 percent line and its
        // label moves 2 padding below the top so it stays inside the bar; 500 of 400 minutes gives
        // a top of 150 and a label at 210.
        if (plannedDisplacement > displacement) {
            greenTop = screenHeight - padding * 3 - displacement;
            greenTextTop = greenTop + padding * 2;
        } else {
            // Normal case: the 0.75 example gives a top of 1920 minus 90 minus 1260, which is 570,
            // and the label one padding above at 540.
            greenTop = screenHeight - padding * 3 - plannedDisplacement;
            greenTextTop = greenTop - padding;
            // If the label would reach the 100 percent line or above, it is drawn at the bar top
            // instead.
            if (greenTextTop <= screenHeight - (displacement + padding * 3)) {
                greenTextTop = greenTop;
            }
        }
        // The green bar spans from 2 padding to one padding left of the screen middle.
        canvas.drawRect(padding * 2, greenTop, barLeft - padding, screenHeight - padding * 3, greenPaint);
        canvas.drawText(getString(R.string.planned_time), textLeft - padding * 4, screenHeight, whitePaint);
        canvas.drawText(Utils.formatDecimal(plannedTime * 100) + "% (" + Utils.formatDecimal((double) userStats.getPlannedTime() / 60) + " "
                + getString(R.string.hours_short) + ")", textLeft - padding * 4, greenTextTop, whitePaint);

        // Red bar
        Paint redPaint = new Paint();
        redPaint.setColor(Color.RED);
        // Same scaling as the green bar, using visited minutes.
        float visitedTime = (float) userStats.getVisitedTime() / userStats.getScheduledTime();
        float visitedDisplacement = visitedTime * displacement;
        float redTop, redTextTop;
        // Unlike the green bar, a clamped red label is drawn at the bar top, not moved down.
        if (visitedDisplacement > displacement) {
            redTop = screenHeight - padding * 3 - displacement;
            redTextTop = redTop;
        } else {
            redTop = screenHeight - padding * 3 - visitedDisplacement;
            redTextTop = redTop - padding;
            if (redTextTop <= screenHeight - (displacement + padding * 3)) {
                redTextTop = redTop;
            }
        }
        // The red bar spans from one padding right of the middle to 2 padding from the right edge.
        canvas.drawRect(barLeft + padding, redTop, screenWidth - (padding * 2), screenHeight - padding * 3, redPaint);
        canvas.drawText(getString(R.string.done_time), valueLeft - padding * 5, screenHeight, whitePaint);
        canvas.drawText(Utils.formatDecimal(visitedTime * 100) + "% (" + Utils.formatDecimal((double) userStats.getVisitedTime() / 60) + " "
                + getString(R.string.hours_short) + ")", valueLeft - padding * 5, redTextTop, whitePaint);
    }

    /**
     * The stored string may be null when nothing was chosen or empty when silent was chosen; the
     * picker setup treats these two cases differently.
     */
    private String getAlarmSound() {
        return app.getPreferenceString("pref_alarm_sound");
    }

    private void saveAlarmSound(String soundUri) {
        // Saves the picked URI as a string, with an empty string standing for silent.
        app.setPreferenceSettingsString("pref_alarm_sound", soundUri);
    }

    /**
     * Show unique id.
     */
    private void showUniqueId() {
        // Shows the stored unique id as the summary of its preference entry.
        PreferenceScreen ps = this.getPreferenceScreen();
        String uniqueId = app.getPreferenceString("UniqueId");
        ps.findPreference("pref_unique_id").setSummary(uniqueId);
    }

    /**
     * Show app version.
     */
    private void showVersion() {
        PreferenceScreen ps = this.getPreferenceScreen();
        // Summary text comes from the app's version info.
        ps.findPreference("pref_version").setSummary(app.getVersionInfo());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        noOpSetup();

        // The cached result holds a serializable CacheableData whose object is used as the help
        // URL string, read later by the help and about entries.
        OnRequestListener cachedListener = new OnRequestListener() {
            @Override
            public void onRequestResult(int cached, int responseCode, Bundle resultData) {
                if(resultData != null) {
                    // resultData being present does not mean the cached entry is present; the cast
                    // object is used directly.
                    CacheableData mReceivedCachedData = (CacheableData) resultData.getSerializable("cached_data");
                    helpUrl = (String) mReceivedCachedData.getObject();
                }
            }
        };
        requestUtil.loadCachedStats(cachedListener);
    }

    @Override
    public void onCreatePreferences(Bundle icicle, String forPrefs) {

        // Preferences are inflated from the resource before the shared preferences name is set on
        // the manager.
        setPreferencesFromResource(R.xml.preference, forPrefs);

        // some config options
        PreferenceManager preferenceManager = getPreferenceManager();
        preferenceManager.setSharedPreferencesName("CarePrefsFile");

        // Without a signed-in user setup stops here: nothing is hidden, no change listener is
        // registered, userStatsListener stays null and loadPreferenceValues is not run, so
        // cellphoneReady stays false.
        if(app.getCurrentUser() == null) {
            return;
        }

        PreferenceScreen sp = this.getPreferenceScreen();
        // Registers this fragment for changes on the screen's shared preferences, which drives the
        // phone-number dialog.
        sp.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        // The help entry depends on a helpURL key in the user's settings map from the server.
        if(!app.getCurrentUser().getSettingsMap().containsKey("helpURL"))
        {
            // No help URL parameter returned by server, hide help button
            if(this.findPreference("category_settings") != null) {
                this.findPreference("pref_help").setVisible(false);
            }
        }

        showVersion();
        showUniqueId();

        // Passing false hides the scanner entry only if the scanner app is already installed.
        updateBarcodePref(false);

        // The NFC tag login entry is shown only when the app reports NFC as available.
        if(!app.isNfcAvailable()) {
            this.findPreference("pref_init_tag_login").setVisible(false);
        }

        // The one-time password entry needs a stored auth key, since its click decodes that key.
        if(Utils.isBlank(app.getCurrentUser().getAuthPsk())) {
            // User has not enabled OTP
            this.findPreference("pref_show_otp").setVisible(false);
        }

        // Roles are lower-cased with the default locale and searched for the given substring; a
        // null role string counts as not matching.
        if(app.getCurrentUser().getRoles() == null || !app.getCurrentUser().getRoles().toLowerCase(Locale.getDefault()).contains("administrat\u00f6r")) {
            // If user is not administrator, hide the admin-only preferences
            this.findPreference("pref_cellphone_number").setVisible(false);
            this.findPreference("pref_clear_app").setVisible(false);
            this.findPreference("pref_clean_wm_queue").setVisible(false);
        }

        // Built once here and reused by every stats click; each result replaces the previous
        // dialog rather than stacking a second one.
        this.userStatsListener = new OnRequestListener() {
            @Override
            public void onRequestResult(int cached, int responseCode, Bundle resultData) {
                if (statsDialog != null && statsDialog.isShowing()) {
                    statsDialog.dismiss();
                }

                // Skips drawing when the fragment is detached or there is no result bundle, after
                // any old dialog has already been closed.
                if (getContext() != null && resultData != null) {
                    DisplayMetrics metrics = getResources().getDisplayMetrics();
                    float density = metrics.density;
                    int screenWidth = metrics.widthPixels;
                    int screenHeight = metrics.heightPixels;


                    View view = View.inflate(getContext(), R.layout.dialog_settings_user_stats, null);
                    ImageView statsImage = view.findViewById(R.id.img_user_stats);

                    // The bitmap is full screen size at 4 bytes per pixel, so a 1080 by 1920
                    // screen uses 8,294,400 bytes per stats dialog.
                    Bitmap bitmapCanvas = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmapCanvas);

                    // Stored in the field because drawUserStats reads statsData, not a parameter.
                    statsData = (CacheableData) resultData.getSerializable("cached_data");
                    if (statsData != null) {
                        // Draw the stats on the canvas
                        drawUserStats(canvas, screenWidth, screenHeight, density);
                    } else {
                        // No cached stats found, show loading text
                        drawLoadingMessage(canvas, screenWidth, screenHeight, density);
                    }

                    statsImage.setImageBitmap(bitmapCanvas);

                    // A fresh dialog replaces the field each time; the close button dismisses
                    // whatever the field holds when clicked.
                    statsDialog = new AlertDialog.Builder(getMainActivity()).create();
                    statsDialog.setView(view);
                    statsDialog.show();

                    View btnClose = view.findViewById(R.id.close_user_stats);
                    btnClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            statsDialog.dismiss();
                        }
                    });
                }
            }
        };

        loadPreferenceValues();
    }

    /**
     * Attaches one shared listener that branches on the clicked key; the key must exist in the
     * screen or setOnPreferenceClickListener is called on null.
     */
    private void attachClickListener(String key) {

        Preference settingsItem = this.getPreferenceScreen().findPreference(key);

        settingsItem.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                String preferenceKey = preference.getKey();

                // Opens the system notification-sound picker, marking the currently saved choice,
                // with results returning to onActivityResult under request code 3000.
                if (preferenceKey.equalsIgnoreCase("pref_alarm_sound")) {
                    Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
                    Uri defaultNotificationUri = Settings.System.DEFAULT_NOTIFICATION_URI;
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, defaultNotificationUri);
                    String existingValue = getAlarmSound();
                    // A null stored value means no choice yet and preselects the default
                    // notification sound, while an empty string means silent and passes a null
                    // existing URI.
                    if (existingValue != null) {
                        if (existingValue.length() == 0) {
                            // Select "Silent"
                            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
                        } else {
                            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(existingValue));
                        }
                    } else {
                        // No ringtone has been selected, set to the default
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, defaultNotificationUri);
                    }

                    startActivityForResult(intent, 3000);
                    // Only this branch returns true; the other keys fall through to false.
                    return true;
                }

                if (preferenceKey.equalsIgnoreCase("pref_clean_cache"))
                {
                    // On confirm the toast is shown first, then the app cache is cleared and all
                    // Room entries are removed by a task started with execute.
                    Utils.showConfirmDialog(getMainActivity(), getResources().getString(R.string.clean_cache_title), getResources().getString(R.string.clean_cache_summary), "JA", "NEJ", R.drawable.icon_question, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int option) {
                            if (option == DialogInterface.BUTTON_POSITIVE) {
                                Toast.makeText(getContext(), getResources().getString(R.string.clean_cache_done), Toast.LENGTH_SHORT).show();
                                app.clearCache();
                                new RoomDeleteAllEntries(getContext()).execute();
                            }
                        }
                    });
                }
                else if (preferenceKey.equalsIgnoreCase("pref_version"))
                {
                    // Show info dialog
                    NotifyDialog.newInstance(getString(R.string.version_info_title), getString(R.string.version_info)).show(getParentFragmentManager(), NotifyDialog.class.getSimpleName());
                }
                else if (preferenceKey.equalsIgnoreCase("pref_clear_app")) {
                    // clearAppListener clears all preferences and then resets the app.
                    Utils.showConfirmDialog(getMainActivity(), getString(R.string.message), getString(R.string.reset_app_question), getString(R.string.ok_upper), getString(R.string.cancel_upper), R.drawable.icon_question, clearAppListener);
                }
                else if (preferenceKey.equalsIgnoreCase("pref_clean_wm_queue")) {
                    // Clears all WorkManager queues through the helper on confirm; the dialog is
                    // cancelled either way.
                    Utils.showConfirmDialog(getMainActivity(), getString(R.string.message), getString(R.string.clean_wm_queue_question), getString(R.string.ok_upper), getString(R.string.cancel_upper), R.drawable.icon_question, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int option) {
                            if (option == DialogInterface.BUTTON_POSITIVE) {
                                WorkManagerUtils.clearAllQueues();
                            }
                            dialog.cancel();
                        }
                    });
                }
                else if (preferenceKey.equalsIgnoreCase("pref_init_tag_login")) {
                    // Opens the host activity's NFC dialog; a scanned value leads to the numpad
                    // screen.
                    startNfcScan();
                }
                else if (preferenceKey.equalsIgnoreCase("pref_barcode")) {
                    // Downloads the scanner package; onDownloadResult on this fragment receives
                    // the outcome and starts the install when complete.
                    final String url = "https://downloads.example/BarcodeScanner3.7.apk";
                    HttpFileDownloader task = new HttpFileDownloader(SettingsFragment.this);
                    task.execute(url);
                }
                else if (preferenceKey.equalsIgnoreCase("pref_help")) {
                    // Open help manual in local browser

                    if(helpUrl != null) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(helpUrl));
                        startActivity(intent);
                    }
                }
                else if (preferenceKey.equalsIgnoreCase("pref_userstats")) {
                    // The false argument is passed to the request helper as given; the result goes
                    // to userStatsListener.
                    requestUtil.fetchUserStats(false, userStatsListener);
                }
                else if (preferenceKey.equalsIgnoreCase("pref_about")) {
                    View view = View.inflate(getContext(), R.layout.dialog_about, null);
                    // Release date shown in the about dialog is a fixed millisecond timestamp, not
                    // read from the package.
                    Date apkReleaseDateObj = new Date(1760566561448L);
                    ((TextView)view.findViewById(R.id.tvReleaseDate)).setText(CalendarUtil.format2(apkReleaseDateObj, CalendarUtil.DateFormat.DATE));
                    ((TextView)view.findViewById(R.id.tvVersion)).setText(Utils.concatToString(MainApp.getInstance().getAppVersionName(), " (", MainApp.getInstance().getAppVersionCode(), ")")) ;

                    TextView about = view.findViewById(R.id.tvManufacturer);
                    about.setMovementMethod(LinkMovementMethod.getInstance());

                    // helpUrl is placed into the usage-info format string, and the result is
                    // parsed as HTML so its links can be clicked through LinkMovementMethod.
                    String info = String.format(getString(R.string.usage_info), helpUrl);
                    TextView message = view.findViewById(R.id.tvUsageInfo);
                    // On API 24 and later the flag-taking fromHtml overload is used with flags 0;
                    // older versions only have the one-argument form.
                    Spanned content = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                            ? Html.fromHtml(info, 0)
                            : Html.fromHtml(info);
                    message.setText(content);
                    message.setMovementMethod(LinkMovementMethod.getInstance());

                    AlertDialog dialog = new AlertDialog.Builder(getMainActivity()).create();
                    dialog.setView(view);
                    dialog.show();

                    view.findViewById(R.id.btnClose).setOnClickListener(v -> dialog.dismiss());
                }
                else if (preferenceKey.equalsIgnoreCase("pref_show_otp")) {
                    // The stored auth key is Base32 text; its decoded bytes are the seed from
                    // which TokenCalculator builds the displayed code.
                    Base32 base32 = new Base32();
                    byte[] seed = base32.decode(app.getCurrentUser().getAuthPsk());
                    String otp = TokenCalculator.generateToken(seed);
                    String html = "<br>";
                    html += "<h1 style=\"text-align: center;\"><b>" + otp + "</b></h1>";
                    NotifyDialog.newInstanceWithIcon(getString(R.string.show_otp_title), html, R.drawable.icon_info_24)
                            .show(SettingsFragment.this.getParentFragmentManager(), NotifyDialog.class.getSimpleName());
                }
                else if (preferenceKey.equalsIgnoreCase("pref_show_licences")) {
                    // Opens the licences dialog through the activity's navigation host.
                    Navigation.findNavController(requireActivity(), R.id.fNavHostFragment).navigate(R.id.licencesDialog);
                }
                else if (preferenceKey.equals("pref_disable_megafon_polling")) {
                    // Save settings
                    CheckBoxPreference prefDisableMegafonPolling = (CheckBoxPreference) findPreference("pref_disable_megafon_polling");
                    // The checkbox toggles before the click listener runs, so isChecked is already
                    // the new state and is saved through the app helper before the restart dialog
                    // opens.
                    app.setPreferenceBoolean("pref_disable_megafon_polling", prefDisableMegafonPolling.isChecked());

                    // Show restart dialog
                    Navigation.findNavController(requireActivity(), R.id.fNavHostFragment).navigate(R.id.restartAppDialog);
                }

                // Returning false lets the library continue its own click handling for all keys
                // except the ringtone picker.
                return false;
            }

        });
    }

    /**
     * Click listeners depend on the preference screen that super.onCreate builds, so they must be
     * attached after that call.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences are created by now, attach click listeners
        attachAllClickListeners();
    }

    private void attachAllClickListeners() {
        // Each key listed here gets the shared click listener and must appear in the preference
        // resource.
        List<String> prefs = Arrays.asList(
            "pref_alarm_sound",
            "pref_clear_app",
            "pref_clean_cache",
            "pref_clean_wm_queue",
            "pref_barcode",
            "pref_version",
            "pref_init_tag_login",
            "pref_help",
            "pref_userstats",
            "pref_about",
            "pref_show_otp",
            "pref_show_licences",
            "pref_disable_megafon_polling");

        for (String pref : prefs) {
            attachClickListener(pref);
        }
    }

    private void startNfcScan() {
        // The scan result comes back through the activity's dialog callback.
        getMainActivity().showNfcScanDialog(new OnNFCScanListener() {
            @Override
            public void onTagScanned(String nfcValue) {
                navigateToInitTag(nfcValue);
            }
        });
    }

    /**
     * Offers an app reset after the phone number changes; the reset runs only on the positive
     * button while the fragment is attached, and the dialog is cancelled in every case.
     */
    DialogInterface.OnClickListener phoneUpdatedListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int option) {
            if (option == DialogInterface.BUTTON_POSITIVE && getActivity() != null) {
                getMainActivity().resetApp();
            }
            dialog.cancel();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the ringtone picker's request code is handled here; other codes go to the
        // superclass.
        if(requestCode == 3000) {
            if(resultCode == android.app.Activity.RESULT_OK) {
                if (data != null) {
                    Uri ringtone = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    // A null picked URI, which the picker returns for silent, is saved as an empty
                    // string, matching how the picker setup reads it back.
                    String value = (ringtone != null) ? ringtone.toString() : "";
                    saveAlarmSound(value);
                }
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Get context. Used in {@code HttpFileDownloader}.
     * @return The context.
     */
    @Override
    public Context getCallerContext() {
        // Returns null with a log entry when the fragment is not attached, so the downloader gets
        // null in that case.
        if(this.getContext() == null) {
            Logger.logInfoWithTag("SettingsFragment", ": getCallerContext() - Missing context");
            return null;
        }
        return this.getContext();
    }

    /**
     * Unlike phoneUpdatedListener, this clears all stored preferences before resetting; the clear
     * still runs if the fragment has detached, while the reset needs an attached activity.
     */
    DialogInterface.OnClickListener clearAppListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int option) {
            if (option == DialogInterface.BUTTON_POSITIVE) {
                app.clearPreferences();
                if(getActivity() != null) {
                    getMainActivity().resetApp();
                }
            }
            dialog.cancel();
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        Logger.logInfoDefault("SettingsScreen -> onDestroy");

        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only phone-number changes are acted on, and only after loadPreferenceValues has set
        // cellphoneReady, so user edits show the dialog and the initial load does not.
        if(key.equals("pref_cellphone_number")) {
            try {
                if(cellphoneReady) {
                    Utils.showAlertDialog(getMainActivity(), getString(R.string.message), getString(R.string.phone_number_updated), R.drawable.icon_update, phoneUpdatedListener);
                }
            } catch(Exception ex) {
                // Any failure while showing the dialog, such as a detached fragment, is only
                // logged.
                Logger.logInfoDefault("onSharedPreferenceChanged -> " + ex.getMessage());
            }
        }
    }

    private void noOpSetup() {
    }

    //==============================================================================================
    // Helper methods
    //==============================================================================================

    private void installBarcodeScanner() {
        try {
            // Expects the downloaded file at a fixed name inside a folder under the app's internal
            // files directory.
            File dir = new File(getContext().getFilesDir(), "MobilOmsorg");
            Intent install = new Intent(Intent.ACTION_VIEW);
            File file = new File(dir, "BarcodeScanner3.7.apk");
            Uri uri;
            // From API 24 a FileProvider content URI with a read grant is used, with authority
            // being the package name plus ".fileprovider"; older versions pass a plain file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(getContext(), getMainActivity().getPackageName() + ".fileprovider", file);
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }

            install.setDataAndType(uri, "application/vnd.android.package-archive");
            startActivity(install);

            // The scanner entry is hidden as soon as the installer starts, whether or not the
            // install later succeeds.
            updateBarcodePref(true);
        } catch(Exception ex) {
            MainApp.MODE mode = MainApp.getInstance().getMode();
            // Development, test-lab and local-proxy modes show the raw exception message; other
            // modes show a localized error; the error is logged in every mode.
            if (mode == MainApp.MODE.DEV || mode == MainApp.MODE.FIREBASE_TEST_LAB || mode == MainApp.MODE.LOCALHOST_PROXY) {
                Toast.makeText(getContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getContext(), getString(R.string.barcode_install_error), Toast.LENGTH_LONG).show();
            }
            Logger.logError("SettingsScreen -> installBarcodeScanner", ex, true);
        }
    }

    //==============================================================================================
    // Navigation Events
    //==============================================================================================

    private void navigateToInitTag(String nfcValue) {
        // The scan callback may arrive after the fragment has detached, so navigation is skipped
        // without an activity.
        if(getActivity() == null) {
            return;
        }
        NavController navController = Navigation.findNavController(getActivity(), R.id.fNavHostFragment);
        // The scanned value is passed as the argument of the numpad destination.
        navController.navigate(NavigationFragmentDirections.toNumpadFragment(nfcValue));
    }

    //==============================================================================================
    // Getters & Setters
    //==============================================================================================

    public MainActivity getMainActivity() {
        // Casts the host activity, so this fragment must be hosted by MainActivity; it returns
        // null when detached.
        return (MainActivity) getActivity();
    }

    @Override
    public void onDownloadResult(IHttpFileDownloaderWorker.Response response) {
        // Complete starts the install, cancel shows a toast, error logs and shows the message with
        // a USB hint, and any other status is ignored.
        switch (response.getStatus()) {
            case DOWNLOAD_COMPLETE:
                installBarcodeScanner();
                break;
            case DOWNLOAD_CANCELED:
                Toast.makeText(getContext(), getString(R.string.download_cancel), Toast.LENGTH_LONG).show();
                break;
            case DOWNLOAD_ERROR:
                Logger.logError("SettingsScreen -> onPostExecute -> DOWNLOAD_ERROR", response.getError(), true);
                Toast.makeText(getContext(), getString(R.string.download_error) + ": " + response.getMessage()
                        + "\n" + getString(R.string.usb_connected_error), Toast.LENGTH_LONG).show();
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Dismisses pendingDialog when the view goes away, if one is set.
        if (pendingDialog != null) pendingDialog.dismiss();
    }
}
