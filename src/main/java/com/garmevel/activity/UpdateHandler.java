/*
 * Applies download progress to the update screen. Message 0 sets the bar maximum from the total
 * size and falls through to 1, which shows the current bytes and the percentage. Message 2
 * launches the package installer for the saved file and closes the screen, and -1 shows a failure
 * toast. Messages are ignored once the handling thread is interrupted.
 */
package com.garmevel.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.File;

final class UpdateHandler extends Handler {
    
    final UpdateActivity activity;

    UpdateHandler(UpdateActivity updateActivity) {
        super();
        activity = updateActivity;
    }

    @Override
  public final void handleMessage(Message message) {

      if (!Thread.currentThread().isInterrupted()) {
          switch (message.what) {
          case 0: //更新进度条最大值
              activity.progressBar.setMax(activity.totalBytes);
              // 同时更新进度
          case 1: //更新进度条
              activity.progressBar.setProgress(activity.downloadedBytes);
              // The product uses a long so large sizes do not overflow: 30,000,000 of 60,000,000
              // bytes gives 3,000,000,000 / 60,000,000 = 50%, a product beyond the int maximum.
              activity.progressText.setText((activity.downloadedBytes * 100L / activity.totalBytes) + "%");
              break;
          case 2: //更新完成
              Toast.makeText(activity, "文件下载完成", Toast.LENGTH_LONG).show();
              // 新版apk保存地址
              Uri uri = Uri.fromFile(new File(UpdateActivity.downloadDir + activity.fileName));
              // 安装程序
              Intent myintent= new Intent(Intent.ACTION_VIEW);
              // The file path is a plain string concatenation, so downloadDir must end with a
              // separator.
              myintent.setDataAndType(uri, "application/vnd.android.package-archive");
              activity.startActivity(myintent);
              activity.finish();
              break;
          case -1: // 下载失败的提示
              Toast.makeText(activity, "文件下载失败!", Toast.LENGTH_LONG).show();
              break;
          }
      }
  }
}
