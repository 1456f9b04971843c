/*
 * Lets a request be tagged and given its URL and HTTP method.
 */
package se.priratia.digitalsignage.interfaces;

import java.net.URL;

public interface IRequest {
    void setTag(String tag);

    void configure(URL url, String method);
}
