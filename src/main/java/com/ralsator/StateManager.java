/*
 * Switches among game states by ID, creating each state lazily on first request and keeping it for
 * reuse. Each switch exits the current state before entering the new one. A state may request
 * another switch from inside its own enter, as SDKState does.
 */
package com.ralsator;

/** 
 * @ClassName: StateManager 
 * @Description:  管理游戏各种状态切换的类
 */

public class StateManager implements IStateManager {

	private  IGActivityState[]  mStates = null;
	private int mCurrentStateID = 0;
	private IGame.IRalsator mGameActivity = null;
	public StateManager(int statecount, IGame.IRalsator gameActivity){
		// statecount must be at least 5, because managerState indexes IDs up to 4.
		mStates = new IGActivityState[statecount];
		mGameActivity = gameActivity;
	}
	@Override
	public void managerState(int stateID) {
		//不同状态下需要处理的逻辑这里做切换
		if (stateID>=0 && stateID<5) {
			if (mStates[stateID] == null) {
				mStates[stateID] = createStateByID(stateID);
			}	
			// The current ID starts at 0, and slot 0 stays null because createStateByID(0) returns
			// null, so the first switch exits nothing. Switching to the current ID exits and
			// re-enters the same instance.
			if (mStates[mCurrentStateID] != null) {
				mStates[mCurrentStateID].exit();
			}
			mCurrentStateID = stateID;
			if (mStates[mCurrentStateID]!=null) {
				mStates[mCurrentStateID].enter();
			}
		}
	}
	private IGActivityState createStateByID(int stateID) {
		switch (stateID) {
			case 1:
				return new LogoState(this, mGameActivity, mGameActivity);
			case 2:
				return new SDKState(this, mGameActivity, mGameActivity);
			case 3:
				return new ContextState(this, mGameActivity, mGameActivity);
			case 4:
				// The activity object fills both the activity and the callback parameters.
				return new AppState(this, mGameActivity, mGameActivity);				
			default:
				return null;
		}
	}

}
