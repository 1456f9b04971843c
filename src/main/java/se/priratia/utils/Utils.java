/*
 * Static helpers for text and number formatting, hex and hash encoding, colour strings, dialogs,
 * keyword lookup, status icons and small Android conveniences. Several of them read state through
 * MainApp.getInstance(): the current user's configs and settings map, keyword titles and stored
 * preferences. settingEquals and isSignStatusHidden therefore need a signed-in user, while
 * promptAutomaticTimeSetting and isSignitIntegration check for one first. Hashes flow from
 * sha256Hex or randomMd5Hex into bytesToHex, and keyword id lists pass through splitCommaList
 * before each id is looked up. The only mutable static state is lastClickTime, which every caller
 * of isFastClick shares.
 */
package se.priratia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import se.priratia.MainApp;
import se.priratia.components.EntityCollection;
import se.priratia.entities.ResourceEntity;
import se.priratia.interfaces.IEntity;
import se.priratia.logging.Logger;
import se.priratia.mobilomsorg.R;

@SuppressWarnings({"deprecation"})
public class Utils {
    // Log tag passed to Logger when hashing fails in sha256Hex.
    private final static String TAG = Utils.class.getSimpleName();

    /**
     * A question with a positive and a negative button; both hand the listener their button.
     */
    public static void showDialog(Context context, String title, String message, String positive, String negative, int iconRes,
                                  android.content.DialogInterface.OnClickListener listener) {
        // Uses the androidx dialog and keeps the default cancelable behaviour, unlike
        // showAlertDialog and showConfirmDialog below.
        new androidx.appcompat.app.AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setIcon(iconRes)
                .setPositiveButton(positive, listener)
                .setNegativeButton(negative, listener)
                .show();
    }

    public static boolean isNullOrEmpty(String str) {
        // Whitespace counts as content here: "  " gives false, while isBlank("  ") gives true.
        return str == null || str.isEmpty();
    }

