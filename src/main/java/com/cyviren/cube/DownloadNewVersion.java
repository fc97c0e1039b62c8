/*
 * Downloads an APK update through the system DownloadManager and reports its progress to the
 * JavaScript side. downNewVersion enqueues the request, keeps the download id in static state, and
 * registers a DownloadObserver on the downloads content URI. On each change, the observer queries
 * that id, computes a percentage and pushes it to JavaScript. When the download succeeds, fails or
 * no longer appears in the query, the observer posts a signal to the static handler, which
 * unregisters it. openFile is called with a completion intent and starts the installer only when
 * the intent's id matches the stored one.
 */
package com.cyviren.cube;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cyviren.utils.CallJSFunUtil;

import java.io.File;

public class DownloadNewVersion {
	
    private static DownloadManager downloadManager;
    private static long reference;
    private static DownloadManager.Query query;
    private static Cursor cursor = null;
    
	private static DownloadObserver downloadObserver;
    
    private static final int DOWN_COMPLETE_SIGNAL = 1001;
	
	private static Activity context;
	
	/**
	 * Returns the last percentage computed by the current observer, or 0 before any download has
	 * started; the value is kept after the observer is unregistered.
	 */
	public static int getDownProgress(){
		if(downloadObserver!=null)
		return downloadObserver.progress;
		return 0;
	}
	
	public static void downNewVersion( Activity context,String appDownAddress )
	{
		downloadManager  = (DownloadManager) context.getSystemService(Activity.DOWNLOAD_SERVICE);		
		String apkUrl = "https://downloads.example/nd-english.apk";
		// A null or empty address falls back to the built-in URL.
		if(appDownAddress!=null && !appDownAddress.equals("")){
			apkUrl = appDownAddress;
		}
		apkUrl = apkUrl.replaceFirst("(?i)^http://", "https://");
        Uri resource = Uri.parse(apkUrl);
        DownloadManager.Request request = new DownloadManager.Request(resource);
        request.setMimeType("application/vnd.android.package-archive");
        
        // openFile later opens this same fixed path, so any earlier file there is deleted before
        // the new download is enqueued.
        String apkPath = Environment.getExternalStorageDirectory()+"/Download/nd-english.apk";
        File apkFile = new File(apkPath);
        if(apkFile!=null && apkFile.exists())
        	apkFile.delete();
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "nd-english.apk");
  
        // The returned id is kept statically, so only the most recent download is tracked by
        // openFile and the observer.
        reference = downloadManager.enqueue(request);
        
        query = new DownloadManager.Query().setFilterById(reference);
        
        Log.v("DownloadNewVersion", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd1");
        
        // The previous observer must be unregistered through the context it was registered with,
        // so this happens before the static context is replaced.
        if(downloadObserver!=null)
        	DownloadNewVersion.context.getContentResolver().unregisterContentObserver(downloadObserver);
        DownloadNewVersion.context=context;
        
        downloadObserver = new DownloadObserver(mhandler,context,reference);
        
        // With descendants included, a change to any download triggers onChange; the observer
        // narrows the result to its own id through its query.
        context.getContentResolver().registerContentObserver(Uri.parse("content://downloads/"), true, downloadObserver);
        
	}
	
	public static void openFile(Intent intent,Context context,Activity activity) {
		// An intent without the id extra yields -1 and does not match a stored id.
		long myDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		if (reference == myDownloadId) {
			Log.v("test", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u05f0");
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			String filePath = Environment.getExternalStorageDirectory()+"/Download/nd-english.apk";
			install.setDataAndType(Uri.fromFile(new File(filePath)),
					"application/vnd.android.package-archive");
			activity.startActivity(install);
		}
	}
	
	/**
	 * Re-reads one download's row each time the downloads provider changes, and forwards the
	 * progress to JavaScript.
	 */
	public static class DownloadObserver extends ContentObserver{

	    private Context mContext;
	    private DownloadManager mDownloadManager;
	    private Handler mHandler;
	    private DownloadManager.Query query;
	    private Cursor cursor;
	    	
	    
	    public int progress = 0;

	    @SuppressLint("NewApi")
	    public DownloadObserver(Handler handler,Context context,long downId) {
	         super(handler);
	         mHandler = handler;
	         mContext = context;
	         mDownloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
	         query = new DownloadManager.Query().setFilterById(downId);
	    }

	    @SuppressLint("NewApi") 
	    @Override
	    public void onChange(boolean selfChange) {
	         super.onChange(selfChange);
	         
	         Log.v("DownloadObserver", "onChange has been invoked");
	         
	         cursor = mDownloadManager.query(query);
	         // A missing row is treated like a finished download, so the observer is still
	         // removed.
	         if (!cursor.moveToFirst()) {
	        	 cursor.close();
	        	 mHandler.sendEmptyMessageDelayed(DOWN_COMPLETE_SIGNAL, 100);
	        	 return;
	         }
	         long bytes_downloaded = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
	         long bytes_total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
	         // The percentage is updated only once the total is positive; for example, 512 of 2048
	         // bytes gives 25. Until then the previous value is resent.
	         if (bytes_total > 0)
	         progress = (int) ((bytes_downloaded*100)/bytes_total);
	         
	         Log.v("DownloadObserver", "progress:===="+progress);
	        

	         // Sent on every change, even when the percentage is unchanged.
	         CallJSFunUtil.callJSFun("appDownloadProgress",Integer.toString(progress));
	         
	         // Pending, running or paused statuses leave the observer registered.
	         int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
	         if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
	        	 
	        	// 下载结束（成功或失败），发送信号
	        	 mHandler.sendEmptyMessageDelayed(DOWN_COMPLETE_SIGNAL, 100);
	        	 
	         }
	         cursor.close();
	    }
	}
	
	
	/**
	 * Handles only DOWN_COMPLETE_SIGNAL, and ignores any other message code.
	 */
	private static Handler mhandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if(msg.what==DOWN_COMPLETE_SIGNAL)
			{
				if(downloadObserver!=null){
					// The observer reference is not cleared, so getDownProgress keeps reporting
					// the final percentage.
					context.getContentResolver().unregisterContentObserver(downloadObserver);
					
					Log.v("DownloadNewVersion", "download finished.unreisterContentObserver.");
				}
			}

		}
	};

}
