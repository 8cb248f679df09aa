/*
 * Runnable that downloads the activity's downloadUrl into a file and reports progress back to
 * DownloadActivity. It first sends message 0 with the total length, then message 1 with the
 * running byte count after every read. It ends with finishDownload(2) on success, or
 * finishDownload(-1) when the length is not positive, the stream is null, or any exception is
 * thrown. Output goes to dirPath plus fileName when useExternalDir is set, otherwise to the app's
 * own file storage.
 */
package com.garmevel.activity;

import android.content.Context;
import android.os.Bundle;

import com.garmevel.util.Logger;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 下载更新
 */
final class DownloadTask implements Runnable {

    private final String dirPath;

    private final String fileName;

    final DownloadActivity activity;

    DownloadTask(final DownloadActivity activity, final String dirPath, final String fileName) {
        this.activity = activity;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    @Override
    public void run() {
        try {
            Logger.debug("url:" + activity.downloadUrl);
            // A random query value is appended, so each request uses a distinct URL, for example
            // downloadUrl plus "?rnd=0.4182".
            URL url = new URL(activity.downloadUrl + "?rnd=" + Math.random());
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(5000);
            conn.setRequestProperty("User-agent", "Mozilla/5.0 (Linux; U; Android 0.5; en-us) AppleWebKit/522+ (KHTML, like Gecko) Safari/419.3");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.connect();
            InputStream in = conn.getInputStream();
            // A missing length comes back as -1 and sends control to the error branch, just as a
            // length of zero does.
            final int fileSize = conn.getContentLength();

            int hasDownload = 0;
            if (fileSize > 0 && null != in) {
                Bundle maxSize = new Bundle();
                maxSize.putInt("max_size", fileSize);
                activity.sendDownloadMessage(0, maxSize);
                FileOutputStream fo;
                if (activity.useExternalDir) {
                    // dirPath and fileName are joined with no separator, so dirPath must end with
                    // one; for example "dir/" and "a.apk" give "dir/a.apk".
                    fo = new FileOutputStream(dirPath + fileName);
                } else {
                    fo = activity.openFileOutput(fileName, Context.MODE_WORLD_READABLE);
                }
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) != -1) {
                    fo.write(buf, 0, len);
                    // hasDownload is cumulative. For example, a 2500-byte file read as 1024, 1024
                    // and 452 bytes reports 1024, 2048 and 2500, the last equal to max_size.
                    hasDownload = hasDownload + len;
                    Bundle downloadSize = new Bundle();
                    downloadSize.putInt("download_size", hasDownload);
                    activity.sendDownloadMessage(1, downloadSize);
                }
                fo.close();
                activity.finishDownload(2);
                in.close();
            } else {
                Logger.error("read file size error");
                activity.finishDownload(-1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("download err:" + e.getMessage());
            activity.finishDownload(-1);
        }
    }
}
