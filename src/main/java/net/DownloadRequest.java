/*
 * Mutable holder for one download: source url, local file name, callback and a cancelled flag, all
 * public and set through the constructor.
 */
package net;

import api.ResultCallback;

/**
 * One queued image download: the remote url, the cache file name, and the callback told when the
 * file is ready (ApiClient.loadImage, ThumbnailWorker).
 */
public class DownloadRequest {
    public String url;
    public String fileName;
    public ResultCallback callback;
    public boolean cancelled;

    public DownloadRequest(String url, String fileName, ResultCallback callback, boolean cancelled) {
        this.url = url;
        this.fileName = fileName;
        this.callback = callback;
        this.cancelled = cancelled;
    }
}
