/*
 * Drives MainActivity from the Dart side: each test launches it under Robolectric, takes the
 * messenger from its engine, and calls methods, listens or cancels on the app's channel names.
 * Work posted to the main looper runs only when the test idles it, so call polls until the reply
 * is answered, and values idles before reading a sink. Device input comes through the SDK classes'
 * own hooks: RFIDWithUHFUART.tagInField for Chainway tags, iScanInterface.scan for iData scans,
 * and a result broadcast of TagInfo arrays for Nlscan.
 */
package id.co.sydevik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.exifinterface.media.ExifInterface;

import com.example.iscandemo.iScanInterface;
import com.nlscan.android.uhf.TagInfo;
import com.rscja.deviceapi.RFIDWithUHFUART;
import com.rscja.deviceapi.entity.UHFTAGInfo;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The app's channels, played from the Dart side through the Flutter stand-in against MainActivity as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String CHAINWAY = "com.chainway.android/uhf";
    private static final String CHAINWAY_EVENTS = "com.chainway.android.event/uhf";
    /**
     * KEYS has no handler; it only carries the app's calls toward Dart, read back through
     * dart.invoked, so channels() leaves it out.
     */
    private static final String KEYS = "com.chainway.android.key.event/uhf";
    private static final String IDATA_EVENTS = "com.idata.android.event/barcodescan";
    private static final String EXIF = "image_exif";
    private static final String NLSCAN = "com.nlscan.android/uhf";
    private static final String NLSCAN_EVENTS = "com.nlscan.android.event/uhf";
    private static final String BATTERY = "samples.flutter.dev/battery";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MainActivity activity;
    private BinaryMessenger dart;

    @Before
    public void launch() {
        // setup() takes the activity through create, start and resume, so onCreate builds the
        // engine and the app registers its channels before any test uses dart.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
    }

    private void idle() {
        // Under Robolectric's paused looper, posted work waits until the test idles the main
        // looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits, running the main looper, until the condition holds or 5 s pass. */
    private void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // At most 250 rounds of 20 ms, 5 s in all; a condition already true returns at once, and a
        // timeout returns quietly, so the caller's next assertion is what fails.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    private BinaryMessenger.Reply call(String channel, String method, Object arguments) throws InterruptedException {
        // BinaryMessenger.call runs the handler straight away, but the handler may answer later,
        // so answered is polled.
        BinaryMessenger.Reply reply = dart.call(channel, method, arguments);
        await(() -> reply.answered);
        return reply;
    }

    /**
     * RSSI -55.3 and phase 7 are fixed so the stream test can check them in the sent map.
     */
    private static UHFTAGInfo tag(String reserved, String epc, String tid, String user) {
        return new UHFTAGInfo(reserved, epc, tid, user, "-55.3", 7);
    }

    private BinaryMessenger.Events startReading() throws InterruptedException {
        // The reader's start-up init runs in the background, so listening waits until the reader
        // is connected; the "read" listen then sets loopFlag before returning.
        await(() -> activity.chainwayIsConnected);
        BinaryMessenger.Events events = dart.listen(CHAINWAY_EVENTS, "read");
        assertTrue(activity.loopFlag);
        return events;
    }

    private List<Object> values(BinaryMessenger.Events events) {
        // Each event is a map whose "value" entry is the displayed tag text.
        idle();
        return events.values.stream().map(event -> ((Map<?, ?>) event).get("value")).collect(Collectors.toList());
    }

    @Test
    public void startRegistersEveryChannelAndEachAnswers() throws InterruptedException {
        assertTrue(activity.getApplication() instanceof VemafatsMobile);
        assertEquals(new TreeSet<>(Arrays.asList(CHAINWAY, CHAINWAY_EVENTS, IDATA_EVENTS, EXIF, NLSCAN, NLSCAN_EVENTS, BATTERY)),
                dart.channels());
        // Each method channel answers an unknown method with notImplemented; the event channel is
        // checked by listen and cancel instead, which throw on a channel with no stream handler.
        for (String channel : Arrays.asList(CHAINWAY, EXIF, NLSCAN, BATTERY)) {
            assertTrue(call(channel, "noSuchMethod", null).notImplemented);
        }
        dart.listen(IDATA_EVENTS, null);
        dart.cancel(IDATA_EVENTS, null);
    }

    @Test
    public void chainwayConnection() throws InterruptedException {
        await(() -> activity.chainwayIsConnected);
        assertEquals(true, call(CHAINWAY, "isConnected", null).value);
        assertEquals(true, call(CHAINWAY, "connected", null).value);
        // The first disconnected releases the open reader and answers true; the second finds it
        // released and answers false.
        assertEquals(true, call(CHAINWAY, "disconnected", null).value);
        assertEquals(false, call(CHAINWAY, "disconnected", null).value);
        assertEquals(true, call(CHAINWAY, "stopReadTag", null).value);
    }

    @Test
    public void chainwayTagStreamSendsEachTagWithABeepUntilStopped() throws InterruptedException {
        BinaryMessenger.Events events = startReading();
        RFIDWithUHFUART reader = RFIDWithUHFUART.getInstance();
        reader.tagInField(tag(null, "E2000001", "", null));
        reader.tagInField(tag(null, "E2000002", "", null));
        // A repeated EPC is sent again, because the stream carries every reading rather than
        // distinct tags.
        reader.tagInField(tag(null, "E2000001", "", null));
        assertEquals(Arrays.asList("E2000001", "E2000002", "E2000001"), values(events));
        Map<?, ?> first = (Map<?, ?>) events.values.get(0);
        // A count of 1 is UHFTAGInfo's default for a fresh reading.
        assertEquals(1, first.get("count"));
        assertEquals("-55.3", first.get("rssi"));
        assertEquals(7, first.get("phase"));

        // soundPool is private, so it is read by reflection to count barcodebeep playbacks, one
        // per tag.
        SoundPool soundPool = ReflectionHelpers.getField(activity, "soundPool");
        // The beeps may lag the events, so the count is awaited before the exact check rules out a
        // fourth.
        await(() -> shadowOf(soundPool).getResourcePlaybacks(R.raw.barcodebeep).size() >= 3);
        assertEquals(3, shadowOf(soundPool).getResourcePlaybacks(R.raw.barcodebeep).size());

        assertEquals(true, call(CHAINWAY, "stopReadTag", null).value);
        // The test expects a tag read after stopReadTag to bring no event.
        reader.tagInField(tag(null, "E2000003", "", null));
        assertEquals(3, values(events).size());
    }

    @Test
    public void chainwayReadStartsOnceTheReaderIsOpenedEvenIfFreedMeanwhile() throws InterruptedException {
        // The app starts again with the reader closed, and Dart listens before its start-up init
        // has opened it.
        await(() -> activity.chainwayIsConnected);
        // With the reader closed, the relaunch replaces activity and dart, so this listen comes
        // before the new init has reopened it.
        RFIDWithUHFUART.getInstance().free();
        launch();
        BinaryMessenger.Events events = dart.listen(CHAINWAY_EVENTS, "read");
        await(() -> activity.loopFlag);
        RFIDWithUHFUART.getInstance().tagInField(tag(null, "E2000001", "", null));
        assertEquals(Arrays.asList("E2000001"), values(events));

        // The reader is freed after a read's init has opened it, before the read goes on.
        call(CHAINWAY, "stopReadTag", null);
        // Both calls leave the reader released before the next read is asked for.
        call(CHAINWAY, "disconnected", null);
        events = dart.listen(CHAINWAY_EVENTS, "read");
        // Gives the read's background init time to reopen the reader before disconnected frees it
        // again.
        Thread.sleep(2000);
        // A true answer shows the reader was open again when freed; the read must still start and
        // deliver the next tag.
        assertEquals(true, call(CHAINWAY, "disconnected", null).value);
        await(() -> activity.loopFlag);
        RFIDWithUHFUART.getInstance().tagInField(tag(null, "E2000002", "", null));
        assertEquals(Arrays.asList("E2000002"), values(events));
    }

    @Test
    public void chainwayTagValuesFollowTheBanksAndSkipAnEmptyEpc() throws InterruptedException {
        BinaryMessenger.Events events = startReading();
        RFIDWithUHFUART reader = RFIDWithUHFUART.getInstance();
        // Traced: an empty EPC is skipped, a TID goes on a new line, a TID of only zeros (16 or 24
        // digits) is left out, USER follows EPC, RESERVED comes first, and null banks are omitted.
        reader.tagInField(tag(null, "", "E2801100", null));
        reader.tagInField(tag(null, "E200", "E2801100", null));
        reader.tagInField(tag(null, "E200", "0000000000000000", null));
        reader.tagInField(tag(null, "E200", "000000000000000000000000", "0A0B"));
        reader.tagInField(tag("00000000", "E200", null, null));
        assertEquals(Arrays.asList("EPC:E200\nTID:E2801100", "EPC:E200", "EPC:E200\nUSER:0A0B", "RESERVED:00000000\nEPC:E200"),
                values(events));
    }

    @Test
    public void chainwayInventoryStopsItselfAfterEtTimeSeconds() throws InterruptedException {
        BinaryMessenger.Events events = startReading();
        // idleFor advances Robolectric's clock and runs delayed main-looper work that falls due;
        // the read survives 999 s and one more second stops it, so the limit is 1000 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(999));
        assertTrue(activity.loopFlag);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(activity.loopFlag);
        RFIDWithUHFUART.getInstance().tagInField(tag(null, "E2000001", "", null));
        assertTrue(values(events).isEmpty());
    }

    @Test
    public void triggerKeySendsTheFirstPressOnly() {
        // Key code 280 is consumed on the first press and on a repeat (repeat count 1), yet only
        // the first press reaches Dart; other keys are not consumed.
        assertTrue(activity.onKeyDown(280, new KeyEvent(KeyEvent.ACTION_DOWN, 280)));
        assertTrue(activity.onKeyDown(280, KeyEvent.changeTimeRepeat(new KeyEvent(KeyEvent.ACTION_DOWN, 280), 0, 1)));
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        idle();
        List<MethodCall> sent = dart.invoked(KEYS);
        assertEquals(1, sent.size());
        assertEquals("onKeyDown", sent.get(0).method);
        assertEquals(280, sent.get(0).arguments);
    }

    @Test
    public void idataScanReachesDartAndAnEmptyScanArrivesAsNull() {
        BinaryMessenger.Events events = dart.listen(IDATA_EVENTS, null);
        // The test expects the empty scan to reach the stream as null.
        iScanInterface.scan("8991234567890");
        iScanInterface.scan("");
        idle();
        assertEquals(Arrays.asList("8991234567890", null), events.values);
    }

    @Test
    public void writeGpsTagsTheJpegAndReportsBadArgumentsAndFiles() throws Exception {
        File jpeg = folder.newFile("photo.jpg");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("path", jpeg.getPath());
        arguments.put("latitude", -6.2);
        arguments.put("longitude", 106.8);
        assertEquals(true, call(EXIF, "writeGps", arguments).value);
        double[] latLong = new ExifInterface(jpeg.getPath()).getLatLong();
        // EXIF stores coordinates as rationals, so a small tolerance is allowed.
        assertEquals(-6.2, latLong[0], 1e-6);
        assertEquals(106.8, latLong[1], 1e-6);

        // The tagged bytes are kept to show that a rejected call leaves the file untouched.
        byte[] tagged = Files.readAllBytes(jpeg.toPath());
        arguments.remove("longitude");
        assertEquals("INVALID", call(EXIF, "writeGps", arguments).errorCode);
        assertArrayEquals(tagged, Files.readAllBytes(jpeg.toPath()));

        // A text file passes the argument checks but is no JPEG, so the write fails with
        // EXIF_ERROR.
        File text = folder.newFile("notes.txt");
        Files.write(text.toPath(), "not an image".getBytes());
        arguments.put("path", text.getPath());
        arguments.put("longitude", 106.8);
        assertEquals("EXIF_ERROR", call(EXIF, "writeGps", arguments).errorCode);
    }

    @Test
    public void nlscanReaderCommandsAnswerTheReaderState() throws InterruptedException {
        // Before start the reader's power is off, so inventory fails; answers are the READER_STATE
        // names as text.
        assertEquals("CMD_FAILED_ERR", call(NLSCAN, "startReading", null).value);
        assertEquals("OK", call(NLSCAN, "start", null).value);
        assertEquals(true, call(NLSCAN, "isPowerOn", null).value);
        assertEquals("OK", call(NLSCAN, "startReading", null).value);
        assertEquals("OK", call(NLSCAN, "stopReading", null).value);
        assertEquals("OK", call(NLSCAN, "stop", null).value);
        assertEquals(false, call(NLSCAN, "isPowerOn", null).value);
    }

    @Test
    public void nlscanTriggerUpdateSetsLeftAndRightTogetherAndSkipsNulls() throws InterruptedException {
        // left_right true also sets left and right; back is null and skipped, so it reads false,
        // the default for a trigger never set.
        Map<String, Object> triggers = new HashMap<>();
        triggers.put("left_right", true);
        triggers.put("main", false);
        triggers.put("back", null);
        assertEquals(true, call(NLSCAN, "updateTriggerChecked", triggers).value);
        Map<String, Object> expected = new HashMap<>();
        expected.put("main", false);
        expected.put("left", true);
        expected.put("right", true);
        expected.put("back", false);
        expected.put("left_right", true);
        assertEquals(expected, call(NLSCAN, "listIsTriggerChecked", null).value);
    }

    private static TagInfo tagInfo(byte[] epcId, int readCount, int rssi) {
        TagInfo tagInfo = new TagInfo();
        tagInfo.EpcId = epcId;
        tagInfo.ReadCnt = readCount;
        tagInfo.RSSI = rssi;
        return tagInfo;
    }

    private void broadcast(TagInfo... tagInfos) {
        Intent intent = new Intent(MainActivity.ACTION_UHF_RESULT_SEND);
        // With no tags the extra is left off, to test a broadcast without it.
        if (tagInfos.length > 0) {
            intent.putExtra(MainActivity.EXTRA_TAG_INFO, tagInfos);
        }
        activity.sendBroadcast(intent);
        idle();
    }

    private static String row(Object rows, int index, String key) {
        return (String) ((Map<?, ?>) ((List<?>) rows).get(index)).get(key);
    }

    @Test
    public void nlscanTagStreamSendsTheCumulativeRowsUntilCancelled() {
        BinaryMessenger.Events events = dart.listen(NLSCAN_EVENTS, null);
        byte[] epc = {(byte) 0xE2, 0x00, 0x34, 0x12};
        broadcast(tagInfo(epc, 2, -60), tagInfo(new byte[] {0x30, 0x08}, 1, -70));
        assertEquals(1, events.values.size());
        List<?> rows = (List<?>) events.values.get(0);
        assertEquals(2, rows.size());
        // The EPC shows as upper-case hex padded with trailing spaces, and serial numbers count
        // rows from 1.
        assertEquals("E2003412                ", row(rows, 0, "epcId"));
        assertEquals("2", row(rows, 1, "serialNumber"));

        // Traced: the listed EPC, at count 2, is read 3 more times, so its row shows 5 and the
        // latest RSSI, -50, while the tag without an EPC adds no row.
        broadcast(tagInfo(epc, 3, -50), tagInfo(null, 1, -40));
        assertEquals(2, events.values.size());
        rows = (List<?>) events.values.get(1);
        assertEquals(2, rows.size());
        assertEquals("5", row(rows, 0, "readCount"));
        assertEquals("-50", row(rows, 0, "rssi"));

        // An empty broadcast still sends the whole list again.
        broadcast();
        assertEquals(2, ((List<?>) events.values.get(2)).size());
        assertEquals("5", row(events.values.get(2), 0, "readCount"));

        dart.cancel(NLSCAN_EVENTS, null);
        // After cancel nothing more is sent, so the count stays 3.
        broadcast(tagInfo(epc, 1, -40));
        assertEquals(3, events.values.size());
    }

    @Test
    public void batteryLevelIsTheDevicesOrAnError() throws InterruptedException {
        BatteryManager batteryManager = activity.getSystemService(BatteryManager.class);
        // The level follows the shadowed capacity: 42 answers 42, and -1 is answered with the
        // UNAVAILABLE error.
        shadowOf(batteryManager).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 42);
        assertEquals(42, call(BATTERY, "getBatteryLevel", null).value);
        shadowOf(batteryManager).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, -1);
        assertEquals("UNAVAILABLE", call(BATTERY, "getBatteryLevel", null).errorCode);
    }
}
