/*
 * Working replacement for the ww.com.http request listener: onStart, then either onSuccess
 * or onFail, then onEnd, all on the main thread.
 */
package ww.com.http;

public interface IHttpRequestCompleteListener {

    void onStart(IHttpRequest httpRequest);

    /**
     * @param url the address that was requested
     * @param data the body of a 2xx answer
     */
    void onSuccess(IHttpRequest httpRequest, String url, byte[] data);

    /**
     * @param statusCode the HTTP status of a non-2xx answer, or -1 when no answer came
     * @param msg the status message, or the error's message
     */
    void onFail(IHttpRequest httpRequest, int statusCode, String msg);

    void onEnd(IHttpRequest httpRequest);
}
