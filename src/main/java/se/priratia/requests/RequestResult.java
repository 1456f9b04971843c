/*
 * Read-only holder of one request's outcome: the request code, the HTTP status and a Bundle whose
 * "result" entry holds the response body.
 */
package se.priratia.requests;

import android.os.Bundle;

import androidx.annotation.NonNull;

import se.priratia.utils.Utils;

public class RequestResult
{
	private Bundle contentData;

	private int requestCode;

	private int responseCode;

	public RequestResult(int requestCode, int responseCode, Bundle contentData)
	{
		this.requestCode = requestCode;
		this.responseCode = responseCode;
		this.contentData = contentData;
	}

	public Bundle getContentData()
	{
		return contentData;
	}

	public int getRequestCode()
	{
		return requestCode;
	}

	public int getResponseCode()
	{
		return responseCode;
	}

	public boolean isSuccess()
	{
		// Any 2xx counts, so 204 is a success, while -1 from a failed read or 408 from a
		// connection failure is not.
		return responseCode >= 200 && responseCode < 300;
	}

	@NonNull
	@Override
	public String toString()
	{
		return Utils.join("|",
				Utils.join("=", "requestCode", requestCode),
				Utils.join("=", "responseCode", responseCode),
				Utils.join("=", "contentData", contentData));
	}
}
