/*
 * Runs a payment through a separate wallet app's bound service. pay stores the request and Handler
 * and checks a version switch over HTTP on a background task, then either binds the service or
 * shows a download page and waits for the package to be installed. Results and failures (failed
 * version check, cancel, timeout, disconnect) reach the caller as a Message on the given Handler,
 * with the caller's what code and a JSON string in obj. mPaying blocks a second bind while one is
 * in progress, and lock hands the binder from the connection callback to the worker thread that
 * waits for it.
 */
package com.quararex.youni.sdk;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.zaltedex.smc.sdk.http.SimpleHttpClient;

import org.json.JSONObject;

public class YouniPay {
    /**
     * Selects the test check URL and test guide URL; change it through setTEST so guideUrl stays
     * in step.
     */
    private static boolean isTest = false;
    public static String guideUrl = isTest ? "http://portal.example/face-pay-test/show-error" : "http://portal.example/face-pay/show-error";

    private static final String CHECK_VERSION_URL = "http://switch.apps.portal.example/services/switch/list";
    private static final String TEST_CHECK_VERSION_URL = "http://temp.portal.example/services/switch/list";
    private Context mContext;
    private int myWhat;
    private Handler callback;
    private String jsonParams;
    private boolean mPaying;

    /**
     * Set by onServiceConnected and cleared on disconnect or completion; the worker thread in
     * performPay waits on lock until it is set.
     */
    IYouniPayApi iYouniPayApi = null;
    /**
     * Monitor shared by the notify in onServiceConnected and the timed wait in performPay.
     */
    Integer lock = 0;
    private long registeredCallbackId;
    /**
     * Set by the install receiver just before it dismisses the download page, so the dismiss
     * listener does not report a cancel.
     */
    private boolean installed;

