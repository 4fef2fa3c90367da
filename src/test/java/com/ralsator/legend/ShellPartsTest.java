/*
 * Robolectric checks on pieces of the game shell that run without the game itself. They cover the
 * platform GameInfoConfig reads from an activity, the single analytics event one dialog broadcast
 * produces, and the order the two comparators give ServerInfo lists by last login time. They also
 * check RSAUtil against the JDK's RSA cipher in both directions. Each test builds its own inputs,
 * but the broadcast test reads Robolectric's shared log, so it clears it first.
 */
package com.ralsator.legend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.ralsator.GamePlatformInfo;
import com.ralsator.legend.platform.PlatformActivity;
import com.ralsator.utils.RSAUtil;

import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ShellPartsTest {

    @Test
    public void gameInfoConfigTakesThePlatformOfTheManifest() {
        // The activity is only built, not set up, so the config reads from an instance whose
        // lifecycle has not run.
        PlatformActivity activity = Robolectric.buildActivity(PlatformActivity.class).get();
        GameInfoConfig config = new GameInfoConfig(activity);
        assertEquals(GamePlatformInfo.enPlatform, config.mGameInfo.platform_type);
        assertEquals("Android_Fox", config.mGameInfo.platform_type_str);
    }

    @Test
    public void dialogBroadcastBecomesOneAnalyticsEvent() {
        // Logs left by earlier tests would otherwise count toward the single event expected below.
        ShadowLog.clear();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(MessageReceiver.showDialogMsg)
                .putExtra("pTitle", "t1").putExtra("pMessage", "m1"));
        // The broadcast is delivered on the main looper, which has to be drained before the log is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag(AnalyticsHelp.TAG);
        assertEquals(1, events.size());
        assertEquals("showDialogMsg {pTitle=t1, pMessage=m1}", events.get(0).msg);
    }

    @Test
    public void comparatorsOrderByLastLoginTime() {
        List<ServerInfo> servers = new ArrayList<ServerInfo>();
        // Duplicates plus both extremes of long: subtracting Long.MIN_VALUE from Long.MAX_VALUE
        // overflows, so only a comparison that does not subtract gives the orders asserted below.
        for (long time : new long[] { 20, Long.MIN_VALUE, Long.MAX_VALUE, 20 }) {
            ServerInfo info = new ServerInfo();
            info.setLastLoginTime(time);
            servers.add(info);
        }
        // Ordercomparator must put the latest login first, Reversecomparator the earliest, with
        // the two equal times side by side.
        Collections.sort(servers, new Ordercomparator());
        assertArrayEquals(new long[] { Long.MAX_VALUE, 20, 20, Long.MIN_VALUE }, times(servers));
        Collections.sort(servers, new Reversecomparator());
        assertArrayEquals(new long[] { Long.MIN_VALUE, 20, 20, Long.MAX_VALUE }, times(servers));
    }

    private static long[] times(List<ServerInfo> servers) {
        long[] times = new long[servers.size()];
        for (int i = 0; i < times.length; i++) {
            times[i] = servers.get(i).getLastLoginTime();
        }
        return times;
    }

    @Test
    public void rsaUtilMatchesTheJdkOnMessagesLongerThanABlock() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        // The Base64 key's line breaks become carriage returns, so RSAUtil must parse a key that
        // carries them.
        String publicKey = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.DEFAULT).replace("\n", "\r");
        // 300 three-byte UTF-8 characters make 900 bytes, far more than the 117 bytes one PKCS#1
        // block of a 1024-bit key can hold, so RSAUtil has to split the message.
        char[] chars = new char[300];
        Arrays.fill(chars, '服');
        String message = new String(chars);

        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        byte[] sent = Base64.decode(RSAUtil.encryptByPubKey(message, publicKey), Base64.DEFAULT);
        // Every encrypted block of a 1024-bit key is 128 bytes, and more than one block shows the
        // message was split.
        assertEquals(0, sent.length % 128);
        assertTrue(sent.length > 128);
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        // Each 128-byte block is decrypted on its own and the pieces are joined before decoding,
        // so together they must give back the message's bytes.
        for (int i = 0; i < sent.length; i += 128) {
            plain.write(cipher.doFinal(sent, i, 128));
        }
        assertEquals(message, plain.toString("UTF-8"));

        // In the reverse direction, encrypting 900 bytes with the private key in 117-byte pieces
        // gives 8 blocks (7 full ones and a last one of 81 bytes), which decryptByPubKey must join
        // back into the message.
        cipher.init(Cipher.ENCRYPT_MODE, pair.getPrivate());
        byte[] bytes = message.getBytes("UTF-8");
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        for (int i = 0; i < bytes.length; i += 117) {
            reply.write(cipher.doFinal(bytes, i, Math.min(117, bytes.length - i)));
        }
        assertEquals(message, RSAUtil.decryptByPubKey(Base64.encodeToString(reply.toByteArray(), Base64.DEFAULT), publicKey));
    }
}
