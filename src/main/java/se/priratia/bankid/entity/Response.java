/*
 * Nested payload of a BankIDResponseEntity describing the authenticated user and token validity;
 * only the auth token and user name can be read.
 */
package se.priratia.bankid.entity;

import com.google.gson.annotations.SerializedName;

public class Response {

    @SerializedName("UserName")
    String userName;

    @SerializedName("PersonalNumber")
    String personalNumber;

    @SerializedName("AuthToken")
    String authToken;

    @SerializedName("ValidFrom")
    String validFrom;

    @SerializedName("ValidTo")
    String validTo;

    @SerializedName("IpAddress")
    String ipAddress;

    public String getAuthToken() {
        return authToken;
    }

    public Response() {

    }

    public String getUserName() {
        return userName;
    }
}