    /**
     * Draws a line through the view's text (a crossed-out journal note).
     */
    public static void applyStrikeThrough(android.widget.TextView view) {
        // OR sets only the strike-through bit and keeps the view's other paint flags.
        view.setPaintFlags(view.getPaintFlags() | android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
    }

    public static void clearStrikeThrough(android.widget.TextView view) {
        // AND with the complement clears only the strike-through bit; the other paint flags are
        // untouched.
        view.setPaintFlags(view.getPaintFlags() & ~android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);
    }

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    // Returns true only when it has shown the dialog, so the caller can tell that the user was
    // asked to turn on automatic time.
    public static boolean promptAutomaticTimeSetting(final Context ctx){

        MainApp mainApp = MainApp.getInstance();

        // Only users whose configs require network time are prompted; with no current user,
        // nothing happens.
        if(mainApp.getCurrentUser() != null && mainApp.getCurrentUser().getConfigs().isRequireNetworkTimeSetting()) {
            try {
                // AUTO_TIME is 1 when the device takes its time from the network; any other value
                // triggers the prompt.
                int iAutoTimeOnState = Settings.Global.getInt(ctx.getContentResolver(), Settings.Global.AUTO_TIME);
                if (iAutoTimeOnState != 1) {
                    Utils.showConfirmDialog(ctx, ctx.getString(R.string.message), ctx.getString(R.string.automatic_time_error), ctx.getString(R.string.yes), ctx.getString(R.string.no), R.drawable.icon_question, (dialogInterface, i) -> {
                        // The same listener gets both buttons, so only the positive one opens the
                        // system date settings.
                        if(i == DialogInterface.BUTTON_POSITIVE) {
                            ctx.startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
                        }
                    });
                    return true;
                }
                else {
                    return false;
                }
            }
            catch (Settings.SettingNotFoundException e) {
                // A missing setting is treated as nothing to prompt, so the method returns false.
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }

    // Expects a current user; a missing key or a null value gives false instead of failing in
    // equals.
    public static boolean settingEquals(String setting, String value) {
        return (MainApp.getInstance().getCurrentUser().getSettingsMap().get(setting) != null) && MainApp.getInstance().getCurrentUser().getSettingsMap().get(setting).equals(value);
    }

    public static <T> T firstNonNull(final T item1, final T item2) {
        // Falls back to item2 even when that is also null.
        return item1 == null ? item2 : item1;
    }

    public static void removeStrikeThrough(TextView textView)
    {
        textView.setPaintFlags(textView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
    }

    // Two decimals at most, rounded toward positive infinity: 1.231 gives "1.24", -1.239 gives
    // "-1.23", 2.0 gives "2".
    public static String formatDecimal(double val) {
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        decimalFormat.setRoundingMode(RoundingMode.CEILING);
        return decimalFormat.format(val);
    }

    public static void addStrikeThrough(TextView textView)
    {
        textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    // Gives 64 uppercase hex characters for the SHA-256 of the string's UTF-8 bytes, or null when
    // hashing or encoding fails.
    private static String sha256Hex(final String val) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("SHA-256");
            final byte[] bytes = val.getBytes("UTF-8");
            digest.update(bytes, 0, bytes.length);
            return bytesToHex(digest.digest());
        }
        catch(NoSuchAlgorithmException e) {
            Logger.logError(TAG, e, false);
        }
        catch (UnsupportedEncodingException e) {
            Logger.logError(TAG, e, false);
        }
        return null;
    }
    public static String deviceIdHash(final String val) {
        // The value is wrapped in a fixed prefix and suffix before hashing, so the result differs
        // from a plain hash of the value.
        final String salt = "android_id" + val + "SALT_PLACEHOLDER";

        return sha256Hex(salt);
    }

    public static void showAlertDialog(Context context, String title, String message, Integer icon, DialogInterface.OnClickListener listener){
        // The platform dialog with setCancelable(false) can only be closed through its OK button,
        // so the listener always sees the dismissal.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(MainApp.getInstance().getString(R.string.ok_upper), listener);

        // A null icon leaves the dialog without one; a non-null value must be a drawable resource
        // id.
        if(icon != null)
            builder.setIcon(context.getResources().getDrawable(icon));

        builder.create().show();
    }

    // Not cancelable, so the user must pick yes or no; both buttons report to the one listener,
    // which tells them apart by the button argument.
    public static void showConfirmDialog(Context context, String title, String message, String yes, String no, Integer icon, DialogInterface.OnClickListener listener){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(yes, listener)
                .setNegativeButton(no, listener);

        if(icon != null)
            builder.setIcon(context.getResources().getDrawable(icon));

        builder.create().show();
    }

    // Zero-length array shared by every empty result of splitCommaList; having no slots, it cannot
    // be changed by a caller.
    public final static String[] emptyStrings = new String[]{};
    public static String[] splitCommaList(String commaList){
        // String.split keeps inner empty entries and drops trailing ones: "a,,b" gives three
        // items, "a,b," gives two.
        if(commaList == null || commaList.isEmpty())
            return emptyStrings;
        else
            return commaList.split(",");
    }

    // Captures the full printed stack trace, including causes, as a single string.
    public static String stackTraceToString(Exception e) {
        StringWriter sWriter = new StringWriter();
        PrintWriter pWriter = new PrintWriter(sWriter);
        e.printStackTrace(pWriter);
        return sWriter.toString();
    }

    public static <T> String joinCollection(String delim, Collection<T> collection) {
        // toArray() is passed as the varargs array itself, so each element becomes one join item.
        return Utils.join(delim, collection.toArray());
    }

    public static String join(String delim, Object... objs) {
        // A null array gives null, while a null element gives an empty slot: join(",", "a", null,
        // "b") is "a,,b".
        if (objs != null) {
            final StringBuilder out = new StringBuilder();
            for (int i = 0; i < objs.length; i++) {
                if(objs[i] != null) {
                    out.append(objs[i].toString());
                }
                // The delimiter goes between items only, never after the last one.
                if (i < objs.length - 1) {
                    out.append(delim);
                }
            }
            return out.toString();
        }
        else{
            return null;
        }
    }

    public static String concatToString(Object... objs) {
        final StringBuilder out = new StringBuilder();
        // Null items are skipped and nothing separates the others: ("a", null, 3) gives "a3".
        for (int i = 0; i < objs.length; i++) {

            if(objs[i] != null) {
                out.append(objs[i].toString());
            }

        }
        return out.toString();
    }

    // Hex string of the bytes in reverse order
    public static String bytesToHexReversed(byte[] b)
    {
        if (b == null)
        {
            // Null input returns a fixed text message rather than hex or null.
            return "Jahapp, här var det null...";
        }

        int start = b.length - 1;

        String[] windowsEncoding = {"0","1","2","3","4","5","6","7","8","9","A","B","C",
                "D","E","F"};

        StringBuffer sB = new StringBuffer(b.length*2);


        for (int i = start; i >= 0; i--)
        {
            // The mask keeps the promoted byte in 0..240 before the shift, so negative bytes map
            // to digits 8..F; bytes {0x12, 0xAB} give "AB12".
            sB.append(windowsEncoding[(b[i] & 0xF0) >>> 4]);
            sB.append(windowsEncoding[b[i] & 0x0F]);
        }
        return new String(sB);
    }

    // Uppercase digits indexed by nibble value 0 to 15.
    protected static final char[] hexDigits = "0123456789ABCDEF".toCharArray();

    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF turns a negative byte into 0..255: (byte)0xAB is -85 and becomes
            // 171, written "AB".
            int v = bytes[j] & 0xFF;


            hexChars[j * 2] = hexDigits[v >>> 4];
            hexChars[j * 2 + 1] = hexDigits[v & 0x0F];
        }
        return new String(hexChars);
    }

    // Serializes with Gson and reads the result back as a new object of the given type, holding
    // only the fields Gson writes out.
    public static <T> T jsonRoundTrip(T entity, Class<T> type){
        JSONUtil jsonUtil = JSONUtil.getInstance();
        return jsonUtil.getGson().fromJson(jsonUtil.getGson().toJson(entity), type);
    }

    public static void deleteRecursively(File directory) {
        // Children go first, because File.delete fails on a directory that still has entries.
        if (directory.isDirectory())
            for (File child : directory.listFiles())
                deleteRecursively(child);

        directory.delete();
    }

    public static EntityCollection filterByGroup(EntityCollection entityCollection, final int groupId){
        return filterByGroupSorted(entityCollection, groupId, false);
    }

    // Every element must be a ResourceEntity, or the casts throw ClassCastException.
    public static EntityCollection filterByGroupSorted(EntityCollection entityCollection, final int groupId, boolean sorted) {
        EntityCollection filteredCollection = new EntityCollection();

        if(sorted){
            // Sorting reorders the caller's collection in place, and the filtered result keeps
            // that order.
            Collections.sort(entityCollection, new Comparator<IEntity>() {
                @Override
                public int compare(IEntity o1, IEntity o2) {

                    // The key is first name and last name joined with no separator, compared by
                    // String.compareTo, which is case-sensitive.
                    return (((ResourceEntity) o1).getFirstName() + ((ResourceEntity) o1).getLastName())
                            .compareTo(((ResourceEntity) o2).getFirstName() + ((ResourceEntity) o2).getLastName());
                }
            });
        }

        for(int index = 0; index < entityCollection.size(); index ++){
            ResourceEntity re = (ResourceEntity) entityCollection.get(index);
            // Entities with null group ids are left out.
            if(re.getGroupIds() != null && re.getGroupIds().contains(groupId))
            {
                filteredCollection.add(re);
            }
        }

        return filteredCollection;
    }

    /**
     * A plain message as HTML for a dialog: escaped, with its line breaks kept.
     */
    public static String formatMessage(String message) {
        // Escaping must come before the replacement, or the inserted <br> tags would be escaped as
        // well.
        return message == null ? "" : TextUtils.htmlEncode(message).replace("\n", "<br>");
    }

    public static String stripHtml(String value){
        if(value == null) return null;

        // Parses tags and entities, so "a &amp; <b>b</b>" gives "a & b".
        Spanned val = Html.fromHtml(value);
        if (val != null) {
            return val.toString();
        } else {
            return null;
        }
    }

    // Random value in the range [-minNegated, max]
    public static int randomInt(int max, int minNegated){
        // Math.random is in [0,1), so the cast yields 0..max+minNegated: randomInt(5, 2)
        // multiplies by 8, giving 0..7, then shifts the result to -2..5.
        return -minNegated + (int)(Math.random() * ((max + minNegated) + 1));
    }

    // MD5 of a random UUID's text, giving 32 hex characters, or "" if MD5 is unavailable.
    private static String randomMd5Hex(){
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
            byte[] result = digest.digest();
            return bytesToHex(result);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }

    public static String normalizeColor(Context context, String color){
        if(color != null && !color.isEmpty()){

            // Drops '#' and any non-hex character before the length is fixed to six.
            color = color.replaceAll("[^0-9a-fA-F]", "");

            if(color.length() < 6){
                // "%6s" right-aligns, so short values get zeros in front: "abc" becomes "000abc".
                color = String.format("%6s", color).replace(' ', '0');

            }
            else if(color.length() > 6){
                // Longer values keep their first six digits, so an alpha suffix in "11223344" is
                // cut, giving "112233".
                color = color.substring(0, 6);
            }

            return "#" + color;


        }

        // Null or empty input falls back to the app's default colour; the mask drops the alpha
        // byte and %06X keeps leading zeros.
        return String.format("#%06X", (0xFFFFFF & ContextCompat.getColor(context, R.color.default_client_color)));
    }

    public static String initials(String firstname, String lastname) {

        // Whitespace-only names count as blank, so "-" is returned only when neither name has a
        // visible character.
        if (isBlank(firstname) && isBlank(lastname)) {
            return "-";
        }

        firstname = (firstname == null ? "":firstname.trim());
        lastname = (lastname == null ? "":lastname.trim());

        StringBuilder strBuilder = new StringBuilder();

        // Trimming first makes leading spaces harmless: ("  alpha", "beta") gives "ab", and ("",
        // "beta") gives "b".
        if(firstname.length() > 0) {
            strBuilder.append(firstname.charAt(0));
        }
        if(lastname.length() > 0) {
            strBuilder.append(lastname.charAt(0));
        }

        return strBuilder.toString();
    }

    public static Intent findLaunchIntent(PackageManager pm, final String packageName){
        // Scans every installed application; the stored name is trimmed, but the argument is
        // compared as given.
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        for (ApplicationInfo packageInfo : packages) {
            final String installedPackageName = packageInfo.packageName;

            if(installedPackageName.trim().equals(packageName)) {
                // Returns the package's launch intent, which Android gives as null when the
                // package has no launcher activity.
                return pm.getLaunchIntentForPackage(installedPackageName);
            }
        }

        return null;
    }

    public static ArrayAdapter<String> createSpinnerAdapter(Context context, String keywordTypeId, String defaultItemLabel) {
        List<String> spinnerList = new ArrayList<>(Arrays.asList(MainApp.getInstance().getKeywordTitles(keywordTypeId)));
        // The default label takes position 0, so the keyword title at index n of getKeywordTitles
        // sits at adapter position n + 1.
        spinnerList.add(0, defaultItemLabel);
        String[] spinnerArray = new String[spinnerList.size()];
        spinnerArray = spinnerList.toArray(spinnerArray);
        return new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, spinnerArray);
    }

