/*
 * Asks the server whether a newer build exists, prompts the user, downloads the package in
 * parallel byte ranges to external storage and hands it to the system installer. checkUpdate sends
 * the installed version code. onSuccess parses the reply into the download URL and file name, then
 * posts message 3 or 4 to the handler, which shows the optional or mandatory dialog. Accepting
 * opens a progress dialog and starts a DownloadTask, whose monitor thread polls ten
 * ChunkDownloader threads once a second and posts progress, completion or failure codes. The
 * shared volatile cancelled flag stops the workers and the monitor; nothing in this class ever
 * clears it.
 */
package com.belnedor.sdk.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.belnedor.sdk.center.ResourceUtil;
import com.belnedor.sdk.util.HttpTask.ResponseCallback;

public class UpdateChecker implements ResponseCallback {

	private Context context;
	private int appId;
	private int coopId;
	private int versionCode;
	private int isUpdate;
	private int mandatoryUpdate;
	/**
	 * Filled from the check-version reply and null until onSuccess parses one; startDownload and
	 * installApk build the file path and request from these.
	 */
	private String downloadUrl;
	private String apkPackageName;
	private ProgressBar progressBar;
	private TextView progressInfo;
	private Dialog dialog;
	/**
	 * Set by startDownload and read by isInSaveDir and installApk, so those must run after it.
	 */
	private String savePath;
	/**
	 * Written by the monitor thread and read on the handler's thread when message 1 arrives.
	 */
	private int progress;
	private volatile boolean cancelled = false;
	
	public UpdateChecker(Context context) {
		this.context = context;
	}
	
	/**
	 * Passes this object as the callback, so the answer comes back later through onSuccess or
	 * onError rather than from this call.
	 */
	public void checkUpdate(int appId, int coopId) throws IOException {
		this.appId = appId;
		this.coopId = coopId;
		requestUpdate();    
	}
	
	public void promptUpdate(Boolean mandatory) throws IOException {
		showUpdateDialog(mandatory);
	}
	
	private void requestUpdate() throws IOException {
		// Sent as strings; the version code is 0 if the package info cannot be read.
		versionCode = getVersionCode(context);
		ApiRequest.checkVersion(context, this, appId+"", coopId+"",versionCode+"");
	}
	
	private int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
	
