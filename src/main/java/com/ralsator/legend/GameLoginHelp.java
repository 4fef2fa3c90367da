/*
 * Keeps a per-game record of which game servers a user last logged into, both in a JSON file under
 * external storage and in the in-memory list foxInfos. setFoxLastLoginHelp must run first, then
 * refreshServerInfo to choose the game, user and save file before updateServerInfo can record
 * anything. refreshServerInfo loads the user's entries from the file, or asks the server for them
 * through getFromNet when the file holds none. updateServerInfo posts the player's state on a
 * background thread, then adds or refreshes that server's entry in the file and the list. The file
 * holds one JSON object whose keys are user ids, each mapping to an array of entries with puid,
 * gameId, playerName, serverId and lastlogintime; both network calls RSA-encrypt their body and
 * send an MD5 checksum header.
 */
package com.ralsator.legend;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.ralsator.utils.DeviceUtil;
import com.ralsator.utils.MD5;
import com.ralsator.utils.RSAUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameLoginHelp
{
	/**
	 * Set by setFoxLastLoginHelp; supplies the Context for device lookups and the files path in
	 * refreshServerInfo.
	 */
	static GameActivity activityGame;

	/**
	 * Current game and user, assigned only in refreshServerInfo; updateServerInfo does nothing to
	 * the file while either is null or empty.
	 */
	static String gameId;

	static String foxUid;
	/**
	 * Chosen by refreshServerInfo; readJSONFromSD and writeJSONObjectToSdCard dereference it, so
	 * both need refreshServerInfo to have run first.
	 */
	private static File saveFile;
	private static File savePath;
	/**
	 * Scratch flag shared by the two search loops in updateServerInfo; each loop resets it before
	 * use.
	 */
	static boolean found;
	static String platform_str = "Android";
	/**
	 * When true, the user key and each entry's puid are stored DES-encrypted, so every lookup
	 * recomputes the same encrypted key. refreshServerInfo sets it either way from the platform;
	 * updateServerInfo can only turn it on.
	 */
	private static boolean mDesBol;
	
	final public static String Tag = "GameLoginHelp";
	static File dynamicFile;
	
	/**
	 * In-memory mirror of the current user's server entries; replaced by setFoxLastLoginHelp,
	 * emptied on each refreshServerInfo.
	 */
	static ArrayList<ServerInfo> foxInfos;
	private static String gexingClientId = "";
	private static String gexingTags="";
	static boolean switchPushGet;
	/**
	 * Must be called before any other method here, since it creates foxInfos; calling it again
	 * drops the list built so far. The mkdirs result is not checked.
	 */
	public static void setFoxLastLoginHelp(GameActivity act)
	{
		GameLoginHelp.activityGame = act;

		foxInfos = new ArrayList<ServerInfo>();
		
		savePath = new File(Environment.getExternalStorageDirectory() + File.separator + "ralsator" + File.separator);
		if (!savePath.exists())
		{
			savePath.mkdirs();
		}
	}
	
	/**
	 * Records a login on server_id for the current user. The upload runs on its own thread, while
	 * the file and list updates below run on the caller's thread and do not wait for it.
	 */
	public static void updateServerInfo(final int server_id, final ServerInfo info, final boolean push)
	{
		android.util.Log.w("LastLoginHelp", "updateServerInfo" + server_id);
		platform_str = info.getPlatform();
		if (platform_str.equals("Android_Fox"))
		{
			mDesBol = true;
		}
		// platform_str and mDesBol are already changed above even when this early return is taken.
		if (gameId == null || gameId.equals("") || foxUid == null || foxUid.equals(""))
		{
			android.util.Log.w("LastLoginHelp", "gameid or  invalid");
			return;
		}
		
		switchPushGet = push;
		switchPushGet = true;
		/*
		 * 请求上传数据
		 */
		JSONObject message = new JSONObject();
		try
		{
			message.put("puid", foxUid);
			message.put("serverId", server_id);
			message.put("playerId", info.getPlayerId());
			message.put("playerName", info.getPlayerName());
			message.put("coin1", info.getGameCoin1());
			message.put("coin2", info.getGameCoin2());
			message.put("vipLvl", info.getVipLv1());
			message.put("playerLvl", info.getPlayerLv1());
			message.put("game", gameId);
			message.put("platform", platform_str);
			message.put("deviceId", DeviceUtil.getDeviceUUID(activityGame));
			message.put("timestamp", System.currentTimeMillis());
			message.put("deviceName", DeviceUtil.getDeviceProductName(activityGame));
		} catch (JSONException e2)
		{
			// If a put throws, the fields after it are skipped but the partial message is still
			// built and sent.
			e2.printStackTrace();
		}
		String result = message.toString();
		android.util.Log.w("LastLoginHelp:message.toString", result);

		if (switchPushGet)
		{
			pushforclient(result, new RequestListener()
			{
				@Override
				public void onIOException(IOException e)
				{
					android.util.Log.w("astLoginHelp", "IOException");
				}
				
				@Override
				public void onError(Exception e)
				{
					android.util.Log.w("stLoginHelp", "Exception");
				}
				
				@Override
				public void onComplete(String response)
				{
					android.util.Log.w("LastLoginHelp", response);
				}
			});
		}

		// readJSONFromSD returns null, never an empty string, when the file is missing, empty, not
		// a JSON object, or holds a malformed entry for this user. In all of those cases the
		// branch below rewrites the whole file with only this one entry, dropping other users'
		// arrays.
		String saved = readJSONFromSD();

		if (saved == null || saved.equals(""))
		{
			JSONObject jsonObject = new JSONObject();
			JSONArray array = new JSONArray();
			JSONObject jsonServer = new JSONObject();
			try
			{
				// This same expression is used as the object key and as the stored puid, so the
				// key written here matches what readJSONFromSD and later lookups compute.
				jsonServer.put("puid", mDesBol ? DES.encryptDES("ralsator", foxUid) : foxUid);
				jsonServer.put("gameId", gameId);
				jsonServer.put("playerName", info.getPlayerName());
				jsonServer.put("serverId", server_id);
				jsonServer.put("lastlogintime", System.currentTimeMillis());
				array.put(jsonServer);
				jsonObject.put(mDesBol ? DES.encryptDES("ralsator", foxUid) : foxUid, array);
				writeJSONObjectToSdCard(jsonObject);
			} catch (JSONException e)
			{
				e.printStackTrace();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			// This branch writes the file only; foxInfos is left unchanged.
			return;

		} else
		{
			JSONObject jsonObject = null;
			JSONArray array = null;
			try
			{
				jsonObject = new JSONObject(saved);
				array = jsonObject.optJSONArray(mDesBol ? DES.encryptDES("ralsator", foxUid) : foxUid);
			} catch (JSONException e)
			{
				e.printStackTrace();
				// stored content can't be parsed: replace it with a new record for this user
				JSONObject newObject = new JSONObject();
				JSONArray newArray = new JSONArray();
				JSONObject jsonServer = new JSONObject();
				try
				{
					String key = mDesBol ? DES.encryptDES("ralsator", foxUid) : foxUid;
					jsonServer.put("puid", key);
					jsonServer.put("gameId", gameId);
					jsonServer.put("playerName", info.getPlayerName());
					jsonServer.put("serverId", server_id);
					jsonServer.put("lastlogintime", System.currentTimeMillis());
					newArray.put(jsonServer);
					newObject.put(key, newArray);
					writeJSONObjectToSdCard(newObject);
				} catch (JSONException e1)
				{
					e1.printStackTrace();
				} catch (Exception e1)
				{
					e1.printStackTrace();
				}
				return;
			} catch (Exception e)
			{
				e.printStackTrace();
				array = null;
			}
			// The file is read a second time; if that read fails, the user's stored array is
			// replaced by a one-entry array inside the object already parsed from saved.
			String jsonstra = readJSONFromSD();

			if (jsonstra == null)
			{
				array = null;
			}

			if (array == null)
			{
				array = new JSONArray();
				JSONObject jsonServer = new JSONObject();
				try
				{
					jsonServer.put("puid", mDesBol ? DES.encryptDES("ralsator", foxUid) : foxUid);
					jsonServer.put("gameId", gameId);
					jsonServer.put("playerName", info.getPlayerName());
					jsonServer.put("serverId", server_id);
					jsonServer.put("lastlogintime", System.currentTimeMillis());
					array.put(jsonServer);
					jsonObject.put(mDesBol ? DES.encryptDES("ralsator", foxUid) : foxUid, array);
				} catch (JSONException e)
				{
					e.printStackTrace();
				} catch (Exception e)
				{
					e.printStackTrace();
				}

			} else
			{
				// Searches for the first entry with a matching serverId and refreshes its time.
				// Entries whose serverId can't be read as an int are skipped by the catches. Since
				// array is the instance held inside jsonObject, changing its entries already
				// changes jsonObject.
				found = false;
				int count = array.length();
				for (int i = 0; i < count; ++i)
				{
					JSONObject jsonServer = null;
					try
					{
						jsonServer = array.getJSONObject(i);
						android.util.Log.w("astLoginHelp", "serverId" + jsonServer.getInt("serverId"));
						if (jsonServer.getInt("serverId") == server_id)
						{

							found = true;
							jsonServer.put("lastlogintime", System.currentTimeMillis());
							jsonObject.put(mDesBol ? DES.encryptDES("ralsator", foxUid) : foxUid, array);
							break;
						}
					} catch (JSONException e) { e.printStackTrace();
					} catch (Exception e) { e.printStackTrace(); }
				}

				// Appending to array also changes jsonObject, because it is the same array
				// instance, so no second put is needed before the write.
				if (!found)
				{

					JSONObject jsonServer = new JSONObject();
					try
					{
						jsonServer.put("puid", mDesBol ? DES.encryptDES("ralsator", foxUid) : foxUid);
						jsonServer.put("gameId", gameId);
						jsonServer.put("playerName", info.getPlayerName());
						jsonServer.put("serverId", server_id);
						jsonServer.put("lastlogintime", System.currentTimeMillis());
						array.put(jsonServer);
					} catch (JSONException e) { e.printStackTrace(); }
					catch (Exception e){ e.printStackTrace();}
				}
			}

			// The whole object, including other users' arrays, overwrites the file.
			writeJSONObjectToSdCard(jsonObject);

			// Mirrors the change into foxInfos: an existing entry gets a new time, otherwise a
			// copy of info is added with the plain, unencrypted foxUid. The platform is not
			// copied.
			found = false;
			for (ServerInfo server : foxInfos)
			{
				if (server.getServerId() == server_id)
				{
					found = true;
					server.setLastLoginTime(System.currentTimeMillis());
					break;
				}
			}

			if (!found)
			{
				ServerInfo sinfo = new ServerInfo();
				sinfo.setPuid(foxUid);
				sinfo.setGameCoin1(info.getGameCoin1());
				sinfo.setGameCoin2(info.getGameCoin2());
				sinfo.setPlayerLv1(info.getPlayerLv1());
				sinfo.setServerId(server_id);
				sinfo.setVipLv1(info.getVipLv1());
				sinfo.setPlayerName(info.getPlayerName());
				sinfo.setGameId(gameId);
				sinfo.setLastLoginTime(System.currentTimeMillis());

				foxInfos.add(sinfo);
			}

			// The list is sorted again after each update; the order comes entirely from
			// Ordercomparator.
			if (foxInfos.size() > 0)
			{
				Ordercomparator orderComparator = new Ordercomparator();
				Collections.sort(foxInfos, orderComparator);
			}
		}
	}
	
	/**
	 * Switches to a new game and user: picks that game's save file, reloads foxInfos from it, and
	 * falls back to a server fetch when the file has nothing for this user.
	 */
	public static void refreshServerInfo(String game_id, String puid, ServerInfo mServerInfo, boolean push)
	{
		android.util.Log.w("LastLoginHelp", "refreshServerInfo+gameid" + game_id + "puid" + puid);
		String platform = mServerInfo.getPlatform();

		// Uses == on the two Strings, so only the very same objects already held skip the reload;
		// equal text passed as new objects still reloads.
		if (gameId == game_id && foxUid == puid)
		{
			return;
		}
		
		switchPushGet = push;
		switchPushGet = true;
		File filesDir = new File(activityGame.getAppFilesResourcesPath());
		gameId = game_id;
		foxUid = puid;
		// Entries of the previous user or game are dropped before loading.
		foxInfos.clear();
		
		mDesBol = mServerInfo.getPlatform().equals("Android_Fox");

		// One file per game id and platform, shared by all users of that pair. Example: game_id
		// "g1" with platform "Android" gives the file "g1Android_user" inside the ralsator
		// directory.
		saveFile = new File(Environment.getExternalStorageDirectory() + File.separator + "ralsator" + File.separator + game_id + mServerInfo.getPlatform() + "_user");

		// A creation failure is only logged; readJSONFromSD then returns null and the network
		// branch below is used.
		if (!saveFile.exists())
		{
			try
			{
				saveFile.createNewFile();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		String jsonString = readJSONFromSD();
		if (jsonString != null && !jsonString.equals(""))
		{
			JSONArray array = null;
			JSONObject jsonObject = null;
			try
			{
				jsonObject = new JSONObject(jsonString);
				array = jsonObject.optJSONArray(mDesBol ? DES.encryptDES("ralsator", foxUid) : foxUid);
			} catch (JSONException e)
			{
				e.printStackTrace();
				return;
			}
			catch (Exception e){ e.printStackTrace();return;}
			
			// A missing array and an empty array are both treated as no local data.
			int count = array == null ? 0 : array.length();

			if (count == 0)
			{
				ServerInfo server = new ServerInfo();
				server.setGameId(gameId);
				server.setPuid(puid);
				JSONObject message = new JSONObject();
				try
				{
					message.put("puid", puid);
					message.put("game", server.getGameId());
					message.put("platform", platform);
				} 
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				if (switchPushGet)
				{
					getFromNet(message);
				}
				
			}
			else
			{
				android.util.Log.w("LastLoginHelp", "length" + count);
				// Each stored entry becomes a ServerInfo, with puid decrypted when mDesBol is set.
				// A missing lastlogintime becomes 0 through optLong, and an entry that throws is
				// skipped without stopping the loop.
				for (int i = 0; i < count; i++)
				{
					JSONObject jsonObjectServer = null;
					try
					{
						jsonObjectServer = array.getJSONObject(i);
					
					ServerInfo server = new ServerInfo();

					if (mDesBol)
					{
						server.setPuid(DES.decryptDES("ralsator", jsonObjectServer.getString("puid")));
					} else
					{
						server.setPuid(jsonObjectServer.getString("puid"));
					}
					server.setServerId(jsonObjectServer.getInt("serverId"));

					server.setPlayerName(jsonObjectServer.getString("playerName"));
					server.setLastLoginTime(jsonObjectServer.optLong("lastlogintime"));
					foxInfos.add(server);
					} catch (JSONException e) { e.printStackTrace();} 
					catch (Exception e){ e.printStackTrace(); }
				}
			}
		}
		else
		{
			// This branch also writes gameId and puid into the caller's mServerInfo.
			mServerInfo.setGameId(gameId);
			mServerInfo.setPuid(puid);
			JSONObject response = new JSONObject();
			JSONObject message = new JSONObject();
			try
			{
				message.put("puid", puid);
				message.put("game", mServerInfo.getGameId());
				message.put("platform", platform);
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			if (switchPushGet)
			{
				getFromNet(message);
			}
		}
		// getFromNet calls getPlayerList on this same thread, so entries it fetched are already in
		// foxInfos when this sort runs.
		if (foxInfos.size() > 0)
		{
			Ordercomparator orderComparator = new Ordercomparator();

			Collections.sort(foxInfos, orderComparator);

		}
		Log.i("foxInfos", "foxInfos" + foxInfos.size());
	}
	
	/**
	 * Sends message to the player-list service and, on success, merges the returned servers into
	 * foxInfos. It then rewrites the current user's array in the file from the whole list.
	 */
	static void getFromNet(JSONObject message)
	{
		getPlayerList(message.toString(), new RequestListener()
		{
			@Override
			public void onIOException(IOException e)
			{
				android.util.Log.w("onIOException", "onIOException" + e.toString());
			}
			
			@Override
			public void onError(Exception e)
			{
				
				android.util.Log.w("onError", "onError" + e.toString());
			}
			
			@Override
			public void onComplete(String response)
			{                
				android.util.Log.w("onComplete", "onComplete" + response);
				JSONObject object = null;
				try
				{
					object = new JSONObject(response);

					// getPlayerList only calls onComplete when code is 0; getString gives that
					// number as the text "0", so this check passes for the same responses.
					if (object.getString("code").equals("0"))
					{

						JSONArray foxArray = object.getJSONArray("serverList");

						int length = foxArray.length();

						for (int j = 0; j < length; j++)
						{
							ServerInfo info = new ServerInfo();

							String playerString = foxArray.getJSONObject(j).getString("playerName");
							int serverId = foxArray.getJSONObject(j).getInt("serverId");

							info.setPlayerName(playerString);
							info.setGameId(gameId);
							info.setServerId(serverId);

							// A returned server is added only if no entry with its serverId is
							// already in the list; entries added here carry no puid or time yet.
							boolean serverTag = false;
							for (ServerInfo server : foxInfos)
							{
								if (server.getServerId() == serverId)
								{
									serverTag = true;
									break;
								}
							}

							if (!serverTag)
							{
								foxInfos.add(info);
							}
						}
						String saved = readJSONFromSD();
						// Other users' arrays in the saved object are kept; only the current
						// user's array is replaced by totalArray.
						JSONObject totalObject = saved == null ? new JSONObject() : new JSONObject(saved);
						
						JSONArray totalArray = new JSONArray();
						
						long lastTime = 0;
						
						String key;
						try
						{
							key = mDesBol ? DES.encryptDES("ralsator", foxUid) : foxUid;
						}
						catch (Exception e)
						{
							e.printStackTrace();
							return;
						}
						
						// Walks the list from its end to its start and forces strictly increasing
						// times, so index 0 gets the newest time. Example: if the clock reads 1000
						// on all three passes for indices 2, 1 and 0, they get 1000, 1001 and
						// 1002.
						for (int i = foxInfos.size()-1; i>=0; i--)
						{
							JSONObject server = new JSONObject();

							try
							{
								server.put("puid", key);
								server.put("gameId", gameId);
								server.put("playerName", foxInfos.get(i).getPlayerName());
								server.put("serverId", foxInfos.get(i).getServerId());
								long time = System.currentTimeMillis();
								
								if (time <= lastTime)
								{
									time = lastTime + 1;
								}
								
								lastTime = time;
								
								server.put("lastlogintime", time);
								
								foxInfos.get(i).setLastLoginTime(lastTime);

								totalArray = totalArray.put(server);
								
								totalObject = totalObject.put(key, totalArray);
							} 
							catch (JSONException e) { e.printStackTrace(); } 
							catch (Exception e) { e.printStackTrace(); }
						}
						// The file is rewritten only when the server returned at least one server.
						if (foxArray.length() > 0)
						{
							writeJSONObjectToSdCard(totalObject);
						}
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Builds a JSON header from mServerInfo's game id and platform plus device id, device name and
	 * the current time in milliseconds.
	 */
	public static JSONObject makeHead(Context ctx, ServerInfo mServerInfo)
	{
		JSONObject head = new JSONObject();

		try
		{
			head.put("gameId", mServerInfo.getGameId());
			head.put("platform", mServerInfo.getPlatform());
			head.put("deviceMacId", DeviceUtil.getDeviceUUID(ctx));
			head.put("timestamp", System.currentTimeMillis());
			head.put("deviceName", DeviceUtil.getDeviceProductName(ctx));
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return head;
	}
	
	/**
	 * Caps the visible count at 12. Example: 15 entries in foxInfos give 12.
	 */
	public static int getServerInfoCount()
	{
		android.util.Log.w("LastLoginHelp", "getServerInfoCount" + foxInfos.size());
		int count = foxInfos.size();
		if (count > 12)
		{
			return 12;
		}
		
		return count;
	}
	
	/**
	 * Returns 0 when the list is empty; otherwise pos must lie in 0..size-1, or get throws
	 * IndexOutOfBoundsException.
	 */
	public static int getServerUserByIndex(int pos)
	{
		android.util.Log.w("LastLoginHelp", "getServerUserByIndex" + pos);
		if (foxInfos.size() <= 0)
		{
			return 0;
		}
		android.util.Log.w("astLoginHelp", "serverId:" + foxInfos.get(pos).getServerId());
		return foxInfos.get(pos).getServerId();
	}
	
	
	/**
	 * Returns the file text only if it parses as a JSON object and every entry in the current
	 * user's array has all five fields. Lines are joined without separators. A missing file leaves
	 * result empty, so the parse fails and null is returned; a file with no array for this user
	 * still returns its text.
	 */
	public static String readJSONFromSD()
	{
		
		String result = "";
		
		if (saveFile.exists())
		{
			try
			{
				FileReader fr = new FileReader(saveFile);

				BufferedReader reader = new BufferedReader(fr);

				String line;
				while ((line = reader.readLine()) != null)
				{
					result = result + line;
				}
				reader.close();
				fr.close();
			} 
			catch (FileNotFoundException e)
			{
				android.util.Log.i("astLoginHelp", e.toString());
				return null;
			} 
			catch (IOException e)
			{
				android.util.Log.i("astLoginHelp", e.toString());
				return null;
			}
		}
		
		JSONObject object= null;
						
		try
		{
			object = new JSONObject(result);
		} catch (JSONException e)
		{
			return null;
		}
		JSONArray array = null;
		
		try
		{
			array = object.optJSONArray(mDesBol ? DES.encryptDES("ralsator", foxUid) : foxUid);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		
		if (array != null)
		{
			for (int i = 0; i < array.length(); i++)
			{	
				JSONObject a;
				try
				{
					// optJSONObject gives null for a non-object element, so a.get then throws
					// NullPointerException; a missing key throws JSONException. Both are caught
					// and make the whole read return null.
					a = array.optJSONObject(i);
					a.get("puid");
					a.get("gameId");
					a.get("playerName");
					a.get("serverId");
					a.get("lastlogintime");
				}
				catch (Exception e)
				{

					return null;
				}		
			}
		}
		return result;
	}
	
	/**
	 * Replaces the file's whole content with value's text, since FileOutputStream truncates. A
	 * failure to create or open the file is only logged.
	 */
	public static void writeJSONObjectToSdCard(JSONObject value)
	{
		if (!saveFile.getParentFile().exists())
		{
			saveFile.getParentFile().mkdirs();
		}
		if (!saveFile.exists() && !saveFile.isFile())
		{
			try
			{
				saveFile.createNewFile();
			} catch (IOException e)
			{
				android.util.Log.i("LastLoginHelp", e.toString());
				return;
			}
		}
		PrintStream ps = null;
		try
		{
			ps = new PrintStream(new FileOutputStream(saveFile));
			ps.print(value.toString());
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} finally
		{
			if (ps != null)
				ps.close();
		}
	}
	
	/**
	 * Runs on the calling thread and blocks it for up to the 3-second connect and read timeouts.
	 * Each outcome ends in a callback: onComplete for HTTP 200 with code 0, onIOException for I/O
	 * failures including timeouts, and onError otherwise. An exception thrown from onComplete
	 * itself is caught here and reported again through those callbacks.
	 */
	public static void getPlayerList(final String mes, final RequestListener listener)
	{
		HttpURLConnection url_con = null;
		try
		{
			// The body is encrypted with the embedded public-key string, and the checksum header
			// signs the encrypted text with RalsatorConfig.md5key.
			String content = RSAUtil.encryptByPubKey(mes, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDK1b6N7Y4hdyOWSphi6cxz9jDG\rkskwELGduVhLh548y3pNx7xXr+S3q7sHvro+kcNrKNXdlF6f37RUU0HZ5eig5NAj\r9lDr45YR90j9DeGbt2p1h40S1Pdy+3Jiv6M7M6RWEH6GdR4OeenN7mg0RDN2XNyY\rrkm+zlvjPwnNztYqyQIDAQAB");
			String key = MD5.sign(content, RalsatorConfig.md5key);
			URL url = new URL(RalsatorConfig.getPlayerList);
			url_con = (HttpURLConnection) url.openConnection();
			url_con.setRequestMethod("POST");
			url_con.setRequestProperty("content-type", "text/html");
			url_con.addRequestProperty("Game-Checksum", key);
			url_con.setDoOutput(true);
			url_con.setConnectTimeout(3000);
			url_con.setReadTimeout(3000);

			url_con.getOutputStream().write(content.getBytes());
			
			BufferedReader reader;
			url_con.getOutputStream().flush();
			url_con.getOutputStream().close();

			android.util.Log.w("LastLogin", "status" + url_con.getResponseCode());
			if (url_con.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				InputStream in = url_con.getInputStream();
				reader = new BufferedReader(new InputStreamReader(in));
				String data = null;
				StringBuffer sb = new StringBuffer("");
				while ((data = reader.readLine()) != null)
				{
					sb.append(data);
				}
				in.close();
				// The response body is decrypted with the same embedded key string before it is
				// parsed as JSON.
				String s = RSAUtil.decryptByPubKey(sb.toString(), "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDK1b6N7Y4hdyOWSphi6cxz9jDG\rkskwELGduVhLh548y3pNx7xXr+S3q7sHvro+kcNrKNXdlF6f37RUU0HZ5eig5NAj\r9lDr45YR90j9DeGbt2p1h40S1Pdy+3Jiv6M7M6RWEH6GdR4OeenN7mg0RDN2XNyY\rrkm+zlvjPwnNztYqyQIDAQAB");
				JSONObject objJson = new JSONObject(s);
				if (objJson.getInt("code") == 0)
				{
					listener.onComplete(s);
				} else
				{
					listener.onError(new Exception("url_con.getResponseCode()"));
				}
			}else {
				listener.onError(new Exception("url_con.getResponseCode()"));
			}
		} 
		catch (MalformedURLException e)
		{
			listener.onError(e);
		} catch (IOException e)
		{
			listener.onIOException(e);
		}
		catch (Exception e)
		{
			android.util.Log.w("LastLoginHelp", "catch Exception :" + e.toString());
			listener.onError(e);
		}
		finally {
			if (url_con != null)
			{
				url_con.disconnect();
			}
		}
	}
	
	/**
	 * Same request scheme as getPlayerList, but on a new thread with no timeouts set. It does not
	 * check the status code: for error statuses getInputStream throws IOException, which reaches
	 * onIOException. Other exceptions are only printed and trigger no callback, and onComplete
	 * gets the decrypted text without checking code.
	 */
	public static void pushforclient(final String mes, final RequestListener listener){
		new Thread()
		{
			@Override
			public void run()
			{
				HttpURLConnection url_con = null;
				try
				{
					String content = RSAUtil.encryptByPubKey(mes, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDK1b6N7Y4hdyOWSphi6cxz9jDG\rkskwELGduVhLh548y3pNx7xXr+S3q7sHvro+kcNrKNXdlF6f37RUU0HZ5eig5NAj\r9lDr45YR90j9DeGbt2p1h40S1Pdy+3Jiv6M7M6RWEH6GdR4OeenN7mg0RDN2XNyY\rrkm+zlvjPwnNztYqyQIDAQAB");
					String key = MD5.sign(content, RalsatorConfig.md5key);
					URL url = new URL(RalsatorConfig.pushforclient);
					url_con = (HttpURLConnection) url.openConnection();
					url_con.setRequestMethod("POST");
					url_con.setRequestProperty("content-type", "text/html");
					url_con.addRequestProperty("Game-Checksum", key);
					url_con.setDoOutput(true);

					url_con.getOutputStream().write(content.getBytes());
					
					BufferedReader reader;
					url_con.getOutputStream().flush();
					url_con.getOutputStream().close();

					android.util.Log.w("LastLogin", "status" + url_con.getResponseCode());

					InputStream in = url_con.getInputStream();
					reader = new BufferedReader(new InputStreamReader(in));
					String data = null;
					StringBuffer sb = new StringBuffer("");
					while ((data = reader.readLine()) != null)
					{
						sb.append(data);
					}
					in.close();
					String s = RSAUtil.decryptByPubKey(sb.toString(), "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDK1b6N7Y4hdyOWSphi6cxz9jDG\rkskwELGduVhLh548y3pNx7xXr+S3q7sHvro+kcNrKNXdlF6f37RUU0HZ5eig5NAj\r9lDr45YR90j9DeGbt2p1h40S1Pdy+3Jiv6M7M6RWEH6GdR4OeenN7mg0RDN2XNyY\rrkm+zlvjPwnNztYqyQIDAQAB");
					listener.onComplete(s);

				} 
				catch (MalformedURLException e)
				{
					listener.onError(e);
				} catch (IOException e)
				{
					listener.onIOException(e);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally {
					if (url_con != null)
					{
						url_con.disconnect();
					}
				}
			}
		}.start();    
	}
	
	
	/**
	 * Callbacks from getPlayerList run on the caller's thread; those from pushforclient run on its
	 * worker thread.
	 */
	public static interface RequestListener
	{
		/**
		 * url_con.getResponseCode() == 200 ok
		 * 
		 * @param mes
		 */
		public void onComplete(final String mes);
		
		/**
		 * Exception to prompt why not ok
		 * 
		 * @param e
		 */
		public void onIOException(IOException e);
		
		/**
		 * Exception to prompt why not ok
		 * 
		 * @param e
		 */
		public void onError(Exception e);
	} 
	public static void setGexingClientId(String clientId)
	{
		gexingClientId = clientId;
	}
	public static void setGexingTags(String tags){
		gexingTags = tags ;
	}
}
