package com.ralsator.legend.platform;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.ralsator.GamePlatformInfo;
import com.ralsator.legend.TTAdManagerHolder;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

/**
 * Reads the platform id from manifest metadata during attachBaseContext, which runs before
 * onCreate. It stores the matching PlatformInfo in PlatformActivity's static field before any
 * activity exists. onCreate then registers social-share keys and initializes the advertising SDKs
 * with the application context.
 */
public class PlatformApplication extends Application {

    public void initWithManifest() {

        try {
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo( this.getPackageName(), PackageManager.GET_META_DATA );
            // Bundle.getInt returns 0 when the FOX_PLATFORM key is absent, so a missing entry
            // resolves the platform for type 0.
            int platform_id = appInfo.metaData.getInt("FOX_PLATFORM");
            PlatformActivity.platformInfo = GamePlatformInfo.getPlatformInfoByType(platform_id);
        } catch (PackageManager.NameNotFoundException e) {
            // A lookup failure is only printed, leaving PlatformActivity.platformInfo null.
            e.printStackTrace();
        }

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext is called before onCreate, so the platform is resolved before any
        // activity or SDK setup reads it.
        initWithManifest();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The share keys are registered before the share API is first obtained.
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET", "http://sns.whalecloud.com");
        UMShareAPI.get(this);

        TTAdManagerHolder.init(this);
        GDTADManager.getInstance().initWith(this, "YOUR_GDT_APP_ID");
        GlobalSetting.setChannel(1);

        GlobalSetting.setEnableMediationTool(true);


    }

}
