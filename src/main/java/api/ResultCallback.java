/*
 * ApiClient's handler calls onResult for requests and onError for images already stored.
 */
package api;

import net.HttpResult;

public interface ResultCallback {
	void onResult(int requestId, HttpResult res);
	void onError(String fileName);
}
