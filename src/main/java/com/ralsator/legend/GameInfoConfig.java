/*
 * Builds a PlatformInfo.GameInfo when constructed, filling its platform type and name from the
 * static GamePlatformInfo values. It keeps the given activity and logs how long this setup took.
 */
package com.ralsator.legend;

import android.util.Log;

import com.ralsator.GamePlatformInfo;
import com.ralsator.IGActivity;
import com.ralsator.PlatformInfo;

/**
 * 游戏信息配置
 */
public class GameInfoConfig {

  /** 游戏信息 **/
  public PlatformInfo.GameInfo mGameInfo;

  /** 游戏Activity实例 **/
  private IGActivity mGameActivity;

  /**
   * 构造函数
   *
   * @param pActivity
   *          游戏实例
   */
  public GameInfoConfig(IGActivity pActivity) {
    long _startTime = System.currentTimeMillis();
    mGameActivity = pActivity;
    mGameInfo = new PlatformInfo.GameInfo();

    mGameInfo.platform_type = Integer.valueOf(GamePlatformInfo.enPlatform);
    mGameInfo.platform_type_str = GamePlatformInfo.enPlatformName;

    // Logs the elapsed milliseconds since _startTime at error level under the tag GameConfig.
    Log.e("GameConfig", "GameConfig cost time: " + (System.currentTimeMillis() - _startTime) + " millis");
  }

}
