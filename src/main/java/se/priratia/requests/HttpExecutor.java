/*
 * Runs one blocking HttpURLConnection request and packs its outcome into a JSONObject, which
 * getRequestResult turns into a RequestResult holding a Bundle. A constructor fixes method, URL,
 * log tag, auth tokens and one body kind: form pairs, a JSONObject or a raw string. execute opens
 * the connection, sets headers from the tokens, writes the body, then reads the status; a 200 with
 * a non-empty body adds a "result" entry beside "response_code", while other statuses carry only
 * the code and have their error stream logged. The connection is kept in a field so the next
 * execute can disconnect it.
 */
package se.priratia.requests;

import android.os.Bundle;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import se.priratia.components.NameValuePair;
import se.priratia.components.KeyValuePair;
import se.priratia.logging.Logger;
import se.priratia.utils.Utils;

public class HttpExecutor
{
	/**
	 * Each constructor sets at most one of formPairs, jsonBody and body; a non-null formPairs also
	 * switches Content-Type to form-urlencoded.
	 */
	protected ArrayList<KeyValuePair<String, String>> formPairs;
	protected URL url;
	protected String method;
	protected String tag;
	/**
	 * Created by getRequestResult on first use and reused after, so repeated calls overwrite
	 * "result" in the same Bundle.
	 */
	protected Bundle resultBundle;
	protected int requestCode;
	protected String body;
	protected JSONObject jsonBody;
	/**
	 * Connection of the latest execute or executeForStream, kept so the error stream can be read
	 * after the status and the next execute can disconnect it.
	 */
	private HttpURLConnection connection = null;
	private final RequestAuthTokens tokens;

	public HttpExecutor(RequestAuthTokens tokens, String method, String tag, URL url)
	{
		this.tokens = tokens;
		this.method = method;
		this.tag = tag;
		this.url = url;

		Log.d("HttpExecutor", "Besök===>: url: " + url);
	}

	public HttpExecutor(RequestAuthTokens tokens, String method, String tag, URL url, JSONObject body)
	{
		this(tokens, method, tag, url);

		this.jsonBody = body;
	}

	public HttpExecutor(RequestAuthTokens tokens, String method, String tag, URL url, ArrayList<KeyValuePair<String, String>> formPairs)
	{
		this(tokens, method, tag, url);

		this.formPairs = formPairs;
	}

	public HttpExecutor(RequestAuthTokens tokens, String method, String tag, URL url, String body)
	{
		this(tokens, method, tag, url);

		this.body = body;
	}

	/**
	 * Reads the stream line by line, ending each line with \n, so a body of [] is stored as
	 * "[]\n". A null or empty stream leaves only response_code; any read or JSON failure returns
	 * null, which getRequestResult reports as code -1.
	 */
	private JSONObject readJsonResponse(String callerClassName, InputStream inputStream, int responseCode)
	{
		JSONObject object = new JSONObject();

		BufferedReader reader = null;
		try
		{
			object.put("response_code", responseCode);

			String line;
			StringBuilder sb = new StringBuilder();

			if (inputStream == null)
				return object;

			reader = new BufferedReader(new InputStreamReader(inputStream));
			while ((line = reader.readLine()) != null)
			{
				sb.append(line).append("\n");
			}
			if (sb.length() == 0)
				return object;

			object.put("result", sb.toString());

		}
		catch (Exception e)
		{
			Logger.logExceptionAt(callerClassName, tag, "getResponseMessage", e, false);
			return null;
		}
		finally
		{
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (IOException e)
				{
					Logger.logExceptionAt(callerClassName, tag, "getResponseMessage", e, false);
				}
			}
		}

