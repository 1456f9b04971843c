/*
 * In every request shown, configure only assigns the four fields and is called from onPreExecute.
 */
package se.priratia.requests.interfaces;

import java.net.URL;

/**
 * Each request sets its name, code, address and method once it starts.
 */
public interface IRequest {
    void configure(String requestName, int requestCode, URL url, String httpMethod);
}
