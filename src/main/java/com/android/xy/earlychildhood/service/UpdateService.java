/*
 * Downloads an APK from the URL in the start intent, shows progress in a notification, and offers
 * it for installation only when its signers match the installed app's. onStartCommand builds the
 * file paths and the first notification, starts a HandlerThread carrying an UpdateHandler, then
 * runs DownloadRunnable on a separate thread. The runnable writes the file through downloadFile,
 * which refreshes the notification's RemoteViews as bytes arrive, checks signers, and sends a
 * success or fail message to the handler. The handler posts the final notification under the same
 * id 0 and stops the service, whose onDestroy quits the handler thread. The fields are state set
 * in onStartCommand and read by all these parts.
 */
package com.android.xy.earlychildhood.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.RemoteViews;

import com.android.xy.earlychildhood.R;
import com.android.xy.earlychildhood.activity.UpdateActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import org.brisarex.android.util.FileUtil;

@SuppressLint("NewApi")
public class UpdateService extends Service
{
	/**
	 * Message codes sent from the download thread to UpdateHandler.
	 */
	public static final int MSG_DOWNLOAD_SUCCESS = 0;
	public static final int MSG_DOWNLOAD_FAIL = 1;
	public UpdateHandler handler = null;
	public Context context = null;
	public int downloadProgress = 0;
	public String downloadUrl = "";
	public File apkDir = null;
	public File apkFile = null;
	public NotificationManager notificationManager = null;
	public Notification notification = null;
	public Intent detailIntent = null;
	public PendingIntent pendingIntent = null;
	public File backupFile = null;
	public RemoteViews notificationView = null;
	public HandlerThread handlerThread;

	public class DownloadRunnable implements Runnable
	{
		/**
		 * Obtained when the runnable is built, so handler must already be set; onStartCommand
		 * creates it before constructing the runnable.
		 */
		public Message message = handler.obtainMessage();

		public void run()
		{
			// Starts as success. It is changed to a failure on a signer mismatch or on any exception.
			message.what = MSG_DOWNLOAD_SUCCESS;
			try
			{
				if (!apkDir.exists())
				{
					apkDir.mkdirs();
				}

				Runtime runtime = Runtime.getRuntime();
				try
				{
					// Permission changes run as shell commands; an IOException from starting one
					// is only logged and the download goes ahead.
					runtime.exec("chmod 755 " + apkDir);
				}
				catch (IOException e)
				{
					System.err.println(e.getMessage());
				}

				if (!apkFile.exists())
				{
					apkFile.createNewFile();
				}
				try
				{
					runtime.exec("chmod 644 " + apkFile);
				}
				catch (IOException e)
				{
					System.err.println(e.getMessage());
				}
				
				long downloadSize = downloadFile(downloadUrl, apkFile);
				// Only a download of at least one byte sends a message; with zero bytes the
				// runnable ends without sending one.
				if (downloadSize > 0L)
				{
					// A file whose signers differ from the installed app's is reported as a
					// failure, so the success branch that offers installation is not reached.
					if (!hasSameSigner(apkFile))
					{
						message.what = MSG_DOWNLOAD_FAIL;
					}
					handler.sendMessage(message);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// Any exception, from file creation or from downloadFile, is reported as
				// MSG_DOWNLOAD_FAIL.
				message.what = MSG_DOWNLOAD_FAIL;
				handler.sendMessage(message);
			}
		}
	}

	/**
	 * Compares the downloaded archive's signatures with the installed package's as sets, so order
	 * and duplicates don't matter; an unreadable archive, one with no signatures, or a package not
	 * found all count as a mismatch.
	 */
	@SuppressWarnings("deprecation")
	private boolean hasSameSigner(File file)
	{
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0)
		{
			return false;
		}
		try
		{
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null)
			{
				return false;
			}
			return new HashSet<>(Arrays.asList(archive.signatures))
					.equals(new HashSet<>(Arrays.asList(installed.signatures)));
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}

