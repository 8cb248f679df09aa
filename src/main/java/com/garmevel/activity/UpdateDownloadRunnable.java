/*
 * Download job that the start button runs on a separate thread. It removes the previous APK and
 * downloads the update file into the download directory. On an IOException it logs the error and
 * reports the failure to the activity.
 */
package com.garmevel.activity;

import java.io.IOException;

import com.garmevel.util.Logger;

final class UpdateDownloadRunnable implements Runnable {
    
    final UpdateActivity activity;

    UpdateDownloadRunnable(UpdateActivity updateActivity) {
        super();
        activity = updateActivity;
    }

  @Override
  public final void run() {
      // 删除旧文件
      activity.deleteOldApk();

      try {
          // 将指定url中的文件下载
          activity.downloadFile(activity.url, UpdateActivity.downloadDir);
      } catch (IOException e) {
          e.printStackTrace();
          Logger.error("down file error:" + e);
          // 下载失败处理
          activity.onDownloadFailed();
      }
  }
}
