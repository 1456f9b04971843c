/*
 * Checks a fixed set of runtime permissions, chosen by SDK level, and reports the outcome through
 * OnPermissionRequestsListener: 1 when all are granted, 0 on a denial. checkPermissions starts the
 * check. When a permission is missing, the helper asks the system for the whole list at once, and
 * the host activity must pass its permission callback on to handlePermissionResult, which makes
 * the final report.
 */
package se.priratia.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;

import se.priratia.logging.Logger;

public class PermissionRequestsUtil {
    /**
     * Each code is the position of a permission in the list it is paired with, so a request code
     * names the first permission found missing.
     */
    private final static int[] defaultRequestCodes = {0, 1, 2, 3, 4, 5, 6, 7};
    private final static int[] requestCodesApi33 = {0, 1, 2, 3, 4, 5, 6, 7, 8};
    private final static String[] permissions = {"android.permission.INTERNET", "android.permission.CALL_PHONE",
            "android.permission.VIBRATE", "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.NFC",
            "android.permission.ACCESS_NETWORK_STATE", "android.permission.GET_ACCOUNTS"};
    /**
     * From API 33 the external storage permissions are replaced by READ_MEDIA_AUDIO.
     */
    private final static String[] permissionsApi33 = {"android.permission.INTERNET", "android.permission.CALL_PHONE",
            "android.permission.VIBRATE", "android.permission.READ_MEDIA_AUDIO", "android.permission.NFC",
            "android.permission.ACCESS_NETWORK_STATE", "android.permission.GET_ACCOUNTS"};

    private Context context;
    /**
     * Held weakly so this helper does not keep the activity alive; the application context stored
     * in context is used for the checks instead.
     */
    private WeakReference<AppCompatActivity> activityRef;
    private OnPermissionRequestsListener listener;

    public PermissionRequestsUtil(AppCompatActivity activity, OnPermissionRequestsListener listener) {
        this.activityRef = new WeakReference<>(activity);
        this.listener = listener;
        // Read right after the reference is made, while the parameter still holds the activity; a
        // null activity throws here.
        context = this.activityRef.get().getApplicationContext();
    }

    private void requestPermissions() {
        int[] codes;
        String[] permissionList;
        // TIRAMISU is API 33, the level from which the second list is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            codes = requestCodesApi33;
            permissionList = permissionsApi33;
        } else {
            codes = defaultRequestCodes;
            permissionList = permissions;
        }

        int index = 0;
        // Stops at the first missing permission. For example, with INTERNET and CALL_PHONE granted
        // and VIBRATE missing, the index is 2 and the request code is 2, yet the dialog covers
        // every permission in the list.
        for (String permission : permissionList) {
            if(ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                int codeIndex = codes[index];
                ActivityCompat
                        .requestPermissions(
                                activityRef.get(),
                                permissionList,
                                codeIndex
                        );
                return ;
            }
            index++;
        }

        // Reached only when every listed permission is already granted; the listener is then
        // called synchronously, with no system prompt.
        listener.onPermissionResult(1);
    }

    public void handlePermissionResult(int requestCode, String[] permissions, int[] grantResult) {
        switch (requestCode) {
            case 0: // Manifest.permission.INTERNET
            case 1: // Manifest.permission.CALL_PHONE
            case 2: // Manifest.permission.VIBRATE
            case 3: // Manifest.permission.WRITE_EXTERNAL_STORAGE
            case 4: // Manifest.permission.READ_EXTERNAL_STORAGE
            case 5: // Manifest.permission.NFC
            case 6: // Manifest.permission.ACCESS_NETWORK_STATE
            case 7: // Manifest.permission.GET_ACCOUNTS
                // If request is cancelled, the result arrays are empty: neither granted nor denied,
                // so nothing is reported.
                if (grantResult.length > 0) {
                    // grantResult holds an entry for each requested permission, so a single denial
                    // anywhere gives 0 and only all grants give 1.
                    for (int grantResult1 : grantResult) {
                        if (grantResult1 == PackageManager.PERMISSION_DENIED) {
                            listener.onPermissionResult(0);
                            return;
                        }
                    }
                    listener.onPermissionResult(1);
                }
                return;
            default:
                // Other codes are only logged and reach no listener.
                Logger.logAtLine("PermissionRequestsUtil", "onRequestPermissionsResult", requestCode, "default value", true);
        }
    }

    public void checkPermissions() {
        requestPermissions();
    }

    public interface OnPermissionRequestsListener {

        /**
         * Responsible for starting MainActivity if no permission is missing
         * or finishing the app if at least a permission is denied.
         *
         * @param permissionGranted 1 if no permission is missing, 0 if a permission was denied */
        void onPermissionResult(int permissionGranted);
    }
}