	/**
	 * Streams url into file, overwriting it, and returns the number of bytes written; a 404
	 * response throws, and on any error the connection and streams are closed and the error
	 * rethrown.
	 */
	public long downloadFile(String url, File file) throws Exception
	{
		HttpURLConnection urlConnection = null;
		InputStream inputStream = null;
		FileOutputStream outputStream = null;
		try
		{
			URL toDownloadUrl = new URL(url);
			urlConnection = (HttpURLConnection) toDownloadUrl
					.openConnection();
			urlConnection.setRequestProperty("User-Agent",
					"PacificHttpClient");
			// 5-second connect timeout and 10-minute read timeout, both in milliseconds.
			urlConnection.setConnectTimeout(5 * 1000);
			urlConnection.setReadTimeout(10 * 60 * 1000);
			// The server-reported length is the divisor for every percentage computed below.
			int total = urlConnection.getContentLength();
			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND)
			{
				throw new Exception("fail!");
			}
			inputStream = urlConnection.getInputStream();
			outputStream = new FileOutputStream(file, false);

			byte[] buffer = new byte[1024];
			int readSize = 0;
			long sum = 0;
			int refreshCount = 0;
			int per;
			while ((readSize = inputStream.read(buffer)) > 0)
			{
				outputStream.write(buffer, 0, readSize);
				sum += readSize;
				// Refresh the notification on the first chunk and whenever the percentage passes the counter
				if ((refreshCount == 0) || ((int) (sum * 100 / total) > refreshCount))
				{
					// The counter rises by one per refresh; with total 10240 and 1024-byte reads,
					// the first chunk refreshes at 10% and sets the counter to 1, the second at
					// 20% passes 1 and refreshes again, so with an accurate length there are at
					// most 100 refreshes.
					refreshCount++;
					per = (int) ((sum * 100) / total);
					notificationView.setProgressBar(R.id.pbDownload, 100,
							per, false);
					notificationView.setTextViewText(R.id.tvProcess,
							getString(R.string.label_downloading)
									+ getString(R.string.app_name)
									+ per
									+ "%");
					// Reattaches the updated views and the UpdateActivity intent, then reposts
					// under id 0, replacing the previous progress notification.
					notification.contentView = notificationView;
					notification.contentIntent = pendingIntent;
					notificationManager.notify(0, notification);
				}
			}
			urlConnection.disconnect();
			inputStream.close();
			outputStream.close();
			return sum;
		}
		catch (Throwable e)
		{
			if (urlConnection != null)
			{
				urlConnection.disconnect();
			}
			if (inputStream != null)
			{
				inputStream.close();
			}
			if (outputStream != null)
			{
				outputStream.close();
			}
			throw e;
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
        // Stops the looper of the thread created in onStartCommand; messages not yet handled are
        // discarded.
        if (handlerThread != null && handlerThread.isAlive())
        {
            handlerThread.quit();
        }
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Returns null, so the service can only be started, not bound.
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		context = this;
		// A new handler thread starts on every start command, before the intent is checked, so a
		// null intent still leaves a running thread until onDestroy.
		handlerThread = new HandlerThread("updateService_thread");
		handlerThread.start();
		handler = new UpdateHandler(handlerThread.getLooper());
		if (intent != null)
		{
			notificationView = new RemoteViews(this.getPackageName(), R.layout.update);
			downloadUrl = intent.getStringExtra("url");
			String strSDCardPath = FileUtil.getSDPath();
			// When FileUtil.getSDPath returns a non-empty path, the APK goes under that path's
			// Android/data/<package>/apk; otherwise under /data/data/<package>/apk.
			if (!"".equals(strSDCardPath))
			{
				apkDir = new File(strSDCardPath, File.separator + "Android"
						+ File.separator + "data" + File.separator
						+ this.getPackageName() + File.separator + "apk"
						+ File.separator);
				// The file name is the URL text after the last slash, e.g. a URL ending in
				// /files/app.apk gives app.apk; a URL without a slash uses the whole string.
				apkFile = new File(apkDir + File.separator
						+ downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1));

			}
			else
			{
				apkDir = new File(File.separator + "data" + File.separator
						+ "data" + File.separator + this.getPackageName()
						+ File.separator + "apk" + File.separator);
				apkFile = new File(apkDir + File.separator
						+ downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1));
			}
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			detailIntent = new Intent(this, UpdateActivity.class);
			detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			// FLAG_CANCEL_CURRENT replaces any earlier matching pending intent; tapping the
			// progress notification opens UpdateActivity in a fresh task.
			pendingIntent = PendingIntent.getActivity(this, 0, detailIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			
			@SuppressWarnings("deprecation")
			Notification.Builder builder = new Notification.Builder(this).setSmallIcon(android.R.drawable.stat_sys_download)
					.setContentTitle(getString(R.string.label_update_text)
					+ getString(R.string.label_ellipsis))
					.setContentText("0%").setContentIntent(pendingIntent);
			notification = builder.build();
			// Posts the initial 0% notification under id 0, the id every later notify call reuses.
			notificationManager.notify(0, notification);
			// Started last, once every field the runnable reads has been set.
			Thread downloadThread = new Thread(new DownloadRunnable());
			downloadThread.start();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	public class UpdateHandler extends Handler
	{
		public UpdateHandler()
		{
		}

		public UpdateHandler(Looper l)
		{
			super(l);
		}

		/**
		 * Runs on the handler thread; each branch ends by stopping the service.
		 */
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case MSG_DOWNLOAD_SUCCESS:
				Intent installAPKIntent = FileUtil.getIntentType(UpdateService.this, apkFile);
				// The intent built by FileUtil.getIntentType for apkFile replaces pendingIntent,
				// so the success notification fires it instead of opening UpdateActivity.
				pendingIntent = PendingIntent.getActivity(UpdateService.this, 0, installAPKIntent, 0);
				@SuppressWarnings("deprecation")
				Notification.Builder successNotificationBuilder = new Notification.Builder(context).setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(UpdateService.this.getString(R.string.app_name)
				+ UpdateService.this.getString(R.string.label_update_text))
				.setContentText(getString(R.string.label_download_succ))
				.setContentIntent(pendingIntent);
				notification = successNotificationBuilder.build();
				// Sound and vibration mark completion, and auto-cancel removes the notification
				// once it is tapped.
				notification.defaults = Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE;
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notificationManager.notify(0, notification);
				UpdateService.this.stopSelf();
				break;
			case MSG_DOWNLOAD_FAIL:
				// The failure notice keeps the pending intent that opens UpdateActivity.
				@SuppressWarnings("deprecation")
				Notification.Builder errorBuilder = new Notification.Builder(context).setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(UpdateService.this.getString(R.string.app_name))
				.setContentText(getString(R.string.label_download_fail))
				.setContentIntent(pendingIntent);
				notification = errorBuilder.build();
				notificationManager.notify(0, notification);
				UpdateService.this.stopSelf();
				break;
			// Unknown codes stop the service without posting a notification.
			default:
				UpdateService.this.stopSelf();
			}
		}
	}
}