    public static String resolveNames(String keywordTypeId, String commaSepListOfIds){

        String names = "";
        // Ids must be plain integers with no spaces, because parseInt throws on input such as "
        // 7".
        String[] keywordIds = Utils.splitCommaList(commaSepListOfIds);

        MainApp mainApp = MainApp.getInstance();

        for(int index = 0; index < keywordIds.length; index++){
            String name = mainApp.getKeywordTitleById(keywordTypeId, Integer.parseInt(keywordIds[index]));

            if(!Utils.isBlank(name)) {
                // Each kept name gets a trailing ", ": titles "A" and "B" give "A, B, ", which the
                // next step cuts to "A, B".
                names += name + ", ";
            }
        }

        // The guard leaves "" as it is when no id resolved to a name.
        if(names.length() >= 2)
            names = names.substring(0, names.length() - 2);

        return names;
    }

    public static String[] resolveNamesArray(String keywordTypeId, String commaSepListOfIds){

        // Blank input returns a fresh empty array before any parsing takes place.
        if(isBlank(keywordTypeId) || isBlank(commaSepListOfIds)){
            return new String[]{};
        }

        String[] keywordIds = Utils.splitCommaList(commaSepListOfIds);

        ArrayList<String> names = new ArrayList<>();

        MainApp mainApp = MainApp.getInstance();

        for(int index = 0; index < keywordIds.length; index++){
            String name = mainApp.getKeywordTitleById(keywordTypeId, Integer.parseInt(keywordIds[index]));

            // Ids whose titles are blank are dropped, so the result can be shorter than the id
            // list.
            if(!Utils.isBlank(name)) {
                names.add(name);
            }
        }

        String[] result = new String[names.size()];
        return names.toArray(result);
    }

