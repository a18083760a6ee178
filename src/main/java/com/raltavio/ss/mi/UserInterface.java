/*
 * Gives static entry points for device and storage queries, for URL jumps, and for voice recording
 * and playback. WebView, exit and location-prompt requests are posted as Messages to one
 * MyHandler, and UserInterface does not touch views itself. getInstance must run before any
 * posting method, because only the private constructor creates myHandler. One MediaRecorder and
 * one MediaPlayer are shared across calls, and each start first releases the previous one.
 * setAudioChatStorageLocation must be called before startRec so the output path is set.
 */
package com.raltavio.ss.mi;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class UserInterface {
	private static UserInterface instance = null;
	private static ss m_mainActivity = null;
	private static MediaRecorder m_Recorder;
	private static MediaPlayer m_Player;
	private static String m_AudioRecordFileName;
	/**
	 * The Handler binds to the Looper of the thread that first calls getInstance, and all posted
	 * UI work runs there.
	 */
	private static MyHandler myHandler;
	public void setActivity(ss mainActivity) {
		m_mainActivity = mainActivity;
	}
	public static UserInterface getInstance(){
		if(instance == null){
			instance = new UserInterface();
		}
		return instance;
	}
	private UserInterface(){
		myHandler = new MyHandler();
	}
	
	public static String GetVersion() throws PackageManager.NameNotFoundException
	{
		// Throws NameNotFoundException if the package lookup fails.
		return ss.m_Instance.getPackageManager().getPackageInfo(ss.m_Instance.getPackageName(), 0).versionName;
	}
	
	public static String GetDeviceModel()
	{
			return "";
	}
	
    public static String GetSDCardPath()
    {
    	// Returns the app's internal files directory path, not external storage.
    	return m_mainActivity.getFilesDir().getAbsolutePath();
    }

    public static long GetFreeMemory()
    {
        //当前剩余内存
        StatFs sf = new StatFs(Environment.getRootDirectory().getAbsolutePath());
        long blockSize = sf.getBlockSize(); // Block的size
        long availCount = sf.getAvailableBlocks(); // 可使用的Block的数量
        // Free bytes on the filesystem under Environment.getRootDirectory(), for example 1000
        // available blocks of 4096 bytes give 4,096,000.
        long availSize = availCount * blockSize; // 剩余空间大小
        return availSize;
    }
    
    public static void JumpURL(String url)
    {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Opens the URI in whatever app handles ACTION_VIEW. If no app handles it, this throws
        // ActivityNotFoundException.
        ss.m_Instance.startActivity(intent);
    }

    public static void ShowAlertDialog()
    {
        Message msg = new Message();
        msg.what = MyHandler.Handler_CreateAlertDialog;
        myHandler.sendMessage(msg);
    }
    
    public static double GetLatitude()
	{
		return ss.Latitude;
	}
    public static double GetLongitude()
	{
		return ss.Longitude;
	}	
    
    /**
     * The keys must match the ones the creation case of MyHandler reads. Way 1 means Data is HTML
     * and Way 2 means Data is a URL.
     */
    public static void CreateWebView(String Data, int Way, float width, float height, float sx, float sy)
    {
    	Message msg = new Message();
		msg.what = MyHandler.Handler_CreateWebView;
		
		Bundle b = new Bundle();
		b.putString("ContentData", Data);
        b.putInt("ContentWay", Way);
        b.putFloat("width", width);
        b.putFloat("height", height);
        b.putFloat("sx", sx);
        b.putFloat("sy", sy);
		msg.setData(b);

		myHandler.sendMessage(msg);
    }
    
    public static void RemoveWebView()
    {
    	Message msg = new Message();
		msg.what = MyHandler.Handler_RemoveWebView;
		myHandler.sendMessage(msg);
    }
    
    public static void HiddenWebView()
    {
    	Message msg = new Message();
		msg.what = MyHandler.Handler_HiddenWebView;
		myHandler.sendMessage(msg);
    }
    
    public static void ShowWebView()
    {
    	Message msg = new Message();
		msg.what = MyHandler.Handler_ShowWebView;
		myHandler.sendMessage(msg);
    }
    
    //导入一些方法，从而辅助返回一些信息
    //判断SD卡是否可用
    public static boolean isSDCardAvailable() {
        // MEDIA_MOUNTED means the external storage is present with read and write access.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    //返回SD卡的总容量，以字节为单位
    public static long getSDCardTotalCapacity() {
        String sdcard = Environment.getExternalStorageDirectory().getPath();
        StatFs statFs = new StatFs(sdcard);
        long blockSize = statFs.getBlockSize();
        long totalBlocks = statFs.getBlockCount();
        // blockSize is a long, so the product is computed in long. A 64 GB volume of 16,777,216
        // blocks of 4096 bytes does not overflow int.
        return blockSize * totalBlocks;
    }

    //返回SD卡的剩余容量，以字节为单位
    public static long getSDCardAvailableCapacity() {
        String sdcard = Environment.getExternalStorageDirectory().getPath();
        StatFs statFs = new StatFs(sdcard);
        long blockSize = statFs.getBlockSize();
        long availableBlocks = statFs.getAvailableBlocks();
        return blockSize * availableBlocks;
    }

    //返回机身内存的总容量，以字节为单位
    public static long getInternalStorageTotalCapacity() {
        File root = Environment.getDataDirectory();
        StatFs statFs = new StatFs(root.getPath());
        long blockSize = statFs.getBlockSize();
        long blockCount = statFs.getBlockCount();
        return blockSize * blockCount;
    }

    //返回机身内存的剩余容量，以字节为单位
    public static long getInternalStorageAvailableCapacity() {
        File root = Environment.getDataDirectory();
        StatFs statFs = new StatFs(root.getPath());
        long blockSize = statFs.getBlockSize();
        long availableBlocks = statFs.getAvailableBlocks();
        return blockSize * availableBlocks;
    }
    
    //返回文件或目录的大小
    public static long getPathSize(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return 0;
        }
        return getFileSize(file);
    }
    private static long getFileSize(File file) {
        File[] fileList = file.listFiles();
        // A plain file (or unreadable directory) has no listing
        if (fileList == null) {
            // A plain file returns its length, and a directory that cannot be listed counts as 0.
            return file.isFile() ? file.length() : 0;
        }
        long folderSize = 0;

        for (int i = 0; i < fileList.length; i++) {
            if (fileList[i].isDirectory()) {
                // Subdirectories recurse, and files add their length.
                folderSize = folderSize + getFileSize(fileList[i]);
            }
            else {
                folderSize = folderSize + fileList[i].length();
            }
        }
        return folderSize;
    }
    
 	public static boolean GetIsOpenLocationGPS()
 	{
 		return false;
 	}    
    public static boolean GetIsOpenLocationNet()
 	{
 		return false;
 	}
    public static String GetUUID()
    {
    	return "";
    }
    /**
     * Posts the request for the location settings prompt that MyHandler builds.
     */
    public static void ShowOpenLaction()
 	{
 		Message msg = new Message();
 		msg.what = MyHandler.Handler_CreateOpenLocation;
 		myHandler.sendMessage(msg);
 	}
    
    
	public static void startRec()
	{
		// Releases any recorder still running, so only one MediaRecorder exists at a time.
		stopRec();
		Log.i("AR", m_AudioRecordFileName);
		m_Recorder = new MediaRecorder();
		// MediaRecorder requires the output format to be set before the output file and encoder,
		// so this order must stay.
		m_Recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		m_Recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		m_Recorder.setOutputFile(m_AudioRecordFileName);
		m_Recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		try {
			m_Recorder.prepare();
			Log.i("AR", "prepare record");
			m_Recorder.start();
			Log.i("AR", "start record");
		} catch (IOException e) {
			Log.e("AR", "prepare() failed");
			// On failure the recorder is released and nulled, so getWavLevel returns 0 and stopRec
			// does nothing.
			m_Recorder.release();
			m_Recorder = null;
		}
	}
	public static void setAudioChatStorageLocation(String storeDir)
	{
		// storeDir is joined without a separator. "/data/x/" gives "/data/x/temp.3gp", while
		// "/data/x" gives "/data/xtemp.3gp".
		m_AudioRecordFileName = storeDir + "temp.3gp";
	}
	
	public static void stopRec()
	{
		if(m_Recorder!=null){
		try {
			m_Recorder.stop();
		} catch (RuntimeException e) {
			// stop throws when no audio was captured yet; the recorder is released all the same.
		}
		m_Recorder.reset();   // You can reuse the object by going back to setAudioSource() step
		m_Recorder.release();
		// Nulling the field makes later stopRec calls and getWavLevel treat the recorder as
		// absent.
		m_Recorder = null;
		}
	}
	public static void stopPlaying()
	{
		if(m_Player !=null)
		{
		// Releasing the field and setting it to null makes isPlaying return false afterwards.
		m_Player.release();
		m_Player = null;
		}
	}
	public static boolean isPlaying(){
		if(m_Player == null) return false;
		return m_Player.isPlaying();
	}
	public static void play(String filePath)
	{
		stopPlaying();
		m_Player = new MediaPlayer();
		try {
			m_Player.setDataSource(filePath);
			m_Player.prepare();
			m_Player.start();
		} catch (IOException e) {
			// After a failure the unprepared player stays in m_Player until the next play or
			// stopPlaying releases it, and isPlaying reports false meanwhile.
			Log.e("sscq", "prepare() failed");
		}
	}
	
	public static void SetMessageServerInfo(String IP, int TCPPort, long CpuID, int VCode){}
	
	public static int getWavLevel()
	{
	    if (m_Recorder != null)
	    {
	        // getMaxAmplitude gives the peak since the previous call, so regular polling yields a
	        // level for each interval.
	        return m_Recorder.getMaxAmplitude();
	    }
	    else
	    {
	        return 0;
	    }
	}
	
}
