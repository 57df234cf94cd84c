/*
 * Working replacement for the ww.com.http request interface: a request that reports its
 * progress to an IHttpRequestCompleteListener once started.
 */
package ww.com.http;

public interface IHttpRequest {

    enum RequestTypeEnum {
        GET,
        POST
    }

    void setHttpRequestCompleteListener(IHttpRequestCompleteListener listener);

    /** Sends the request. The listener is called later, on the main thread. */
    void requestStart();
}
