/*
 * Drains ApiClient.downloadQueue one request at a time. Each image is downloaded only if it is not
 * already stored, and it is shrunk when wider than DeviceInfo.getTargetWidth(). A message with
 * what 6100 and the request is posted to ApiClient.resultHandler for every item, even after a
 * failure. The worker pauses 100 ms between items and returns once the queue is empty.
 */
package net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;

import api.ApiClient;

import app.util.DeviceInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Background worker for thumbnail download and processing.
 */
public class ThumbnailWorker implements Runnable {
    public void run() {
        while (ApiClient.downloadQueue.peek() != null) {
            DownloadRequest currentRequest = (DownloadRequest) ApiClient.downloadQueue.poll();
            final String localFilePath = currentRequest.fileName;
            // The same path, storage path plus file name, is used for download, decode and
            // rewrite.
            File imageFile = new File(DeviceInfo.getStoragePath() + localFilePath);

            if (!imageFile.exists()) {
                HttpRequest httpRequest = new HttpRequest(currentRequest.url, "GET", true, false, null);
                httpRequest.saveToFile(DeviceInfo.getStoragePath(), localFilePath);
            }

            try {
                // Decode bounds only, to read the image width
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                bmOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(DeviceInfo.getStoragePath() + localFilePath, bmOptions);
                int inSampleSize = bmOptions.outWidth;

                // BitmapFactory leaves outWidth at -1 when the file cannot be decoded, for example
                // after a failed download, so the file is removed.
                if (inSampleSize < 0) {
                    imageFile.delete();
                } else if (Math.abs((float) inSampleSize / DeviceInfo.getTargetWidth()) > 1.001) {
                    // Downscale to the target width and overwrite the file as JPEG
                    inSampleSize = Math.round((float) inSampleSize / (float) DeviceInfo.getTargetWidth());
                    // Example: width 1600 with target 800 gives ratio 2.0 and sample size 2, while
                    // width 1000 gives 1.25, rounded to 1, so the image is only re-encoded. The
                    // decoder may round the sample size down to a power of two. Ratios up to 1.001
                    // leave the file as it is.
                    bmOptions.inJustDecodeBounds = false;
                    bmOptions.inSampleSize = inSampleSize;
                    Bitmap bitmap = BitmapFactory.decodeFile(DeviceInfo.getStoragePath() + localFilePath, bmOptions);
                    imageFile.delete();
                    OutputStream stream = new FileOutputStream(imageFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    stream.flush();
                    stream.close();
                }
            } catch (Exception ex) {
                // Any decode or write failure removes the file, whether or not it was just
                // downloaded.
                imageFile.delete();
            } finally {
                // Runs for every dequeued request, success or failure, so the file may be missing
                // when the message arrives.
                Message msg = new Message();
                msg.what = 6100;
                msg.obj = currentRequest;
                ApiClient.resultHandler.sendMessage(msg);
            }

            try {
                Thread.sleep(100L);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
