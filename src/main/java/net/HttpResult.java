/*
 * Holds the response body and joined Set-Cookie value that HttpRequest fills.
 */
package net;

import api.ResultCallback;

public class HttpResult {
    public String body = "";
    public String cookie = "";
    public ResultCallback info = null;
    public int code = 0;
}
