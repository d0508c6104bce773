/*
 * Runs HTTP requests and image downloads off the calling thread and delivers the results through
 * one shared Handler. Each send method starts a new thread that builds an HttpRequest, stores the
 * caller's callback and request id on the HttpResult, and posts it as message 6000, and the
 * handler then calls onResult. loadImage derives a file name from the URL. If that file already
 * exists in storage, it posts message 6100. Otherwise it queues a DownloadRequest and starts a
 * ThumbnailWorker thread when none is alive.
 */
package api;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.DeviceInfo;
import net.DownloadRequest;
import net.HttpRequest;
import net.HttpResult;
import net.ThumbnailWorker;

public abstract class ApiClient {
	public static Thread imageThread = null;
	public static Queue downloadQueue = new LinkedBlockingQueue();
	
	/**
	 * Created without an explicit Looper, so it binds to the thread that first initializes
	 * ApiClient; callbacks run there, not on the request threads.
	 */
	public static Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {			
			switch(msg.what) {
				// request finished
				case 6000: {
					// A null obj, or a result with no callback, is dropped without any
					// notification.
					if(msg.obj != null) {
						final HttpResult res = (HttpResult)msg.obj;
						
						if(res.info == null)
							break;

						res.info.onResult(res.code, res);
						break;
			        }
					break;
				}
				// cached image file already available
				case 6100: {
					if(msg.obj != null) {
						final DownloadRequest res = (DownloadRequest)msg.obj;
						
						if(res.callback == null)
							break;

						// Passes only the derived file name; loadImage checks for the file at
						// DeviceInfo.getStoragePath() followed by this name.
						res.callback.onError(res.fileName);
						break;
					}
					break;
				}
			}
		}
	};

	/**
	 * Runs under the ApiClient class lock, so the alive check and the thread start cannot
	 * interleave between callers; a new worker is created only when none was started or the last
	 * one has finished.
	 */
	private synchronized static void enqueueDownload(DownloadRequest request) {
		downloadQueue.offer(request);
		
		if(workerThread == null || !(workerThread.isAlive())) {
			downloadTask = new ThumbnailWorker();
			workerThread = new Thread(downloadTask);
			workerThread.start();
		}
	}
	
	/**
	 * A cancel value of true skips the existing-file shortcut and always queues a fresh download.
	 */
	public static synchronized void loadImage(String url, ResultCallback callback, boolean cancel) {
		String fileName = buildFileName(url);
		DownloadRequest downloadItem = new DownloadRequest(url, fileName, callback, false);
		boolean fileExist = new File(DeviceInfo.getStoragePath() + fileName).exists();
		
		if(fileExist && !cancel)
			resultHandler.sendMessage(resultHandler.obtainMessage(6100, downloadItem));
		else
			enqueueDownload(downloadItem);	
	}
	
	/**
	 * Keeps the text after the last "//", turns each non-word character into an underscore and
	 * appends .jpg, so "x//ab/c.png" gives "ab_c_png.jpg". Without "//", lastIndexOf is -1 and
	 * only the first character is dropped. An empty URL makes substring(1) throw, and the fallback
	 * "image.jpg" is returned.
	 */
	public static synchronized String buildFileName(String url) {
		String myUrl = url.trim();
		String fileName = "image.jpg";
		
		try {
			myUrl = myUrl.substring(myUrl.lastIndexOf("//")+2, myUrl.length());
			fileName = myUrl.replaceAll("[\\W]", "_");
			fileName += ".jpg";
		} catch (Exception e) {}
		
		return fileName;
	}

	/**
	 * Wraps params under a "request" key for a POST body, while GET sends no body. The class lock
	 * is held only while the thread starts, so the network call itself runs unsynchronized.
	 */
	public static synchronized void sendJsonRequest(final int requestId, final ResultCallback callback, final String url, final String method, final JSONObject params, final String baseUrl) {
		Thread t = new Thread() {
			@Override
			public void run() {
				JSONObject jMap = new JSONObject();
				try {
				    jMap.put("request", params);
				} catch (JSONException e) {
				    e.printStackTrace();
				}
				
				HttpResult res = null;
				
				try {					
					HttpRequest httpReq = new HttpRequest(url, method, true, true, baseUrl);
						
					if(method.equals("POST")) {
						httpReq.setBody(jMap);
						res = httpReq.post();
					}
					else if(method.equals("GET")) {
						res = httpReq.get();
					}
				} catch (Exception e) {
					// On an exception an empty HttpResult is still delivered, so the callback
					// receives its request id even when the call failed.
					res = new HttpResult();
				} finally {
					// The callback and id travel inside the result because the handler has no
					// other link back to the caller.
					res.info = callback;
					res.code = requestId;		
					resultHandler.sendMessage(resultHandler.obtainMessage(6000, res));
				}
			}
		};
		t.start();
	}
	
	/**
	 * Same flow as sendJsonRequest, but params go into the POST body directly, without the
	 * "request" wrapper.
	 */
	public static synchronized void sendRequest(final int requestId, final ResultCallback callback, final String url, final String method, final JSONObject params, final String baseUrl) {
		Thread t = new Thread() {
			@Override
			public void run() {
				HttpResult res = null;
				
				try {					
					HttpRequest httpReq = new HttpRequest(url, method, true, true, baseUrl);
						
					if(method.equals("POST")) {
						httpReq.setBody(params);
						res = httpReq.post();
					}
					else if(method.equals("GET")) {
						res = httpReq.get();
					}
				} catch (Exception e) {
					res = new HttpResult();
				} finally {
					res.info = callback;
					res.code = requestId;		
					resultHandler.sendMessage(resultHandler.obtainMessage(6000, res));
				}
			}
		};
		t.start();
	}
	
	/**
	 * Like sendRequest, except that timeout is handed to the HttpRequest constructor.
	 */
	public static synchronized void sendRequestWithTimeout(final int requestId, final ResultCallback callback, final String url, final String method, final JSONObject params, final String baseUrl, final int timeout) {
		Thread t = new Thread() {
			@Override
			public void run() {
				HttpResult res = null;
				
				try {					
					HttpRequest httpReq = new HttpRequest(url, method, true, true, baseUrl, timeout);
						
					if(method.equals("POST")) {
						httpReq.setBody(params);
						res = httpReq.post();
					}
					else if(method.equals("GET")) {
						res = httpReq.get();
					}
				} catch (Exception e) {
					res = new HttpResult();
				} finally {
					res.info = callback;
					res.code = requestId;		
					resultHandler.sendMessage(resultHandler.obtainMessage(6000, res));
				}
			}
		};
		t.start();
	}

	private static boolean started = false;
	public static Thread requestThread = null;
	private static boolean busy = false;
	
	/**
	 * Read and replaced only inside enqueueDownload, under the class lock.
	 */
	private static Thread workerThread = null;
	private static ThumbnailWorker downloadTask = null;
}
