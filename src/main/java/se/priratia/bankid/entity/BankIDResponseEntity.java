/*
 * Gson target for the "result" object returned by collect and validate, with its Status, nested
 * Response and Message keys.
 */
package se.priratia.bankid.entity;

import com.google.gson.annotations.SerializedName;

public class BankIDResponseEntity {
    @SerializedName("Status")
    private Integer status;

    @SerializedName("Response")
    private Response response;

    @SerializedName("Message")
    private String message;

    public Response getResponse() {
        return response;
    }

    public Integer getStatus() {
        return status;
    }
}
