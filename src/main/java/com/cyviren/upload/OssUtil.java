/*
 * Uploads local files to an Alibaba OSS bucket and reports the result to the Cocos2d-x JavaScript
 * side. init must run before any upload, because it sets the static service and bucket and stores
 * the instance whose asyncUpload the static methods call. getByteFromPath reads each file whole
 * into memory and wraps .pcm recordings in a WAV header. upFile reports through fixed global
 * JavaScript functions on the GL thread, while upFileCusCallBack calls JavaScript functions named
 * by the caller. pcmRoot and headIconRoot hold key prefixes set by their setters.
 */
package com.cyviren.upload;

import android.os.Environment;
import android.util.Log;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;
import com.genius.audio.WaveHeader;
import com.cyviren.utils.CallJSFunUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public final class OssUtil{
	
	private static OssUtil instance;
    private static OSSService ossService;
    private static OSSBucket bucket;
    private static String TAG = "GetAndUploadDataDemo";
    
    public static String pcmRoot = "";
    public static String headIconRoot = "";
    
	/**
	 * Must be called on an instance before upFile or upFileCusCallBack, which rely on the static
	 * instance, service and bucket.
	 */
	public void init(String bucketName){
        //初始化服务
		ossService = OSSServiceProvider.getService();
        bucket = ossService.getOssBucket(bucketName);
        instance = this;	
	}

	/**
	 * For example, "a.pcm" maps to "a.pcm" under the msc folder of external storage.
	 */
	public static String getFilePathFromName(String pcmName) {
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/msc/" + pcmName;
		Log.v(TAG,path);
		return path;
	}  
	
	public static void upFile(final String surl,String root){
		// The object name is the text after the last slash; a path with no slash keeps the whole
		// string.
		String filename = surl.substring(surl.lastIndexOf("/")+1, surl.length());
		
		//wav处理
		String suffix = filename.substring(filename.lastIndexOf(".")+1);
		if(suffix.equals("pcm")){
			filename = filename.substring(0, filename.lastIndexOf(".")+1) + "wav";
		}
		
		// root is joined directly, so it needs a trailing slash if the key should sit in a folder.
		String uploadpath = root + filename;
		
		byte[] buffer = getByteFromPath(surl);
		
		Log.v("sss", "uploadPcmFile has been invoked: " +filename +"  "+surl);
		
		if (buffer == null) {			
			AppActivity.instance
			.runOnGLThread(new Runnable() {

				@Override
				public void run() {

				Cocos2dxJavascriptJavaBridge
								.evalString("g_onUpFileFailure()");
				}
			});
		} else {
			// Without an AppActivity instance the upload is skipped and no JavaScript callback
			// runs.
			if (AppActivity.instance != null)
			{
				// Each outcome is handed to the GL thread through runOnGLThread before the
				// JavaScript global is evaluated.
				SaveCallback callBack = new SaveCallback(){
	
					@Override
					public void onProgress(String objectKey, int byteCount, int totalSize) {
						Log.v(TAG,objectKey);
					}
	
					@Override
					public void onFailure(String objectKey, OSSException ossException) {
						Log.v(TAG,objectKey);
	
						AppActivity.instance
								.runOnGLThread(new Runnable() {
	
									@Override
									public void run() {
	
									Cocos2dxJavascriptJavaBridge
													.evalString("g_onUpFileFailure()");
									}
								});
					}
	
					@Override
					public void onSuccess(String objectKey) {
						AppActivity.instance
								.runOnGLThread(new Runnable() {
	
									@Override
									public void run() {
	
									Cocos2dxJavascriptJavaBridge
													.evalString("g_onUpFileSuccess()");
									}
								});
	
					}
				};
				instance.asyncUpload(buffer,callBack,uploadpath);
		  }
		}
	}
	
    public static void setPcmOssPath(String root){
  	  pcmRoot = root;
    }
    public static void setHeadIcon(String root){
	  	  headIconRoot = root;
    }
  
	public void asyncUpload(final byte[] buffer,SaveCallback callBack,final String uploadpath){
		// Uses the service and bucket set by init; the key is the full upload path.
		OSSData ossData = ossService.getOssData(
				bucket, uploadpath);
		ossData.setData(buffer, "raw/binary");
		ossData.uploadInBackground(callBack);
	}
 
	/**
	 * Returns the whole file's bytes, or null if the file cannot be opened or read; a .pcm path
	 * gets a WAV header prepended.
	 */
	public static byte[] getByteFromPath(final String surl){
		
		File filepath = new File(surl);
		byte[] buffer=null;
		
		if (filepath == null) {

		}
		else
		{
			FileInputStream inStream;
			try {
				inStream = new FileInputStream(filepath);
			} catch (FileNotFoundException e) {  
				e.printStackTrace();
				return null;
			}
	        if (inStream != null) {
				long length = filepath.length();
				// The buffer is sized from File.length cast to int, and filled by a single read
				// call.
				buffer = new byte[(int)length];
				try {
					inStream.read(buffer);
				} catch (IOException e) { 
					e.printStackTrace();
					return null;
				} finally {
					try {
						inStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
			}
	        
	        // The suffix is taken from the original path, so only files ending in ".pcm" are
	        // converted.
	        String suffix = surl.substring(surl.lastIndexOf(".")+1);
	        if(suffix.equals("pcm")){
	        	buffer = pcmByteToWaveByte(buffer);
	        }
		}
		return buffer;
	}
	
	/**
	 * Wraps raw samples in a header that describes them as 16 kHz, 16-bit, mono PCM.
	 */
	private static byte[] pcmByteToWaveByte(byte[] pcmdata){
		int totalAudioLen = pcmdata.length;
		
		WaveHeader header = new WaveHeader();
		
		
		
		// The RIFF size counts everything after its own 8 bytes, which is the 36 remaining header
		// bytes plus the data.
		header.fileLength = totalAudioLen + 36;
		header.FmtHdrLeth = 16;
		header.BitsPerSample = 16;
		header.Channels = 1;
		header.FormatTag = 0x0001;
		header.SamplesPerSec = 16000;
		
		// With one channel at 16 bits, BlockAlign is 1 * 16 / 8 = 2, and AvgBytesPerSec is 2 *
		// 16000 = 32000.
		header.BlockAlign = (short)(header.Channels * header.BitsPerSample / 8);
		header.AvgBytesPerSec = header.BlockAlign * header.SamplesPerSec;
		header.DataHdrLeth = totalAudioLen;
		
		
		byte[] h = header.getHeader();
		// The output is the header followed directly by the unchanged samples.
		byte[] wavebyte = new byte[h.length + pcmdata.length];
		
		System.arraycopy(h, 0, wavebyte, 0, h.length);
		System.arraycopy(pcmdata, 0, wavebyte, h.length,
				pcmdata.length);
		return wavebyte;
	}
	
    /**
     * Unlike upFile, this keeps the original file name even for .pcm input whose body is converted
     * to WAV, and it calls the named JavaScript functions with an empty argument.
     */
    public static void upFileCusCallBack(final String surl,String root,final String successCall,final String failerCall){
		String filename = surl.substring(surl.lastIndexOf("/")+1, surl.length());
		
		String uploadpath = root + filename;
		
		byte[] buffer = getByteFromPath(surl);
		
		Log.v("sss", "uploadPcmFile has been invoked: " +filename +"  "+surl);
		
		if (buffer == null) {			
			// A read failure is reported at once through the failure callback, and nothing is
			// uploaded.
			CallJSFunUtil.callJSFun(failerCall, "") ;
		} else {
				SaveCallback callBack = new SaveCallback(){
	
					@Override
					public void onProgress(String objectKey, int byteCount, int totalSize) {
						
					}
	
					@Override
					public void onFailure(String objectKey, OSSException ossException) {
						Log.v(TAG,objectKey);
	
						CallJSFunUtil.callJSFun(failerCall, "");
					}
	
					@Override
					public void onSuccess(String objectKey) {
						Log.v(TAG,objectKey);
						CallJSFunUtil.callJSFun(successCall, "") ;
					}
				};
				instance.asyncUpload(buffer,callBack,uploadpath);
  			}
		}
	

}
