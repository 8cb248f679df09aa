/*
 * Receives download progress messages on the thread that created it and drives the download
 * screen. Message 0 sets the progress bar maximum, and 1 updates the bar and the percentage text.
 * Message 2 stops the wlan package and installs the update, and -1 either retries or falls back to
 * the browser. Both ending paths shut down the activity's executor and finish the activity.
 */
package com.garmevel.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.garmevel.config.GlobalConstants;
import com.garmevel.util.Logger;
import com.garmevel.util.ServiceController;

@SuppressLint("HandlerLeak")
final class DownloadHandler extends Handler {
    
    final DownloadActivity activity;

    DownloadHandler(DownloadActivity downloadActivity) {
        super();
        activity = downloadActivity;
    }

    public final void handleMessage(Message message) {
        switch (message.what) {
        case 0:// 得到文件大小，用以初始化progressBar
            int maxSize = message.getData().getInt("max_size");
            Logger.info("总共大小：" + maxSize);
            activity.progressBar.setMax(maxSize);
            break;
        case 1:// 更新进度条，显示下载了多少
            int downSize = message.getData().getInt("download_size");
            Logger.info("已下载大小：" + downSize);
            activity.progressBar.setProgress(downSize);
            // 用来计算下载大小占总大小的百分比
            int result = Double.valueOf(
                    downSize / (activity.progressBar.getMax() * 1.0) * 100)
                    .intValue();
            // The percentage divides by the bar maximum as a double and truncates, so 512 of 2048
            // gives 25.0 and shows 25%.
            activity.progressText.setText(result + "%");
            break;
        case 2:// 下载完成，安装更新
            // 停止wlan服务
            ServiceController.stopPackage(activity, GlobalConstants.wlanPackage);
            // 安装
            activity.installApk();
            // The executor is shut down only after the installer has been started, and the
            // download screen closes last.
            activity.executor.shutdown();
            activity.finish();
            break;
        case -1: // 下载失败时重试，超过次数后交给浏览器下载
            // The counter is raised before the check, so each failure restarts the task while the
            // new count is below 5. Once it reaches 5, the wlan package is stopped and the
            // download URL goes to a browser view intent instead.
            activity.retryCount++;
            if (activity.retryCount < 5) {
                // The running task is cancelled with interruption before startDownload launches a
                // fresh one.
                activity.downloadTask.cancel(true);
                activity.startDownload();
            } else {
                ServiceController.stopPackage(activity, GlobalConstants.wlanPackage);
                Uri uri = Uri.parse(activity.downloadUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
                activity.executor.shutdown();
                activity.finish();
            }
            break;
        }
    }
}