    public static Drawable getStatusIcon(Context context, int statusFlag) {

        Drawable statusImg;

        // Each branch accepts two flag values and maps them to one icon and tint.
        if (statusFlag == 4 || statusFlag == 198) {
            statusImg = ContextCompat.getDrawable(context, R.drawable.ic_add_circle_24px);
            // mutate() before setTint gives this drawable its own state, so the tint does not
            // carry over to other drawables loaded from the same resource.
            statusImg.mutate();
            DrawableCompat.setTint(statusImg, ContextCompat.getColor(context, R.color.green_grass_medium));
        }
        else if (statusFlag == 8 || statusFlag == 200) {
            statusImg = ContextCompat.getDrawable(context, R.drawable.ic_remove_circle_24px);
            statusImg.mutate();
            DrawableCompat.setTint(statusImg, ContextCompat.getColor(context, R.color.attention_medium));
        }
        else if (statusFlag == 16 || statusFlag == 201) {
            statusImg = ContextCompat.getDrawable(context, R.drawable.ic_favorite_border_24px);
            statusImg.mutate();
            DrawableCompat.setTint(statusImg, ContextCompat.getColor(context, R.color.attention_medium));
        }
        else if (statusFlag == 32 || statusFlag == 202) {
            statusImg = ContextCompat.getDrawable(context, R.drawable.ic_star_border_24px);
            statusImg.mutate();
            DrawableCompat.setTint(statusImg, ContextCompat.getColor(context, R.color.attention_medium));
        }
        else if (statusFlag == 64 || statusFlag == 205) {
            statusImg = ContextCompat.getDrawable(context, R.drawable.ic_pets_24px);
            statusImg.mutate();
            DrawableCompat.setTint(statusImg, ContextCompat.getColor(context, R.color.attention_medium));
        }
        else if (statusFlag == 128 || statusFlag == 206) {
            // This icon is mutated but keeps its own colours, with no tint applied.
            statusImg = ContextCompat.getDrawable(context, R.drawable.ic_gender_female_24px);
            statusImg.mutate();
        }
        else if (statusFlag == 256) {
            statusImg = ContextCompat.getDrawable(context, R.drawable.ic_chat_24px);
            statusImg.mutate();
            DrawableCompat.setTint(statusImg, ContextCompat.getColor(context, R.color.aec_primary_900));
        }
        else if (statusFlag == 512) {
            // Returned as loaded, with neither mutate nor tint.
            statusImg = ContextCompat.getDrawable(context, R.drawable.ic_senior_alert_icon);
        }
        else {
            // 2, 197 and any other status show the warning icon
            statusImg = ContextCompat.getDrawable(context, R.drawable.ic_warning_24px);
            statusImg.mutate();
            DrawableCompat.setTint(statusImg, ContextCompat.getColor(context, R.color.attention_medium));
        }

        return statusImg;
    }

    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
        // 0.5 = 5.
        return (int) (dp * density + 0.5f);
    }

    public static int randomId(){
        // randomInt(0, 20000) gives values from -20000 to 0.
        return randomInt(0,20000);
    }

    // Shared by every caller, so a click in one screen counts against a click in another within
    // the same second.
    private static long lastClickTime;

    /**
     * True for a click less than a second after the previous one, which the caller then ignores.
     */
    public static boolean isFastClick(Activity activity) {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClickTime < 1000;
        // The time is stored even for an ignored click, so clicks at 5000, 5600 and 6700 ms give
        // false, true, false.
        lastClickTime = now;
        return fast;
    }

    /**
     * A cache key made of a name and a value, e.g. "calendaradapter_2024-05-01".
     */
    public static String createKey(String name, String value) {
        return name + "_" + value;
    }

    /**
     * The user setting hideSignStatus hides the signing status of signsets.
     */
    public static boolean isSignStatusHidden() {
        // Needs a current user, since settingEquals does not check for one.
        return settingEquals("hideSignStatus", "true");
    }

    public static String contrastTextColor(String color) {
        if(color != null && !color.isEmpty()) {

            // After stripping, input with no hex digits at all becomes six zeros and gets white
            // text.
            color = color.replaceAll("[^0-9a-fA-F]", "");

            if (color.length() < 6) {
                // "%-6s" left-aligns, so short values get zeros after them: "abc" becomes
                // "abc000".
                color = String.format("%-6s", color).replace(' ', '0');

            } else if (color.length() > 6) {
                color = color.substring(0, 6);
            }

            try{
                // Weighted sum of the red, green and blue bytes, ranging from 0 to 255: grey
                // "808080" gives 128, which is above 100, so black text is used.
                double luminance =  (0.299 * Integer.parseInt(color.substring(0,2), 16) +
                        0.587 * Integer.parseInt(color.substring(2,4), 16) +
                        0.114 * Integer.parseInt(color.substring(4,6), 16));

                if(luminance > 100)
                    return "#000000";
                else
                    return "#FFFFFF";
            }
            catch(NumberFormatException ex) {
                return "#000000";
            }
        }

        return "#000000";
    }

    public static String getUniqueId(){
        // The id is created once and stored under "UniqueId"; it is made again only while the
        // stored value is empty, as after an MD5 failure.
        if(MainApp.getInstance().getPreferenceString("UniqueId").isEmpty()){
            MainApp.getInstance().setPreferenceSettingsString("UniqueId", randomMd5Hex());
        }
        return MainApp.getInstance().getPreferenceString("UniqueId");
    }

    public static boolean isSignitIntegration() {
        MainApp mainApp = MainApp.getInstance();
        if(mainApp.getCurrentUser() == null)
            return false;
        else
            return mainApp.getCurrentUser().getConfigs().integrationType.equalsIgnoreCase("signit");
    }

    public static void hideKeyboard(Context ctx, @Nullable View v) {
        if(v == null) return;

        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves the keyboard open if the user opened it explicitly.
        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

    }

    public static CustomTabsIntent createCustomTabsIntent(Context context){
        CustomTabsIntent.Builder customTabsIntent = new CustomTabsIntent.Builder();

        // The toolbar colour comes from app resources; the title and the share action are hidden.
        customTabsIntent.setToolbarColor(context.getResources().getColor(R.color.aec_primary_900));

        customTabsIntent.setShowTitle(false);

        customTabsIntent.setShareState(CustomTabsIntent.SHARE_STATE_OFF);

        // The same slide pair is used when the tab opens and when it closes.
        customTabsIntent.setStartAnimations(context, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        customTabsIntent.setExitAnimations(context, android.R.anim.slide_in_left, android.R.anim.slide_out_right);

        CustomTabsIntent intent = customTabsIntent.build();
        // Pins the intent to that single browser package, so launching it needs that package
        // installed.
        intent.intent.setPackage("com.android.chrome");

        intent.intent.putExtra("android.support.customtabs.extra.ENABLE_URLBAR_HIDING", true);
        intent.intent.putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://" + context.getPackageName()));

        return intent;
    }
}
