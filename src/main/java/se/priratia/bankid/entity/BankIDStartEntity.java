/*
 * Gson target for the "result" object of a BankID start call. Its start tokens and order reference
 * come from the server; errorMessage is either parsed from the reply or set by startAuth for HTTP
 * 401 and 500.
 */
package se.priratia.bankid.entity;

import com.google.gson.annotations.SerializedName;

public class BankIDStartEntity {
    @SerializedName("autoStartToken")
    private String autoStartToken;
    @SerializedName("qrStartToken")
    private String qrStartToken;
    @SerializedName("qrStartSecret")
    private String qrStartSecret;
    @SerializedName("orderRef")
    private String orderRef;
    @SerializedName("errorMessage")
    private ErrorResponse errorMessage;

    public BankIDStartEntity() {

    }

    public String getAutoStartToken() {
        return autoStartToken;
    }

    public ErrorResponse getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(ErrorResponse errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getOrderRef() {
        return orderRef;
    }
}