    private DownloadWebPage downloadPage;
    private boolean serviceDisconnected;
    private boolean isReceiverRegistered;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            synchronized (lock) {
                iYouniPayApi = IYouniPayApi.Stub.asInterface(service);
                serviceDisconnected = false;
                // Wakes the performPay worker so it can register the callback and start the
                // payment.
                lock.notify();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            iYouniPayApi = null;
            serviceDisconnected = true;

            // Only a disconnect during an active payment is reported; after onComplete has cleared
            // mPaying, nothing is sent.
            if (mPaying) {
                Message msg = new Message();
                msg.what = myWhat;
                msg.obj = "{\"transStatus\":\"00\",\"msg\":\"有你客户端已退出\"}";
                callback.sendMessage(msg);
                mPaying = false;
            }
        }
    };

    private IBizCallback mCallback = new IBizCallback.Stub() {

        @Override
        public void onComplete(String json) throws RemoteException {
            Log.d("pay", "onComplete");
            Message msg = new Message();
            msg.what = myWhat;
            msg.obj = json;
            callback.sendMessage(msg);
            mPaying = false;
            mContext.getApplicationContext().unbindService(serviceConnection);
            iYouniPayApi.unregisterCallback(registeredCallbackId);
            iYouniPayApi = null;
        }

    };

    public YouniPay(Context context) {
        this.mContext = context;
    }

    /**
     * Only records the request; the work starts from the version check, so results come back later
     * through callback rather than from this call.
     */
    public void pay(String json, int what, Handler callback) {
        this.myWhat = what;
        this.callback = callback;
        this.jsonParams = json;

        getVersionInfo();
    }

    private void getVersionInfo() {
        CheckVersionTask task = new CheckVersionTask();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // From that API level plain execute runs tasks one at a time; the thread pool lets
            // this check run alongside other AsyncTasks.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    public class CheckVersionTask extends AsyncTask<Void, Void, Version> {

        @Override
        protected Version doInBackground(Void... params) {
            try {
                SimpleHttpClient client = SimpleHttpClient.INSTANCE();
                Bundle param = new Bundle();
                param.putString("v", "0.01");
                param.putString("key", "sdp_sdk_jdw_ver_chk");
                param.putString("from", "sdp_sdk");
                String reply = client.sendGetMessage(isIsTest() ? TEST_CHECK_VERSION_URL : CHECK_VERSION_URL, param);
                JSONObject jObj = new JSONObject(reply);
                String ret = jObj.optString("resultCode");
                // Any resultCode other than "0" gives null, which is reported as a failed version
                // check; optString returns "" for a missing key, so a missing code also fails.
                if (ret != null && !ret.equals("0")) {
                    return null;
                }
                // A missing result or entry makes optJSONObject return null, and the
                // NullPointerException that follows is caught below, also giving null.
                jObj = jObj.optJSONObject("result").optJSONObject("sdp_sdk_jdw_ver_chk");
                Version version = new Version();
                version.setExpectedVersion(jObj.optInt("version"));
                version.setMsg(jObj.optString("msg"));
                version.setSha1(jObj.optString("sha1"));
                version.setPkg(jObj.optString("pkg"));
                version.setMd5(jObj.optString("md5"));
                version.setUrl(jObj.optString("url"));
                return version;
            } catch (Exception e) {
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Version version) {
            super.onPostExecute(version);

            // Runs on the main thread and continues with the stored what and callback.
            checkInstalledYouni(myWhat, callback, version);
        }

    }

    private void checkInstalledYouni(final int what, final Handler callback, Version version) {

        if (version == null) {
            Message msg = new Message();
            msg.what = what;
            msg.obj = "{\"transStatus\":\"00\",\"msg\":\"检测版本失败\"}";
            callback.sendMessage(msg);
            return;
        }

        // The server-supplied package name is kept statically; the install receiver matches
        // broadcasts against it.
        YouniHelper.PKG_NAME = version.pkg;
        YouniHelper youniHelper = YouniHelper.getInstance(mContext);
        final boolean isInstalled = youniHelper.checkIsYouniInstalled(version, isIsTest());
        if (isInstalled) {
            performPay(jsonParams);
        } else {
            if (youniHelper.apkHelper != null) {
                ApkHelper.AppCheckResult result = youniHelper.apkHelper.appCheckResult;
            }

            // The flag keeps a repeated pay from registering the same receiver twice.
            if (!isReceiverRegistered) {
                // 需要显示下载对话框了，注册广播接收器，用于响应安有你下载安装完成
                IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
                filter.addDataScheme("package");
                mContext.registerReceiver(mPackageInstallationListener, filter);
                isReceiverRegistered = true;
            }

            downloadPage = new DownloadWebPage(mContext);
            // Back-key cancellation is off; every dismissal still reaches the listener below,
            // which is the only place a cancel is reported.
            downloadPage.setCancelable(false);
            downloadPage.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (isReceiverRegistered) {
                        mContext.unregisterReceiver(mPackageInstallationListener);
                        isReceiverRegistered = false;
                    }

                    // installed is true when the receiver closed the page and is starting
                    // performPay itself, so no cancel message goes out.
                    if (installed) {
                        // 之前弹出过下载页面
                    } else {
                        Message msg = new Message();
                        msg.what = what;
                        msg.obj = "{\"transStatus\":\"00\",\"msg\":\"用户已取消\"}";
                        callback.sendMessage(msg);
                    }
                }
            });

            downloadPage.show();

        }
    }

    public static boolean isIsTest() {
        return isTest;
    }
    /**
     * Call before pay, because the check URL is chosen when the task runs.
     */
    public static void setTEST(boolean isTest) {
        YouniPay.isTest = isTest;
        guideUrl = isTest ? "http://portal.example/face-pay-test/show-error" : "http://portal.example/face-pay/show-error";
    }

    public void performPay(final String json) {
        // A second call while a payment is in flight is dropped without any message.
        if (mPaying) {
            return;
        }

        mPaying = true;
        Intent intent = new Intent();
        intent.setClassName("com.quararex.youni.wallet", "com.quararex.youni.sdk.PayService");
        // Binds through the application context, the same context every unbindService call here
        // uses.
        mContext.getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        new Thread() {

            @Override
            public void run() {
                try {
                    synchronized (lock) {
                        if (iYouniPayApi == null) {
                            // Waits at most 30 seconds; if the service connected before the lock
                            // was taken, the field is already set and no wait happens.
                            lock.wait(30000L);
                        }
                    }
                    // Still null after the wait means the service never connected, so the caller
                    // gets a timeout message and the binding is dropped.
                    if (iYouniPayApi == null) {
                        Message msg = new Message();
                        msg.what = myWhat;
                        msg.obj = "{\"transStatus\":\"00\",\"msg\":\"超时:无法呼出有你支付服务\"}";
                        callback.sendMessage(msg);
                        mPaying = false;
                        mContext.getApplicationContext().unbindService(serviceConnection);
                    } else {
                        registeredCallbackId = iYouniPayApi.registerCallback(mCallback);
                        // A disconnect between registration and this check skips pay;
                        // onServiceDisconnected has then already reported to the caller.
                        if (!serviceDisconnected) {
                            iYouniPayApi.pay(json, mContext.getPackageName());
                        }
                    }

                } catch (InterruptedException e1) {
                    e1.printStackTrace();

                } catch (RemoteException e) {
                    e.printStackTrace();
                    // the service has ended: answer and let go of it as its disconnection does
                    serviceConnection.onServiceDisconnected(null);
                    mContext.getApplicationContext().unbindService(serviceConnection);
                }
            }
        }.start();
    }

    private BroadcastReceiver mPackageInstallationListener = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the package named by the version check counts; other installs return without
            // touching the registration.
            if (!TextUtils.equals(intent.getDataString(), "package:" + YouniHelper.PKG_NAME)) {
                return;
            }

            try {
                if (jsonParams != null) {
                    if (downloadPage != null) {
                        try {
                            // Set before dismiss so the dismiss listener sees it.
                            installed = true;
                            downloadPage.dismiss();
                        } catch (Exception e) {
                        }
                    }

                    performPay(jsonParams);
                }
            } finally {
                // Unregisters after the first matching broadcast even if dismiss or performPay
                // throws; the flag is checked because the dismiss listener also unregisters.
                if (isReceiverRegistered) {
                    mContext.unregisterReceiver(mPackageInstallationListener);
                    isReceiverRegistered = false;
                }
            }
        }
    };

}
