/*
 * Holds the tokens for one request's headers: a primary pair, a secondary pair and an optional
 * list of extra pairs, which HttpExecutor sends as request headers.
 */
package se.priratia.requests;

import java.util.ArrayList;

import se.priratia.MainApp;
import se.priratia.components.NameValuePair;

public class RequestAuthTokens
{
	private NameValuePair primaryToken;

	private NameValuePair secondaryToken;

	private ArrayList<NameValuePair> tokenList;

	public NameValuePair getSecondaryToken()
	{
		return primaryToken;
	}

	public NameValuePair getPrimaryToken()
	{
		return secondaryToken;
	}

	public ArrayList<NameValuePair> getTokenList()
	{
		return tokenList;
	}

	public void setSecondaryToken(NameValuePair secondaryToken)
	{
		this.primaryToken = secondaryToken;
	}

	public void setPrimaryToken(NameValuePair primaryToken)
	{
		this.secondaryToken = primaryToken;
	}

	public void setTokenList(ArrayList<NameValuePair> tokenList)
	{
		this.tokenList = tokenList;
	}

	/**
	 * Takes MainApp's default pair as primary, its selected pair as secondary and its custom
	 * settings as the extra list, as they are at call time.
	 */
	public static RequestAuthTokens create()
	{
		MainApp mainApp = MainApp.getInstance();

      RequestAuthTokens authTokens = new RequestAuthTokens();

      authTokens.setPrimaryToken(mainApp.getDefaultPair());
      authTokens.setSecondaryToken(mainApp.getSelectedPair());
      authTokens.setTokenList(mainApp.getCustomSettings());

      return authTokens;
	}
}
