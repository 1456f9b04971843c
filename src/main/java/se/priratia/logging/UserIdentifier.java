/*
 * Describes the current user for crash reports, and toString is the exact text Analytics sets as
 * the Crashlytics user id. Each setter stores its value and sets modified to true.
 * Analytics.loadUserIdentifier reads that flag to decide whether saved JSON may replace this
 * object. Sign-in status is one of three int codes, and any other value is described as unknown.
 */
package se.priratia.logging;

import java.util.ArrayList;

import se.priratia.components.IntKeyValuePair;
import se.priratia.components.KeyValuePair;

public class UserIdentifier {

    /**
     * Codes for setSignInStatus. An int field defaults to 0, so a fresh identifier reads as an
     * attempt.
     */
    public static final int SIGN_IN_STATUS_ATTEMPT = 0;
    public static final int SIGN_IN_STATUS_SUCCESSFUL = 1;
    public static final int SIGN_IN_STATUS_UNSUCCESSFUL = 2;


    private String username;
    private String companyCode;
    private int signInStatus;
    private boolean offline;
    private String message;
    private ArrayList<IntKeyValuePair> pairs;
    /**
     * Becomes true after any setter runs, and no method here sets it back to false.
     */
    private boolean modified;

    public UserIdentifier() {
        this.pairs = new ArrayList<>();
        this.modified = false;
    }

    public boolean isModified() {
        return modified;
    }

    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
        modified = true;
    }

    public void setMessage(String message) {
        this.message = message;
        modified = true;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
        modified = true;
    }

    public void setSignInStatus(int signInStatus) {
        this.signInStatus = signInStatus;
        modified = true;
    }

    public void setUsername(String username) {
        this.username = username;
        modified = true;
    }

    private String describeMessage() {
        // A null message adds nothing, for example "" rather than "msg: null".
        return (this.message == null)? "": "msg: " + this.message;

    }

    private String describeSignInStatus() {
        String signInStatus;
        switch(this.signInStatus) {
            case SIGN_IN_STATUS_ATTEMPT: signInStatus = "(sign-in-attempt"; break;
            case SIGN_IN_STATUS_SUCCESSFUL: signInStatus = "(sign-in-successful"; break;
            case SIGN_IN_STATUS_UNSUCCESSFUL: signInStatus = "(sign-in-unsuccessful"; break;
            default: signInStatus = "(sign-in-unknown"; break;
        }
        // For example, status 1 with offline set gives "(sign-in-successful, offline)", and status
        // 5 gives "(sign-in-unknown)".
        signInStatus += (offline)? ", offline)": ")";
        return signInStatus;
    }

    /**
     * Builds "| key k: v, ..." and then drops the final ", ". With keys 7 (k, v) and 8 (null
     * value), the result is "| 7 k: v, 8". An empty list gives "" through substring(0, 0). A null
     * list returns null, which toString prints as "null".
     */
    private String describePairs() {
        if (this.pairs == null) {
            return null;
        }
        StringBuilder description = new StringBuilder("| ");
        for (IntKeyValuePair pair: this.pairs) {
            description.append(pair.getKey());
            // Each pair's value is cast to KeyValuePair, and its text is appended only when both
            // its key and value are non-null.
            KeyValuePair kv = (KeyValuePair) pair.getValue();
            if (kv.getKey() != null && kv.getValue() != null) {
                description.append(" ");
                description.append(kv.getKey());
                description.append(": ");
                description.append(kv.getValue());
            }
            description.append(", ");
        }
        String fullDescription = description.toString();
        return fullDescription.substring(0, fullDescription.length() - 2);
    }

    private String describeUser() {
        return this.username + " @ " + this.companyCode;
    }


    @Override
    public String toString() {
        // For example, "u @ c (sign-in-attempt) | 7 k: v msg: ok". Parts that come out empty still
        // keep their separating spaces.
        return describeUser() + " " +
                describeSignInStatus() + " " +
                describePairs() + " " +
                describeMessage();
    }
}
