/*
 * Requests a client's signsets over a date window through the shared RequestParent flow. It sends
 * the request to the "read" endpoint under the signsets base URL and tags the result with the
 * client id.
 */
package se.priratia.digitalsignage.requests.async;

import android.os.Bundle;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

import se.priratia.digitalsignage.interfaces.IRequest;
import se.priratia.digitalsignage.listeners.OnRequestResultListener;
import se.priratia.logging.Logger;
import se.priratia.utils.CalendarUtil;

public class RequestSignsets extends RequestParent implements IRequest {
    private int clientId;
    private Date startDate, endDate;
    
    public RequestSignsets(int clientId, Date startDate, Date endDate, OnRequestResultListener listener) {
        super(listener);
        setTag(this.getClass().getSimpleName());
        this.clientId = clientId;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
    
    /**
     * Puts the client id into extras under "BUNDLE_CLIENT_ID", so the listener's result can be
     * matched to a client.
     */
    public void configure(URL url, String method) {
        this.url = url;
        this.method = method;
        if (this.extras == null) {
            this.extras = new Bundle();
        }
        this.extras.putInt("BUNDLE_CLIENT_ID", this.clientId);
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        String start;
        String end;
        // If either date is missing, both fall back to a window from one day before to two days
        // after the current Stockholm time, formatted date-only. Otherwise both dates are
        // formatted with date and time.
        if (this.startDate == null || this.endDate == null) {
            start = CalendarUtil.dateFormat.format(CalendarUtil.addDays(-1, CalendarUtil.getStockholmNow()));
            end = CalendarUtil.dateFormat.format(CalendarUtil.addDays(2, CalendarUtil.getStockholmNow()));
        } else {
            start = CalendarUtil.dateTimeFormat.format(this.startDate);
            end = CalendarUtil.dateTimeFormat.format(this.endDate);
        }
        try {
            // Every space in the whole URL is removed, including any inside the formatted dates.
            URL url = new URL((getBaseUrl() + "read?clientId=" + this.clientId + "&start=" + start + "&end=" + end).replace(" ", ""));
            String method = "GET";
            configure(url, method);
        } catch (MalformedURLException e) {
            Logger.logWithReporting("RequestSignsets", e, false, false);
            Logger.logMessage("RequestSignsets, onPreExecute(), catched MalformedURLException", true, true);
        }
    }

}