		return object;
	}

	/**
	 * Same line reading, but returns the plain text or null; used only to log an error body.
	 */
	private String readResponseString(String callerClassName, InputStream inputStream)
	{
		BufferedReader reader = null;
		try
		{
			String line;
			StringBuilder sb = new StringBuilder();

			if (inputStream == null)
				return null;

			reader = new BufferedReader(new InputStreamReader(inputStream));
			while ((line = reader.readLine()) != null)
			{
				sb.append(line).append("\n");
			}
			if (sb.length() == 0)
				return null;

			return sb.toString();

		}
		catch (Exception e)
		{
			Logger.logExceptionAt(callerClassName, tag, "getResponseMessage(...)", e, false);
			return null;
		}
		finally
		{
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (IOException e)
				{
					Logger.logExceptionAt(callerClassName, tag, "getResponseMessage(...)", e, false);
				}
			}
		}
	}

	/**
	 * If more than one body field were set, form pairs win, then JSON, then the raw string; with
	 * none set no body is written.
	 */
	private void writeRequestBody() throws IOException
	{
		if (formPairs != null)
		{
			writeFormBody(connection, formPairs);
		}
		else if (jsonBody != null)
		{
			writeJsonBody(connection, jsonBody);
		}
		else if (body != null)
		{
			writeStringBody(connection, body);
		}
	}

	private void writeFormBody(HttpURLConnection connection, ArrayList<KeyValuePair<String, String>> formPairs) throws IOException
	{
		// The JVM, unlike Android, opens no request body without doOutput.
		connection.setDoOutput(true);
		OutputStream os = connection.getOutputStream();
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

		StringBuilder postDataBuilder = new StringBuilder();
		boolean first = true;
		for (KeyValuePair<String, String> pair : formPairs)
		{
			if (first)
				first = false;
			else
				postDataBuilder.append("&");

			// URLEncoder writes spaces as +, so pairs (a, "x y") and (b, "1&2") become
			// a=x+y&b=1%262.
			postDataBuilder.append(URLEncoder.encode(pair.getKey(), "UTF-8"));
			postDataBuilder.append("=");
			postDataBuilder.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}

		writer.write(postDataBuilder.toString());
		writer.flush();
		writer.close();
		os.close();
	}

	/**
	 * Must run before writeRequestBody, because opening the output stream connects and headers
	 * cannot be changed after that.
	 */
	private void setRequestHeaders() throws ProtocolException
	{
		NameValuePair defaultPair = tokens.getPrimaryToken();

		connection.setRequestMethod(this.method);
		connection.setRequestProperty("charset", "UTF-8");
		// JSON is the Content-Type for a raw string body and for a request without a body too.
		connection.setRequestProperty("Content-Type", formPairs != null ? "application/x-www-form-urlencoded" : "application/json");
		// Only the primary token's value is sent, under Authorization; its name is ignored.
		connection.setRequestProperty("Authorization", defaultPair == null ? null : defaultPair.getValue());

		// The secondary token and list entries go under their own names; setRequestProperty
		// overwrites, so a later entry with an earlier name replaces that header.
		if (tokens.getSecondaryToken() != null)
			connection.setRequestProperty(this.tokens.getSecondaryToken().getName(), this.tokens.getSecondaryToken().getValue());

		if (tokens.getTokenList() != null)
		{
			for (NameValuePair pair : this.tokens.getTokenList())
				connection.setRequestProperty(pair.getName(), pair.getValue());
		}
	}

	private void writeJsonBody(HttpURLConnection connection, JSONObject json) throws IOException
	{
		// The JVM, unlike Android, opens no request body without doOutput.
		connection.setDoOutput(true);
		OutputStream os = connection.getOutputStream();
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
		writer.write(json.toString());
		writer.flush();
		writer.close();
		os.close();
	}

	private void writeStringBody(HttpURLConnection connection, String body) throws IOException
	{
		// The JVM, unlike Android, opens no request body without doOutput.
		connection.setDoOutput(true);
		OutputStream os = connection.getOutputStream();
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
		writer.write(body);
		writer.flush();
		writer.close();
		os.close();
	}

	public JSONObject execute()
	{
		InputStream inputStream;
		int responseCode;

		// Lets one executor be run again: the previous connection is released before a new one is
		// opened.
		if (connection != null)
		{
			connection.disconnect();
			connection = null;
		}

		try
		{
			connection = (HttpURLConnection) url.openConnection();

			setRequestHeaders();

			writeRequestBody();

			// For a request without a body this opens the connection; after a body write it has no
			// effect.
			connection.connect();

			responseCode = connection.getResponseCode();

			inputStream = null;

			try
			{
				// Android throws FileNotFoundException for every error status; the JVM throws it only
				// for 404 and 410, so an error status opens no input stream here.
				if (responseCode < HttpURLConnection.HTTP_BAD_REQUEST)
					inputStream = connection.getInputStream();
			}
			catch (FileNotFoundException ignored)
			{

			}

		}
		catch (IOException e)
		{
			Logger.logExceptionAt("HttpExecutor", tag, "executeHttpRequest", e, false);

			// Connection failures are reported as a timeout
			responseCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
			inputStream = null;
		}
		catch (NullPointerException e)
		{
			Logger.logExceptionAt("HttpExecutor", tag, "executeHttpRequest", e, false);

			// A NullPointerException, such as from a null url, maps to 503 rather than 408.
			responseCode = HttpURLConnection.HTTP_UNAVAILABLE;
			inputStream = null;
		}

		JSONObject object = null;
		try
		{
			// Any other status, other 2xx included, takes the else branch, so a 204 yields only
			// response_code 204.
			if (responseCode == HttpURLConnection.HTTP_OK && inputStream != null)
			{
				object = readJsonResponse("HttpExecutor", inputStream, responseCode);
				Logger.logInfoWithTag("HttpExecutor", Utils.concatToString(tag, " executeHttpRequest (", responseCode, ")"));
			}
			else
			{
				object = new JSONObject();
				object.put("response_code", responseCode);

				// Error bodies are only logged, never returned; with a null connection this
				// throws, and the catch below still returns the object with its response_code.
				Logger.logAtLocation("HttpExecutor", tag, "executeHttpRequest", responseCode, readResponseString("HttpExecutor", this.connection.getErrorStream()), false);
			}

		}
		catch (JSONException e)
		{
			Logger.logExceptionAt("HttpExecutor", tag, "executeHttpRequest", e, false);
		}
		catch (NullPointerException e)
		{
			Logger.logExceptionAt("HttpExecutor", tag, "executeHttpRequest", e, false);
		}

		return object;
	}

	/**
	 * Sends the request with the same headers as execute(); the body of a 200 answer as it comes
	 * (a file's bytes, not read as text), else null.
	 */
	public InputStream executeForStream() throws IOException
	{
		// Unlike execute, no earlier connection is disconnected and no body is written; I/O errors
		// reach the caller, who owns the returned stream.
		connection = (HttpURLConnection) url.openConnection();
		setRequestHeaders();
		return connection.getResponseCode() == HttpURLConnection.HTTP_OK ? connection.getInputStream() : null;
	}

	public RequestResult getRequestResult(JSONObject object)
	{
		// Stays -1 when the object is null or lacks response_code; a null object also leaves the
		// Bundle untouched, possibly null.
		int responseCode = -1;

		if (object != null)
		{
			String result = null;
			try
			{
				if (object.has("result"))
					result = object.getString("result");
				responseCode = (int) object.get("response_code");
			}
			catch (JSONException e)
			{
				Logger.logExceptionAt("HttpExecutor", tag, "getRequestResult", e, false);
			}

			if (resultBundle == null)
				resultBundle = new Bundle();
			resultBundle.putString("result", result);
		}

		return new RequestResult(requestCode, responseCode, resultBundle);
	}
}
