/*
 * A game activity whose constructor builds its GameInfo from the static platform id and name in
 * GamePlatformInfo and returns that same object from getGameInfo. The static platformInfo is
 * filled in by PlatformApplication at startup.
 */
package com.ralsator.legend.platform;

import com.ralsator.GamePlatformInfo;
import com.ralsator.PlatformInfo;
import com.ralsator.legend.GameActivity;

public class PlatformActivity extends GameActivity {

    public static PlatformInfo platformInfo = null;
    public PlatformInfo.GameInfo mGameInfo;
    private boolean doInitWeChat=false;

    public PlatformActivity() {
        mGameInfo = new PlatformInfo.GameInfo();
        mGameInfo.platform_type = GamePlatformInfo.enPlatform;
        mGameInfo.platform_type_str = GamePlatformInfo.enPlatformName;
    }

    @Override
    public PlatformInfo.GameInfo getGameInfo() {
        return mGameInfo;
    }
}
