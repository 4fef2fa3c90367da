/*
 * Downloads an APK through the system DownloadManager, reports its progress, and opens the package
 * installer when it finishes. The constructor registers two hooks. The first is a ContentObserver
 * on the downloads provider: each change re-queries the tracked download and posts a percentage to
 * progressHandler. The second is a receiver for ACTION_DOWNLOAD_COMPLETE: it checks that the
 * finished download is the tracked one and succeeded, then toasts, notifies the listener and
 * starts the install. download() enqueues a request and stores its id in downloadId, the only
 * download both hooks follow, so a later call replaces the one being followed.
 */
package com.belnedor.sdk.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.belnedor.sdk.center.ResourceUtil;

import java.io.File;

public final class ApkDownloader {
    /**
     * Overwritten with the application context on every getInstance call, and used for the string
     * lookups behind the toasts.
     */
    private static Context appContext;
    private static ApkDownloader instance;
    private DownloadListener listener;
    private DownloadManager downloadManager;
    private static final Uri DOWNLOADS_URI = Uri.parse("content://downloads/my_downloads");
    private final String downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    /**
     * -1 means nothing is tracked. download() sets it, and the receiver and updateProgress read
     * it, so only the most recently enqueued download is followed.
     */
    private long downloadId = -1;
    private Context context;
    private DownloadObserver observer;
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        // 接受广播
        @Override
        public void onReceive(Context context, Intent intent) {
        	
            // Completion broadcasts for every download arrive here. The id check drops those
            // without an id and those for any download other than the tracked one.
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
	                long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
	                if (downId == -1 || downId != downloadId) {
	                    return;
	                }
	
	                int[] bytesAndStatus = new int[]{-1, -1, -1};
	                DownloadManager.Query query = new DownloadManager.Query().setFilterById(downId);
	                Cursor c = null;
	                try {
	                    c = downloadManager.query(query);
	                    if (c != null && c.moveToFirst()) {
	                        bytesAndStatus[0] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
	                        bytesAndStatus[1] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
	                        bytesAndStatus[2] = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
	
	                        // An unsuccessful completion ends here quietly, with no toast, no
	                        // listener call and no install.
	                        if (DownloadManager.STATUS_SUCCESSFUL != c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
	                            return;
	                        }
	                        String msg = ResourceUtil.getString(ApkDownloader.appContext, "game_sdk_win_tool_down_success");
	                        ToastUtil.show(context, msg);
	                        if(listener != null){
	                        	listener.onComplete();
	                        }
	                        // COLUMN_LOCAL_URI holds a file URI; installApk turns it into a plain
	                        // path.
	                        String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
	                        installApk(uriString);
	                    }
	                } finally {
	                    // Closing in finally releases the cursor on every path, including the
	                    // early return for a failed status.
	                    if (c != null) {
	                        c.close();
	                    }
	                }
            }
        }
    };
    
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the ApkDownloader. Message 0 carries the percentage as an Integer in obj. Values
     * below 100 show a progress toast, while the listener receives every value, including 100.
     */
    protected Handler progressHandler = new Handler(){
    	@Override
		public void handleMessage(Message msg) {
    		if(msg.what == 0){
    			int progress = (Integer)msg.obj;
    			if(progress < 100){
    				String msgString=ResourceUtil.getString(ApkDownloader.appContext, "game_sdk_win_tool_down_ing");
    		    	msgString+= " "+ progress+"%";
    		    	ToastUtil.show(context, (msgString));
    			}
    			if(listener != null){
    				listener.onProgress(progress);
    			}
    		}
		}
    };
    
    /**
     * 下载监听器
     *
     */
    public static interface DownloadListener{
        /**
         * 下载进度
         */
    	public void onProgress(int value);
        /**
         * 下载完成
         */
        public void onComplete();
    }
    
    
    /**
     * Creates the instance once, lazily. The instance and its registrations stay bound to the
     * first call's application context, while appContext is refreshed on each call.
     */
    public static ApkDownloader getInstance(Context ctx) {
    	appContext = ctx.getApplicationContext();
        if (instance == null) {
            instance = new ApkDownloader(appContext);
        }
        return instance;
    }
    
    public void setDownloadListener(DownloadListener listener) {
    	this.listener = listener;
    }

    /**
     * Registers the observer and receiver on construction, so each new ApkDownloader adds its own
     * pair. getInstance builds only one.
     */
    public ApkDownloader(Context c) {
        this.context = c;
        downloadManager = (DownloadManager) c.getSystemService(Context.DOWNLOAD_SERVICE);
        observer = new DownloadObserver();
        c.getContentResolver().registerContentObserver(DOWNLOADS_URI, true, observer);

        registerReceiver();
    }

    
    private void installApk(String uriString){
        int pos = uriString.indexOf("///");
        String tmpSt = uriString.substring(pos + 2);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(tmpSt)),"application/vnd.android.package-archive");  
        // NEW_TASK is required because context is an application context, not an activity, when
        // the instance comes from getInstance.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   
        context.startActivity(intent);
    }
    
    
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        context.registerReceiver(downloadReceiver, filter);
    }

    /**
     * Creates each ancestor directory of filePath in order from the root, skipping the final
     * segment. For "/storage/emulated/0/gameboxsdkdownload/a.apk" the split starts with an empty
     * segment, which is skipped. It then makes "/storage", "/storage/emulated",
     * "/storage/emulated/0" and finally "/storage/emulated/0/gameboxsdkdownload".
     */
    private void createParentDirs(String filePath) {
        String[] rootPathStringList = filePath.split("/");
        String localStr = "";

        for (int i = 0; i < rootPathStringList.length - 1; i++) {
            if (i == 0) {
                localStr += rootPathStringList[i];
            } else {
                localStr += "/" + rootPathStringList[i];
            }

            // A segment containing ':' or '.' is not created as a directory, though it is still
            // added to the accumulated path.
            if (rootPathStringList[i].indexOf(":") == -1 && rootPathStringList[i].indexOf(".") == -1) {
                if (!localStr.equals(""))
                    makeDir(localStr);
            }
        }
    }

    /**
     * mkdir creates one level only; the cumulative loop above ensures the parent already exists.
     * Failures and exceptions are ignored.
     */
    private void makeDir(String dir) {
        try {
            File fdir = new File(dir);
            if (!fdir.exists()) {
                fdir.mkdir();
            }
        } catch (Exception e) {

        }
    }
    /**
     * Returns the DownloadManager id. It returns -1 below API 11, or when building or enqueuing
     * the request throws.
     */
    public long download(Context mActivityInstance, String url) {
        // 系统版本号(API level)
         int version = DeviceUtils.getSdkVersion(context);
         if(version >= Build.VERSION_CODES.HONEYCOMB){
	        try{
			        String fPath = "gameboxsdkdownload";
			        // Takes the text between the last '/' and the first ".apk". For example,
			        // ".../files/game_v2.apk?t=1" gives "game_v2". A URL without ".apk", or with
			        // ".apk" before its last '/', makes substring throw, which the catch turns
			        // into -1.
			        String p = url.substring(url.lastIndexOf("/") + 1, url.indexOf(".apk"));
			        String f1 = p + ".apk";
			        String filePath = downloadDir + fPath + "/" + f1;
			
			        createParentDirs(filePath);
			        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
			        // This destination is relative to the public Downloads directory.
			        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fPath + "/" + f1);
			        // 存放title
			        request.setTitle("GAMEBOX_" + f1);
			        // 存放Description
			        request.setDescription("GAMEBOX" + " " + f1+" download");
			        // Keeps the system notification visible while downloading and after
			        // completion.
			        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
			        request.setMimeType("application/vnd.android.package-archive");
			        downloadId = downloadManager.enqueue(request);
	        }catch(Exception e){
	        	Utils.E("download apk Exception:"+e.toString());
	        	downloadId = -1;
	        }
         }else{
      	   //3.0以下手机不支持下载
      	   String msg = ResourceUtil.getString(mActivityInstance, "game_sdk_win_tool_downerr");
      	   ToastUtil.show(mActivityInstance, msg);
      	   downloadId = -1;
         }

        return downloadId;
    }
    
    
    // 每次 ContentObserver.onChange() 调用该方法以更新界面
    public void updateProgress() {
        // Runs on every provider change reported to DownloadObserver. It returns early when the
        // total size is still unknown or no row matched, both of which leave index 1 at -1.
        int[] bytesAndStatus = queryDownloadStatus(downloadId);
        if (bytesAndStatus[1] < 0) {// no download, or its size not yet known
            return;
        }
        // For example, 2500000 of 10000000 bytes gives 0.25, and the int cast yields 25. A total
        // of 0 gives NaN, which the cast turns into 0.
        float progress = (float) bytesAndStatus[0] / (float) bytesAndStatus[1];
        int value = (int)(progress*100);
        progressHandler.sendMessage(progressHandler.obtainMessage(0, bytesAndStatus[0], bytesAndStatus[1], value));
    }

    /**
     * Returns {bytes so far, total bytes, status}; each stays -1 when no row matches, as with id
     * -1.
     */
    public int[] queryDownloadStatus(long downId) {
        int[] bytesAndStatus = new int[]{-1, -1, -1};
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downId);
        Cursor c = null;
        try {
            c = downloadManager.query(query);
            if (c != null && c.moveToFirst()) {
                bytesAndStatus[0] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                bytesAndStatus[1] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                bytesAndStatus[2] = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return bytesAndStatus;
    }

    /**
     * Passing progressHandler to super delivers onChange on that handler's thread. Because it is
     * registered with notifyForDescendants true, changes anywhere under the downloads URI trigger
     * a query for the tracked id.
     */
    class DownloadObserver extends ContentObserver {
        public DownloadObserver() {
            super(progressHandler);
        }

        @Override
        public void onChange(boolean selfChange) {
            updateProgress();
        }
    }
}