	/**
	 * Both branches use the same title, message and update button; only the optional one adds a
	 * later button. The dialog ignores back and outside touches, so a mandatory prompt leaves
	 * updating as the only way out.
	 */
	private void showUpdateDialog(Boolean mandatory) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if(mandatory){// mandatory update: no way to postpone
			builder.setTitle(ResourceUtil.getString(context, "game_sdk_soft_update_title"));  
	        builder.setMessage(ResourceUtil.getString(context, "game_sdk_soft_update_info"));
	        builder.setPositiveButton(ResourceUtil.getString(context, "game_sdk_soft_update_updatebtn"), new DialogInterface.OnClickListener() {  
	            @Override  
	            public void onClick(DialogInterface dialog, int which) {  
	                dialog.dismiss();
	                showDownloadProgress();
	        }  
	    });  
	    
		}else{// optional update
			builder.setTitle(ResourceUtil.getString(context, "game_sdk_soft_update_title"));  
	        builder.setMessage(ResourceUtil.getString(context, "game_sdk_soft_update_info"));
	        builder.setPositiveButton(ResourceUtil.getString(context, "game_sdk_soft_update_updatebtn"), new DialogInterface.OnClickListener() {  
	            @Override  
	            public void onClick(DialogInterface dialog, int which) {  
	                dialog.dismiss();
	                showDownloadProgress();
	        }  
	    });  
	    builder.setNegativeButton(ResourceUtil.getString(context, "game_sdk_soft_update_later"), new DialogInterface.OnClickListener() {  
	        @Override  
	        public void onClick(DialogInterface dialog, int which) {
	            dialog.dismiss();  
	        }  
	    });  
	}
	    Dialog dialog = builder.create();  
	    dialog.setCanceledOnTouchOutside(false);
	    dialog.setCancelable(false);
	    dialog.show();  
	}
	
	/**
	 * Keeps the bar and text views in fields for message 1 and stores the dialog in the shared
	 * field so completion and failure can dismiss it; the cancel button sets the flag that the
	 * monitor and workers poll.
	 */
	private void showDownloadProgress() {  
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(ResourceUtil.getString(context, "game_sdk_soft_updating")); 
        final LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(ResourceUtil.getIdentifier(context, "layout", "game_sdk_softupdate_progress"), null);
        progressBar = (ProgressBar) view.findViewById(ResourceUtil.getIdentifier(context, "id", "game_sdk_update_progress"));
        progressInfo = (TextView) view.findViewById(ResourceUtil.getIdentifier(context, "id", "game_sdk_progress_info"));
        builder.setView(view);  
        builder.setNegativeButton(ResourceUtil.getString(context, "game_sdk_soft_update_cancel"), new DialogInterface.OnClickListener() {  
            @Override  
            public void onClick(DialogInterface dialog, int which) {  
                dialog.dismiss();  
                cancelled = true;
            }  
        });
        dialog = builder.create();  
		dialog.setCanceledOnTouchOutside(false);
        dialog.show();  
        
        // Runs after the dialog field is assigned, so any dismiss triggered by the download finds
        // it.
        startDownload();  
    }  
	
	private void startDownload(){
		// The file name under the download folder is the packagename value from the reply.
		String sdpath = Environment.getExternalStorageDirectory() + "/";
        savePath = sdpath + "download";
        // If the name resolves outside the download folder, for example through .. segments, the
        // progress dialog is closed and nothing is fetched.
        if (!isInSaveDir(new File(savePath, apkPackageName))) {
            if (dialog != null) {
                dialog.dismiss();
            }
            return;
        }
        new DownloadTask(savePath+"/"+apkPackageName, 10, downloadUrl).start();
	}

	/**
	 * Compares canonical paths with a trailing separator, so a sibling such as download2 does not
	 * count as inside download; an I/O error counts as outside.
	 */
	private boolean isInSaveDir(File file) {
		try {
			String base = new File(savePath).getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
    /**
     * Message codes: 1 progress, 2 finished, 3 optional prompt, 4 mandatory prompt, -2 network
     * error from the check, -3 download failure. Worker threads post here so that dialog and toast
     * work runs on the thread that created this object.
     */
    private Handler handler = new Handler() {  
  
        @Override  
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
            	progressBar.setProgress(progress);
            	progressInfo.setText(progress+"%");
                break;
            case 2:
                dialog.dismiss();
                installApk();
                break;
                
            case 3:  
                try {
					promptUpdate(false);
				} catch (IOException e) {
					e.printStackTrace();
				}
                break;
            case 4:
            	try {
					promptUpdate(true);
				} catch (IOException e) {
					e.printStackTrace();
				}
            	break;
            case -2:
            	ToastUtil.showShort(context, ResourceUtil.getString(context, "game_sdk_win_net_error"));
            	break;
            case -3:
            	dialog.dismiss();
            	ToastUtil.showShort(context, ResourceUtil.getString(context, "game_sdk_win_tool_down_error"));
            	break;
            default:  
                break;
            }
        }  
  
    };  
    
    /**
     * Rechecks the path first. A missing file returns silently, while an empty file or a non-file
     * shows a toast before any install is attempted.
     */
    private void installApk() {
        File apkfile = new File(savePath, apkPackageName);
        if (!isInSaveDir(apkfile)) {
            return;
        }
        if (!apkfile.exists()) {
            return;
        }
        if (apkfile.length() <= 0 || !(apkfile.exists()) || !(apkfile.isFile())) {
            ToastUtil.showLong(context, ResourceUtil.getString(context, "game_sdk_win_install_fail_file_not_exist"));
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the installer start from a context that may not be an activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Uri uri = null;
        // The content URI uses the authority formed from the package name plus .fileprovider, and
        // the read grant lets the installer open it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Android 7.0+ needs a FileProvider URI
            uri = FileProvider.getUriForFile(context, context.getPackageName()+".fileprovider",apkfile);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }else{
            uri = Uri.fromFile(apkfile);
        }

        i.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(i);
    }  
    
    
  
    /**
     * Runs on its own thread. The first run splits the file and starts the workers, then polls
     * them; fileSize is written by splitRanges and read by the progress loop.
     */
    public class DownloadTask implements Runnable {
    	int fileSize = 0;
    	private String filePath;
    	private int threadCount;
    	private String url;
    	private List<ChunkDownloader> workers = new ArrayList<ChunkDownloader>();
    	private boolean started;
    	
    	public DownloadTask(String filePath, int threadCount, String url) {
    		this.filePath = filePath;
    		this.threadCount = threadCount;
    		this.url = url;
    	}
    	
    	public void start() {
				new Thread(this).start();
		}
    	
    	@Override
    	public void run() {
    		// Guards worker creation, so running the same task again does not start a second set
    		// of workers.
    		if(!started) {
    			createWorkers();
    			started = true;
    		}
    		
    		// report progress once a second until every worker has finished or the download is cancelled
    		for(;;) {
    			// Checked first, so a cancel from the dialog, a failed part or an unknown size
    			// stops polling before any further progress or completion message.
    			if(cancelled) {
    				break;
    			}
 				int totalDownloaded = 0;
    			boolean complete = true;
    			
    			for(ChunkDownloader downloader:workers) {
    				totalDownloaded+=downloader.getDownloadedBytes();
    				if(!downloader.isFinished()) {
    					complete = false;
    				}
    			}
    			// Example: 502 of 1005 bytes gives 49.95, which the cast truncates to 49.
    			progress = (int) (((float)totalDownloaded)/((float)fileSize)*100);
    			handler.sendEmptyMessage(1);

    			// A worker counts as finished whenever its read loop exits without an exception,
    			// including when its stream ends before its length is reached.
    			if(complete) {
    				handler.sendEmptyMessage(2);
    				break;
    			}

    				try {
    					Thread.sleep(1000);
    				} catch (InterruptedException e) {
    					e.printStackTrace();
    				}

    		}
    	}
    	
    	/**
    	 * A size of 0 or less cancels the download and posts -3 instead of starting workers.
    	 * fetchContentLength returns 0 on an error and -1 when the server sends no length.
    	 */
    	public void createWorkers() {
    		int[][] ranges = splitRanges();
    		if(fileSize <= 0) {
    			cancelled = true;
    			handler.sendEmptyMessage(-3);
    			return;
    		}
    		File targetFile = new File(filePath);
    		targetFile.delete();// an earlier download under this name must not leave its longer tail
    		int index = 0;
    		
    		// Each worker gets a 1-based index and its own thread, and all of them write into the
    		// same file at their own offsets.
    		for(int[] range:ranges) {
    			index++;
    			ChunkDownloader worker = new ChunkDownloader(index, range[1], range[0], targetFile, url);
    			Thread thread = new Thread(worker);
    			thread.start();
    			workers.add(worker);
    		}
    	}
    	
    	/**
    	 * Opens a connection only to read the length header; the int result is widened to long,
    	 * and any exception gives 0.
    	 */
    	public long fetchContentLength() {
            HttpURLConnection conn = null;
            try {
                URL url = new URL(this.url);
                conn = (HttpURLConnection)url.openConnection();
                return conn.getContentLength();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally{
                if(conn!=null) {
                    conn.disconnect();
                }

            }
            return 0L;
        }

        // one row per worker: {start offset, length}
    	public int[][] splitRanges(){
    		int[][] ranges = new int[threadCount][2];
    		fileSize = (int)fetchContentLength();
    		
    		// Example with 1005 bytes and 10 threads: range is 100, rows 0 to 8 are {i*100, 100}
    		// and the last row is {900, 105}, so the remainder goes to the final part.
    		int range = fileSize/threadCount;
    		
    		for(int i = 0; i < ranges.length; i++) {
    			int blockSize = 0;
    			if(i != ranges.length - 1) {
    				blockSize = range;
    			}else {
    				blockSize = fileSize - range*(threadCount-1);
    			}
    			ranges[i][0] = i * range;
    			ranges[i][1] = blockSize;
    		}
    		
    		return ranges;
    	}
    }
    
    /**
     * Fetches one byte range into the shared target file; downloadedBytes and finished are
     * volatile because the monitor thread reads them.
     */
    public class ChunkDownloader implements Runnable {
    	private int index;
    	private int length;
    	volatile int downloadedBytes = 0;
    	private File targetFile;
    	private String url;
    	private volatile boolean finished;
    	private int startOffset;
    	
    	public ChunkDownloader(int index, int length, int startOffset, File targetFile, String url) {
    		this.index = index;
    		this.length = length;
    		this.startOffset = startOffset;
    		this.targetFile = targetFile;
    		this.url = url;
    	}
		@Override
		public void run() {
            HttpURLConnection conn = null;
            BufferedInputStream in = null;
            RandomAccessFile out = null;
            try {
                URL url = new URL(this.url);
                conn = (HttpURLConnection)url.openConnection();
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Range",
                        "bytes=" + startOffset + "-" + (startOffset+length));
                conn.connect();
                // rwd mode writes content to the device synchronously; each worker opens its own
                // handle and seeks to its offset, so parts can land in any order.
                out = new RandomAccessFile(targetFile, "rwd");
                
                out.seek(startOffset);
                
                in = new BufferedInputStream(conn.getInputStream());
                byte[] data = new byte[1024*4];
                int size = 0;
                
                // Equivalent to downloadedBytes < length.
                while(startOffset+downloadedBytes<startOffset+length) {
                	
                	// On cancel, the worker closes its streams and returns without setting
                	// finished, and the finally block closes them again.
                	if(cancelled) {
                		try {
            				in.close();
            			} catch (IOException e) {
            				e.printStackTrace();
            			}
            			
            			try {
            				out.close();
            			} catch (IOException e) {
            				e.printStackTrace();
            			}
            			
            			if(conn != null) {
            				conn.disconnect();
            			}
            			return;
                	}
                	
                	size = in.read(data, 0, 1024*4);
                	
                	// -1 means the server has closed the stream.
                	if(size==-1) {
                		break;
                	}
                	
                	// Trims the last read so this part never writes more than length bytes even if
                	// the server sends more, which keeps it out of the next part's range.
                	if(downloadedBytes+size>length) {
                		size = length-downloadedBytes;
                	}
                	
                	if(size < 0) {
                		break;
                	}
                	
                	out.write(data, 0, size);
                	
                	downloadedBytes += size;
                	
                	if(downloadedBytes==length) {
                		break;
                	}
                }
                finished = true;
            } catch (Exception e) {
                e.printStackTrace();
                if(!cancelled) {// a part that fails ends the download
                	cancelled = true;
                	handler.sendEmptyMessage(-3);
                }
            } finally {

            	if(in != null) {
            		try {
    					in.close();
    				} catch (IOException e) {
    					e.printStackTrace();
    				}
            	}
    			
            	if(out != null) {
            		try {
    					out.close();
    				} catch (IOException e) {
    					e.printStackTrace();
    				}
            	}
    			
    			if(conn != null) {
    				conn.disconnect();
    			}
            }
		}
		
		public int getDownloadedBytes() {
			return downloadedBytes;
		}
		
		public boolean isFinished() {
			return finished;
		}
    }

	/**
	 * Only request 1 is handled. A reply equal to the localized network-error text posts -2.
	 * Otherwise the JSON must hold isupdate, mandatoryUpdate, downurl and packagename, and a
	 * missing key ends parsing with no prompt. isupdate 1 with mandatoryUpdate 1 posts 4, with any
	 * other mandatoryUpdate it posts 3, and other isupdate values post nothing.
	 */
	@Override
	public void onSuccess(int which, Object obj) {
		if(which == 1){
			if(obj != null&&obj.toString().length()>0){
				
				try {
					if(obj.toString().equals(ResourceUtil.getString(context, "game_sdk_win_net_error"))){
						Message msg = new Message();
						msg.what = -2;
						handler.sendMessage(msg);
						return;
					}
					JSONObject json = new JSONObject(obj.toString());
					isUpdate = json.getInt("isupdate");
					mandatoryUpdate = json.getInt("mandatoryUpdate");
					
					downloadUrl = json.getString("downurl");
					apkPackageName = json.getString("packagename");
					if(isUpdate == 1){
						if(mandatoryUpdate == 1){
							handler.sendEmptyMessage(4);
						}else{
							handler.sendEmptyMessage(3);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}
	}

	/**
	 * Failures of the check are ignored, so no prompt or message follows them.
	 */
	@Override
	public void onError(int which, int errorCode) {
		
	}
	
}
