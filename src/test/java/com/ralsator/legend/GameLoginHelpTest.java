/*
 * Checks GameLoginHelp's per-user list of recent servers: updateServerInfo records entries in a
 * file under external storage named from game id and platform, and refreshServerInfo reads them
 * back for a user. The tests show newest-first order, no duplicates, a cap of twelve, a record
 * left untouched for another user, and DES-encrypted user ids for the Android_Fox platform.
 */
package com.ralsator.legend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.ralsator.legend.platform.PlatformActivity;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameLoginHelpTest {

    @Before
    public void launch() {
        Robolectric.buildActivity(PlatformActivity.class).setup();
    }

    private static ServerInfo role(String platform) {
        ServerInfo info = new ServerInfo();
        info.setPlatform(platform);
        info.setPlayerName("player");
        return info;
    }

    private static void enter(int serverId, ServerInfo info) throws InterruptedException {
        // Sleeping 3 ms first gives each entry a later time than the one before.
        Thread.sleep(3);
        GameLoginHelp.updateServerInfo(serverId, info, true);
    }

    private static File record(String gameId, String platform) {
        return new File(Environment.getExternalStorageDirectory(), "ralsator/" + gameId + platform + "_user");
    }

    @Test
    public void recentServersAreSavedAndReadBackNewestFirstAtMostTwelve() throws Exception {
        ServerInfo info = role("Android");
        GameLoginHelp.refreshServerInfo("g1", "uid1", info, true);
        enter(5, info);
        enter(7, info);
        enter(5, info);
        // Entering 5, 7, 5 keeps two servers with 5 the latest; the saved text is kept to prove
        // the next call leaves the file unchanged.
        String saved = new String(Files.readAllBytes(record("g1", "Android").toPath()), "UTF-8");

        // another user on this device: the record server is asked, is out of reach, and the record stays
        GameLoginHelp.refreshServerInfo("g1", "uid2", info, true);
        assertEquals(0, GameLoginHelp.getServerInfoCount());
        assertEquals(saved, new String(Files.readAllBytes(record("g1", "Android").toPath()), "UTF-8"));

        // A new String instance makes the game id match by content, not identity.
        GameLoginHelp.refreshServerInfo(new String("g1"), "uid1", info, true);
        assertEquals(2, GameLoginHelp.getServerInfoCount());
        assertEquals(5, GameLoginHelp.getServerUserByIndex(0));
        assertEquals(7, GameLoginHelp.getServerUserByIndex(1));

        // Twelve more servers on top of the two make fourteen entries; only twelve remain, newest
        // (111) first.
        for (int server = 100; server < 112; server++) {
            enter(server, info);
        }
        assertEquals(12, GameLoginHelp.getServerInfoCount());
        assertEquals(111, GameLoginHelp.getServerUserByIndex(0));
    }

    @Test
    public void foxUidIsKeptDesEncrypted() throws Exception {
        ServerInfo info = role("Android_Fox");
        GameLoginHelp.refreshServerInfo("g2", "fox-uid", info, true);
        enter(3, info);

        JSONObject saved = new JSONObject(new String(Files.readAllBytes(record("g2", "Android_Fox").toPath()), "UTF-8"));
        // The record's first key is the user id DES-encrypted under "ralsator"; decrypting gives
        // the plain id back and encrypting again gives the same key.
        String key = saved.keys().next();
        assertEquals("fox-uid", DES.decryptDES("ralsator", key));
        assertEquals(DES.encryptDES("ralsator", "fox-uid"), key);
        JSONArray servers = saved.getJSONArray(key);
        // Each server entry's puid holds the same encrypted id.
        assertEquals(key, servers.getJSONObject(0).getString("puid"));

        GameLoginHelp.refreshServerInfo(new String("g2"), new String("fox-uid"), info, true);
        assertEquals(1, GameLoginHelp.getServerInfoCount());
        assertEquals(3, GameLoginHelp.getServerUserByIndex(0));
        // The plain user id appears nowhere in the saved JSON.
        assertTrue(saved.toString().indexOf("fox-uid") < 0);
    }
}
