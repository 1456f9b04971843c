/*
 * Error carried by a BankIDStartEntity, parsed from errorCode and details or built by startAuth
 * with only the code.
 */
package se.priratia.bankid.entity;

import com.google.gson.annotations.SerializedName;

public class ErrorResponse {
    @SerializedName("errorCode")
    String errorCode;
    @SerializedName("details")
    String details;

    public ErrorResponse() {

    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
