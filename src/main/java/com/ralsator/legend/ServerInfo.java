/*
 * A mutable bean for one server entry, holding the role on it. Only the platform field has a
 * default; every other field starts as null or zero until it is set. Nothing is validated or
 * converted, so each getter returns exactly what was last stored.
 */
package com.ralsator.legend;

/**
 * One server the user has entered, with the role on it.
 */
public class ServerInfo {

	/**
	 * The default matches PLATFORM_NAMES[0] in GamePlatformInfo, the name used for an unknown
	 * platform id; setPlatform replaces it.
	 */
	private String platform = "Android";
	private String puid;
	private String gameId;
	private String playerId;
	private String playerName;
	private int serverId;
	private int gameCoin1;
	private int gameCoin2;
	private int vipLv1;
	private int playerLv1;
	private long lastLoginTime;

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setPuid(String puid) {
		this.puid = puid;
	}

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getPlayerId() {
		return playerId;
	}

	public String getPlayerName() {
		return playerName;
	}

	public void setPlayerName(String playerName) {
		this.playerName = playerName;
	}

	public int getServerId() {
		return serverId;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	public int getGameCoin1() {
		return gameCoin1;
	}

	public void setGameCoin1(int gameCoin1) {
		this.gameCoin1 = gameCoin1;
	}

	public int getGameCoin2() {
		return gameCoin2;
	}

	public void setGameCoin2(int gameCoin2) {
		this.gameCoin2 = gameCoin2;
	}

	public int getVipLv1() {
		return vipLv1;
	}

	public void setVipLv1(int vipLv1) {
		this.vipLv1 = vipLv1;
	}

	public int getPlayerLv1() {
		return playerLv1;
	}

	public void setPlayerLv1(int playerLv1) {
		this.playerLv1 = playerLv1;
	}

	public long getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(long lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}
}
