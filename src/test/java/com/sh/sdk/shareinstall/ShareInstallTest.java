/*
 * Checks sessions, install resending, activity tracking, APK channel reading and task records, all
 * through the records that StatServer catches. Each test begins with StatServer.start, which sets
 * a fresh app key, so records left in flight by an earlier test are dropped. apk builds a small
 * zip, optionally with one ID-value pair in a signing block just before its central directory, for
 * the channel reader to find.
 */
package com.sh.sdk.shareinstall;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.sh.sdk.shareinstall.helper.ActivityLifecycleTracker;
import com.sh.sdk.shareinstall.helper.ApkChannelReader;
import com.sh.sdk.shareinstall.helper.SessionReporter;
import com.sh.sdk.shareinstall.helper.TaskReporter;
import com.sh.sdk.shareinstall.helper.reader.ChannelInfo;
import com.sh.sdk.shareinstall.helper.reader.ChannelInfoReader;
import com.sh.sdk.shareinstall.listener.ActivityDestroyListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareInstallTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void sessionStartsAtInitEndsInBackgroundAndStartsAgainInForeground() throws Exception {
        // Start and stop times are bracketed in whole seconds on both sides, so the duration check
        // allows for either rounding.
        long startedBefore = System.currentTimeMillis() / 1000;
        StatServer.start();
        long startedAfter = System.currentTimeMillis() / 1000;
        assertEquals("start", StatServer.await("session", 1).get(0).get("type"));

        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).create().start().resume();
        // Sleeping over two seconds gives the session a duration of at least two seconds.
        Thread.sleep(2100);
        long stoppedBefore = System.currentTimeMillis() / 1000;
        screen.pause().stop();
        long stoppedAfter = System.currentTimeMillis() / 1000;
        List<Map<String, String>> sessions = StatServer.await("session", 2);
        assertEquals(2, sessions.size());
        assertEquals("end", sessions.get(1).get("type"));
        long seconds = Long.parseLong(sessions.get(1).get("duration"));
        // For example, start seen at second 100 on both sides and stop at 102 on both sides allows
        // exactly 2; stop seen as 102 then 103 allows 2 or 3.
        assertTrue(seconds >= stoppedBefore - startedAfter && seconds <= stoppedAfter - startedBefore);

        screen.restart().resume();
        sessions = StatServer.await("session", 3);
        assertEquals(3, sessions.size());
        assertEquals("start", sessions.get(2).get("type"));
    }

    @Test
    public void installIsSentAgainOnResumeUntilTheServerTakesIt() throws Exception {
        // The server refuses the first install with 500; the test only checks that it was posted.
        StatServer.status = 500;
        StatServer.start();
        assertEquals(1, StatServer.await("install", 1).size());
        StatServer.status = 200;
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        // With status back at 200, resuming the first activity posts the install a second time.
        assertEquals(2, StatServer.await("install", 2).size());

        screen.pause().stop().restart().resume();
        // Once it has been taken, no third install may come: await waits its full two seconds and
        // returns the 2 it has.
        assertEquals(2, StatServer.await("install", 3).size());
    }

    @Test
    public void tracksCurrentActivityAndTellsWhichWasDestroyed() {
        Application app = StatServer.start();
        final String[] destroyed = new String[1];
        ActivityLifecycleTracker tracker = new ActivityLifecycleTracker();
        tracker.init(app, new SessionReporter(app));
        tracker.setActivityDestroyListener(new ActivityDestroyListener() {
            @Override
            public void onActivityDestroy(String activityName) {
                destroyed[0] = activityName;
            }
        });

        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        // The resumed activity must be the very instance the tracker holds.
        assertSame(screen.get(), ActivityLifecycleTracker.getCurrentActivity().get());
        screen.pause().stop().destroy();
        assertEquals(Activity.class.getName(), destroyed[0]);
    }

    @Test
    public void channelIsReadFromTheApkAndSentWithTaskRecords() throws Exception {
        Application app = StatServer.start();
        // Points the app at a built APK whose signing block holds the channel JSON under the ID
        // that readChannelInfo accepts.
        app.getApplicationInfo().sourceDir =
                apk(0x71777777, "{\"channel\":\"huawei\",\"campaign\":\"spring\"}").getPath();
        ChannelInfo info = ApkChannelReader.readChannelInfo(app);
        assertEquals("huawei", info.getChannel());
        assertEquals("spring", info.getExtraInfo().get("campaign"));

        // init runs again with the same key after sourceDir has changed; the task record below is
        // expected to carry the channel read from the APK.
        ShareInstall.getInstance().init(app, ShareInstall.getInstance().getAppkey());
        new TaskReporter(app, "key").reportTask("1", "task", "config", "2", "channel");
        assertEquals("huawei", StatServer.await("task", 1).get(0).get("channel"));
    }

    @Test
    public void noChannelWithoutSigningBlockFileOrChannelId() throws Exception {
        // No signing block, a missing file, and a block under another ID must each give null.
        assertNull(ChannelInfoReader.read(apk(0, null)));
        assertNull(ChannelInfoReader.read(new File(folder.getRoot(), "missing.apk")));
        assertNull(ChannelInfoReader.read(apk(0x7109871a, "{\"channel\":\"huawei\"}")));
    }

    @Test
    public void taskRecordCarriesItsFieldsAndTheNotificationSwitch() throws Exception {
        Application app = StatServer.start();
        String appKey = ShareInstall.getInstance().getAppkey();
        TaskReporter reporter = new TaskReporter(app, appKey);
        long now = System.currentTimeMillis() / 1000;
        // The task ID holds a space and an ampersand; StatServer splits the body on & and
        // URL-decodes it, so it matches below only if the library encodes it.
        reporter.reportTask("1", "task 1&2", "config-1", "3", "channel-1");
        Map<String, String> record = StatServer.await("task", 1).get(0);
        // Allows one second between now and the record's configtime.
        assertEquals(now, Long.parseLong(record.get("configtime")), 1);
        // channel is expected empty here, since this test leaves sourceDir unchanged; isopen is 1
        // while notifications are enabled.
        for (String field : new String[]{"appkey=" + appKey, "v=1.2.4", "type=1", "generaltaskid=task 1&2",
                "configid=config-1", "tasktype=3", "isopen=1", "os=android", "osver=" + Build.VERSION.RELEASE,
                "channel=", "pkg=" + app.getPackageName()}) {
            // The limit of 2 keeps any later = in the value and gives "" for "channel=".
            String[] keyValue = field.split("=", 2);
            assertEquals(keyValue[1], record.get(keyValue[0]));
        }

        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationsEnabled(false);
        reporter.reportTask("1", "task", "config-1", "3", "channel-1");
        // With notifications off through the Robolectric shadow, the next record carries isopen 2.
        assertEquals("2", StatServer.await("task", 2).get(1).get("isopen"));
    }

    /** A small APK; with a value, its signing block holds that one ID-value pair. */
    private File apk(int id, String value) throws IOException {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(zip);
        out.putNextEntry(new ZipEntry("classes.dex"));
        out.write(new byte[]{1, 2, 3});
        out.close();
        byte[] bytes = zip.toByteArray();
        File file = folder.newFile();
        FileOutputStream apk = new FileOutputStream(file);
        if (value == null) {
            apk.write(bytes);
        } else {
            ByteBuffer eocd = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
            // With no zip comment, the end record is the last 22 bytes, and its central directory
            // offset is at byte 16 of it, that is, 6 bytes from the end.
            int centralDir = eocd.getInt(bytes.length - 6);
            byte[] pair = value.getBytes("UTF-8");
            // The block is 8 (size) + 8 (pair length) + 4 (ID) + value + 8 (size) + 16 (magic),
            // which is value + 44. Each size field holds value + 36, the total less the first
            // field, and the pair length holds value + 4 for the ID and the value.
            ByteBuffer block = ByteBuffer.allocate(pair.length + 44).order(ByteOrder.LITTLE_ENDIAN);
            block.putLong(pair.length + 36).putLong(pair.length + 4).putInt(id).put(pair)
                    .putLong(pair.length + 36).put("APK Sig Block 42".getBytes("US-ASCII"));
            // The central directory moves forward by the block's length, so the end record's
            // offset is raised to match.
            eocd.putInt(bytes.length - 6, centralDir + block.capacity());
            // Entries first, then the block, then the central directory and end record: the block
            // must sit directly before the central directory.
            apk.write(bytes, 0, centralDir);
            apk.write(block.array());
            apk.write(bytes, centralDir, bytes.length - centralDir);
        }
        apk.close();
        return file;
    }
}
