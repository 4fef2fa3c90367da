/*
 * Checks SDK utilities other flows depend on: a channel read from an entry name in the installed
 * package, screen-derived scale factors, and the process-wide MemoryCache and PreferenceStore
 * singletons. Static singletons are reset by reflection, PreferenceStore's instance map before
 * each test and GMcenter inside the channel test, so state from earlier tests does not leak in.
 */
package com.belnedor.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;

import com.belnedor.sdk.center.GMcenter;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SDK's utilities, where the jobs rest on them. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** A static field of the SDK's, to forget the singletons an earlier test's app made. */
    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Emptying the instances map makes getInstance build fresh stores, so sameness checks compare
     * stores made in this test.
     */
    @Before
    public void forgetStoresOfEarlierTests() throws Exception {
        ((Map<?, ?>) field(PreferenceStore.class, "instances").get(null)).clear();
    }

    @Test
    public void channelStampedInThePackageGivesGmcenterItsCoopId() throws Exception {
        // An unstamped package yields the empty string, not null.
        assertEquals("", GMcenter.getChannel(app));
        File stamped = new File(app.getCacheDir(), "stamped.apk");
        try (ZipFile apk = new ZipFile(app.getApplicationInfo().sourceDir);
             ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(stamped))) {
            // Every entry of the running package is copied, then an empty
            // META-INF/yyjiachannel_1024 entry is added; getChannel then reads 1024 from that
            // entry's name.
            for (ZipEntry entry : Collections.list(apk.entries())) {
                zip.putNextEntry(new ZipEntry(entry.getName()));
                zip.write(apk.getInputStream(entry).readAllBytes());
            }
            zip.putNextEntry(new ZipEntry("META-INF/yyjiachannel_1024"));
        }
        app.getApplicationInfo().sourceDir = stamped.getPath();
        assertEquals("1024", GMcenter.getChannel(app));
        // Nulling mCenter forces getInstance to build a new center, which reads the stamped
        // channel and stores 1024 as a number.
        field(GMcenter.class, "mCenter").set(null, null);
        GMcenter.getInstance(Robolectric.buildActivity(Activity.class).setup().get());
        assertEquals(1024, GMcenter.getConfigInfo().getCoopId());
    }

    @Test
    public void scalesFollowTheScreensShorterSide() {
        // Portrait 512 by 1024 has shorter side 512 and gives 0.5 and 0.8; landscape 1024 by 768
        // has shorter side 768 and gives 1 and 1.2.
        RuntimeEnvironment.setQualifiers("w512dp-h1024dp-port-mdpi");
        assertEquals(0.5f, ScreenUtils.getScaleRatio(app), 0.001f);
        assertEquals(0.8f, DeviceUtils.getScale(app), 0.001f);
        RuntimeEnvironment.setQualifiers("w1024dp-h768dp-land-mdpi");
        assertEquals(1f, ScreenUtils.getScaleRatio(app), 0.001f);
        assertEquals(1.2f, DeviceUtils.getScale(app), 0.001f);
    }

    @Test
    public void memoryCacheAndPreferenceStoreKeepOneStoreEach() {
        MemoryCache.getInstance().put("k", "v");
        assertEquals("v", MemoryCache.getInstance().get("k"));
        assertNull(MemoryCache.getInstance().get(""));
        // A blank name, like null, falls back to spUtils: the value put under " " is read from the
        // spUtils preferences, and the null and spUtils lookups return one object.
        PreferenceStore.getInstance(app, " ").putString("k", "v");
        assertSame(PreferenceStore.getInstance(app, "spUtils"), PreferenceStore.getInstance(app, null));
        assertEquals("v", app.getSharedPreferences("spUtils", Context.MODE_PRIVATE).getString("k", null));
    }
}
