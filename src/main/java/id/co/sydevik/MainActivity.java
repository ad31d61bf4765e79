/*
 * Bridges a Flutter app to handheld scanner hardware: a UART UHF RFID reader (RFIDWithUHFUART), a
 * second RFID path through NlscanRFID and RFIDScanReceiver, a barcode scan listener, hardware key
 * presses, EXIF GPS writing and the battery level. configureFlutterEngine registers every method
 * and event channel and starts the reader's background init and the beep thread. When Flutter
 * listens on EVENT_CHANNEL_CHAINWAY with "read", the reader is made ready, inventory starts, and
 * each tag callback goes through the main-looper handlerChainWay into eventSink while
 * PlaySoundThread beeps. loopFlag, eventSink, mReaderChainWay and chainwayIsConnected are shared
 * by the channels, handlers, sound thread and stopInventory. onDestroy stops the sound thread,
 * releases the pool and frees the reader.
 */
package id.co.sydevik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IScanListener;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import androidx.exifinterface.media.ExifInterface;

import com.example.iscandemo.iScanInterface;
import com.nlscan.android.uhf.UHFManager;
import com.rscja.deviceapi.RFIDWithUHFUART;
import com.rscja.deviceapi.entity.InventoryParameter;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MainActivity extends FlutterActivity {
    /**
     * Used both as the IntentFilter action and as the only action mResultReceiver acts on.
     */
    public final static String ACTION_UHF_RESULT_SEND = "nlscan.intent.action.uhf.ACTION_RESULT";
    public final static String EXTRA_TAG_INFO = "tag_info";

    private static final String BATTERY_CHANNEL = "samples.flutter.dev/battery";
    private static final String CHANNEL_NLSCAN = "com.nlscan.android/uhf";
    private static final String EVENT_CHANNEL_NLSCAN = "com.nlscan.android.event/uhf";
    private static final String EVENT_CHANNEL_IDATA_BARCODE_SCAN = "com.idata.android.event/barcodescan";

    private static final String CHANNEL_CHAINWAY_SCAN = "com.chainway.android/uhf";
    private static final String CHANNEL_CHAINWAY_SCAN_KEY_EVENT = "com.chainway.android.key.event/uhf";
    private static final String EVENT_CHANNEL_CHAINWAY = "com.chainway.android.event/uhf";
    private static final String EVENT_CHANNEL_CHAINWAY_KEY_EVENT = "com.chainway.android.event.key/uhf";
    private static final String CHANNEL_IMAGE_EXIF = "image_exif";
    /**
     * Set by the EVENT_CHANNEL_CHAINWAY listener and cleared on cancel; handlerChainWay pushes
     * every tag map into it.
     */
    public EventChannel.EventSink eventSink;
    public EventChannel.EventSink eventSinkKey;
    public MethodChannel.Result resultDynamic;
    public MethodCall callDynamic;
    public UHFManager mUHFMgr;
    public RFIDWithUHFUART mReaderChainWay;
    private MethodChannel channelChainWayScan;
    /**
     * Becomes true only after a background init() returns true; initReadRFID uses it to skip a
     * second init.
     */
    public boolean chainwayIsConnected = false;
    private boolean chainwayIsStartRead = false;
    public EventChannel.EventSink eventSinkIData = null;
    public String TAG = "MainActivity";
    /**
     * Created in initSound, or in configureFlutterEngine if initSound failed first; both inventory
     * paths call play() on it, so it must exist before any tag arrives.
     */
    PlaySoundThread playSoundThread = null;
    /**
     * Monitor on which PlaySoundThread waits for work and which play() and stopPlay() notify.
     */
    private Object objectLock = new Object();
    /**
     * Shares the value 1 with MSG_RESULT_READY, but the two go to different handlers, so they do
     * not clash.
     */
    private static final int MSG_REFRESH_RESULT_LIST = 1;
    /**
     * True while an inventory runs; it keeps the 10 ms tick rescheduling, lets PlaySoundThread
     * beep, and tells stopInventory that the reader still needs stopping.
     */
    public boolean loopFlag = false;
    public NlscanRFID nlscanRfid;
    private RFIDScanReceiver rfidScanReceiver;
    private Context mContext;
    private AudioManager am;
    private SoundPool soundPool;
    private float volumnRatio;
    HashMap<Integer, Integer> soundMap = new HashMap<Integer, Integer>();

    private final int MSG_STOP = 3;
    /**
     * Starts at 36,000,000 ms (10 hours) and is replaced with the value derived from etTime each
     * time an inventory starts.
     */
    long maxRunTime = 1000 * 3600 * 10;

    /**
     * Tags collected by addDataToList in the order CheckUtils.getInsertIndex chooses; an entry for
     * an existing tag is replaced, not appended.
     */
    public ArrayList<UHFTAGInfo> tagList = new ArrayList<UHFTAGInfo>();

    /**
     * Plays a loaded sound at the current music-stream volume as a fraction of its maximum, e.g.
     * volume 6 of 15 gives 0.4 for both channels.
     */
    public void playSound(int id) {
        int streamVolumeCurrent = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        int streamVolumeMax = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volumnRatio = streamVolumeCurrent / (float) streamVolumeMax;
        try {
            // An id with no entry in soundMap makes the unboxing of null throw, which the catch
            // only logs; ids 1 and 2 are loaded in initSound.
            soundPool.play(soundMap.get(id), volumnRatio, volumnRatio, 1, 0, 1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Receives barcode results from the scan service; empty data is turned into null before it is
     * forwarded.
     */
    private IScanListener miScanListener = new IScanListener() {
        @Override
        public void onScanResults(String data, int codeType, long scanDuration, long serialNo, String barcodeName) {
            if (data != null && !data.isEmpty()) {
                finalDataText = data;
            } else {
                finalDataText = null;
            }

            // The result is delivered to Flutter on the UI thread, and only while a listener is
            // subscribed to the barcode event channel.
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (eventSinkIData != null) {
                        eventSinkIData.success(finalDataText);
                    }

                }
            });
        }
    };

    /**
     * Builds the display string for a tag. For example, with no reserved data, EPC "3000" and TID
     * "E2" it returns "EPC:3000\nTID:E2"; with no TID it returns the bare "3000".
     */
    private String mergeTidEpc(UHFTAGInfo uhftagInfo) {
        String string = "";
        if (uhftagInfo.getReserved() != null && !uhftagInfo.getReserved().isEmpty()) {
            string = "RESERVED:" + uhftagInfo.getReserved();
            string += "\nEPC:" + uhftagInfo.getEPC();
        } else {
            // The "EPC:" prefix is added only when a TID line will follow, so a tag with only an
            // EPC comes out as the raw value.
            String epc = TextUtils.isEmpty(uhftagInfo.getTid()) ? uhftagInfo.getEPC() : "EPC:" + uhftagInfo.getEPC();
            string = string + epc;
        }


        // A TID equal to either of the literal strings checked here is left out of the output.
        if (!TextUtils.isEmpty(uhftagInfo.getTid()) && !uhftagInfo.getTid().equals("0000000000000000") && !uhftagInfo.getTid().equals("000000000000000000000000")) {
            string += "\nTID:" + uhftagInfo.getTid();
        }
        // add user
        if (uhftagInfo.getUser() != null && uhftagInfo.getUser().length() > 0) {
            string += "\nUSER:" + uhftagInfo.getUser();
        }

        return string;
    }

    /**
     * Tags with an empty EPC are ignored. CheckUtils.getInsertIndex returns the position and
     * reports through result[0] whether the tag is already in the list.
     */
    private void addDataToList(UHFTAGInfo data) {
        if (StringUtils.isNotEmpty(data.getEPC())) {
            boolean[] result = new boolean[1];
            int index = CheckUtils.getInsertIndex(tagList, data, result);
            boolean isExistTag = result[0];
            Log.d(TAG, "mergeTidEpc(uhftagInfo)=" + mergeTidEpc(data));
            Log.d(TAG, "COUNT=" + String.valueOf(data.getCount()));
            Log.d(TAG, "RSSI=" + String.valueOf(data.getRssi()));
            Log.d(TAG, "PHASE=" + String.valueOf(data.getPhase()));
            if (isExistTag) {
                // For a repeat read the new object replaces the stored one, and its count becomes
                // the stored count plus one, discarding the count the reader reported.
                data.setCount(tagList.get(index).getCount() + 1);
                tagList.set(index, data);
            } else {
                tagList.add(index, data);
            }

        }

    }

    /**
     * Main-looper handler for the readTag path: tags go into tagList, message 2 is the 10 ms tick,
     * and MSG_STOP ends the timed inventory.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REFRESH_RESULT_LIST) {
                UHFTAGInfo uhftagInfo = (UHFTAGInfo) msg.obj;
                Log.d("TAG_INFO", "Tag Info");
                Log.d("TAG_INFO", uhftagInfo.toString());
                addDataToList(uhftagInfo);
            } else if (msg.what == 2) {
                // The tick only reschedules itself while loopFlag holds; once it is false, pending
                // ticks are removed and the chain ends.
                if (loopFlag) {
                    // 10 milliseconds
                    handler.sendEmptyMessageDelayed(2, 10);
                } else {
                    handler.removeMessages(2);
                }
            } else if (msg.what == MSG_STOP) {
                stopInventory();
            }

        }
    };

    /**
     * Background thread that plays one beep per tag read while limiting how far the beeps can lag
     * behind the reads.
     */
    private class PlaySoundThread extends Thread {
        private boolean isStop = false;
        ConcurrentLinkedQueue queue = new ConcurrentLinkedQueue();
        long count = 0;
        long Consumption = 0;

        @Override
        public void run() {
            // Runs until stopPlay sets isStop and wakes the thread.
            while (!isStop) {
                // Sleeps on objectLock only when no beep is queued; play() adds to the queue
                // before it notifies, so a request is not lost.
                if (queue.isEmpty()) {
                    synchronized (objectLock) {
                        try {
                            objectLock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Beeps are only played and consumed while an inventory runs.
                if (loopFlag) {
                    playSound(1);
                    queue.poll();
                    Consumption++;
                }
                // When more than 50 requests are unplayed, 25 are dropped at once. For example,
                // count 80 and Consumption 29 differ by 51, so 25 entries are polled and
                // Consumption becomes 54.
                if (count - Consumption > 50) {
                    for (int i = 0; i < 25; i++) {
                        queue.poll();
                    }
                    Consumption += 25;
                }

            }
        }

        /**
         * Called for every tag callback; count is the total number of requests and is compared
         * with Consumption in run().
         */
        public void play() {
            queue.offer(1);
            synchronized (objectLock) {
                objectLock.notifyAll();
                count++;
            }
        }

        /**
         * Called before each inventory so counts from an earlier run do not trigger the drop
         * logic.
         */
        public void cleanData() {
            count = 0;
            Consumption = 0;
            queue.clear();
        }

        /**
         * Sets the stop flag before notifying, so the woken thread leaves its loop instead of
         * waiting again.
         */
        public void stopPlay() {
            isStop = true;
            count = 0;
            Consumption = 0;
            queue.clear();
            synchronized (objectLock) {
                objectLock.notifyAll();
            }
        }
    }

    /**
     * Main-looper handler for the streaming path. It turns each tag into a map with value, count,
     * rssi and phase and sends it to Flutter, so eventSink is used on the main thread.
     */
    Handler handlerChainWay = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REFRESH_RESULT_LIST) {
                UHFTAGInfo uhftagInfo = (UHFTAGInfo) msg.obj;
                Log.d("TAG_INFO", "Tag Info");
                Log.d("TAG_INFO", uhftagInfo.toString());
                // Tags without an EPC are not sent.
                if (StringUtils.isNotEmpty(uhftagInfo.getEPC())) {
                    HashMap newData = new HashMap();
                    newData.put("value", mergeTidEpc(uhftagInfo));
                    newData.put("count", uhftagInfo.getCount());
                    newData.put("rssi", uhftagInfo.getRssi());
                    newData.put("phase", uhftagInfo.getPhase());

                    // If eventSink is null, success() throws and the catch finds no sink to report
                    // to, so the tag is dropped.
                    try {
                        eventSink.success(newData);
                    } catch (Exception ex) {
                        if (eventSink != null) {
                            eventSink.error("READ_FAILED", ex.getMessage(), null);
                        }
                    }

                }
            } else if (msg.what == 2) {
                // Same 10 ms tick as in handler, driven by loopFlag.
                if (loopFlag) {
                    // 10 milliseconds
                    handlerChainWay.sendEmptyMessageDelayed(2, 10);
                } else {
                    handlerChainWay.removeMessages(2);
                }
            } else if (msg.what == MSG_STOP) {
                stopInventory();
            }

        }
    };

    private long startTime = SystemClock.elapsedRealtime();


    String finalDataText = null;
    /**
     * Read as a number of seconds when an inventory starts: its text is parsed and multiplied by
     * 1000, so 1000 gives maxRunTime = 1,000,000 ms.
     */
    private Integer etTime = 1000;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The beep thread is stopped before the pool it plays from is released; the reader is
        // freed afterwards.
        playSoundThread.stopPlay();
        soundPool.release();
        stopUHF();
        // unregisterScan is wrapped because iscanInterface stays null when registration was
        // skipped in onCreate; the resulting exception is only logged.
        try {
            iscanInterface.unregisterScan(miScanListener);
        } catch (Exception e) {
            Log.d("START LIBS", "Device Not Connected for libs IDATA");
        }
    }

    private iScanInterface iscanInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        Log.d("MAIN_ACTIVITY", "START MAIN ACTIVITY ONCREATE");
        System.out.println("START MAIN ACTIVITY ONCREATE");
        // The barcode listener is registered only if IDataManager can be loaded, so devices
        // without that library skip it.
        try {
            Class.forName("com.idata.IDataManager");
            try {
                iscanInterface = new iScanInterface(this);
                iscanInterface.registerScan(miScanListener);
            } catch (NullPointerException e) {
                Log.e("MainActivity", "NullPointerException: " + e.getMessage());
            } catch (Exception e) {
                Log.d("IDATA_BUGS", "Device Not Connected");
            } finally {
                System.out.println("The 'try catch' is finished.");
            }
        } catch (ClassNotFoundException e) {
            Log.e("MainActivity", "IDataManager not found, skipping feature.");
        }
    }

    private HandlerThread mHandlerThread;
    private ResultHandler mResultHandler;

    /**
     * Ignores any intent whose action is not ACTION_UHF_RESULT_SEND.
     */
    private BroadcastReceiver mResultReceiver = new BroadcastReceiver() {
        private OnReceivedListener listener = null;

        void setListener(OnReceivedListener listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            context.sendBroadcast(new Intent(ACTION_UHF_RESULT_SEND));
            if (!ACTION_UHF_RESULT_SEND.equals(action)) {
                return;
            }
            intent.getParcelableArrayExtra(EXTRA_TAG_INFO);
            // A start time of 0 (extra missing) skips the step; otherwise elapsed whole hours are
            // computed, e.g. a start 7,200,000 ms ago gives 2.
            long startReadingTime = intent.getLongExtra("extra_start_reading_time", 0);
            if (startReadingTime > 0) {
                long readingHours = (System.currentTimeMillis() - startReadingTime) / 1000 / 60 / 60;
            }
        }
    };

    private static final int MSG_RESULT_READY = 1;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity; on
     * MSG_RESULT_READY it only casts msg.obj to a Parcelable array.
     */
    private Handler mUIHandlers = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_RESULT_READY) {
                final Parcelable[] parcelable = (Parcelable[]) msg.obj;
            }
        }
    };

    private void initSound() {
        // Up to 10 sounds may play at once on the music stream; id 1 is the read beep and id 2 the
        // error sound used by playSound.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
        soundMap.put(1, soundPool.load(this, R.raw.barcodebeep, 1));
        soundMap.put(2, soundPool.load(this, R.raw.serror, 1));
        am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        playSoundThread = new PlaySoundThread();
        playSoundThread.start();
    }


    /**
     * Any exception from registration is swallowed, so a failed registration leaves no trace.
     */
    private void registerResultReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter(ACTION_UHF_RESULT_SEND);
            mContext.registerReceiver(mResultReceiver, intentFilter);
        } catch (Exception ignored) {

        }

    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);

        // initSound runs first so the beep thread exists before the reader can start producing
        // tags.
        try {
            initSound();
            mReaderChainWay = RFIDWithUHFUART.getInstance();
            Log.d("FLUTTER_ENGINE", "SUCCESS CONNECTION");
            if (mReaderChainWay != null) {
                // init runs off the main thread after a 1500 ms pause; only its result sets
                // chainwayIsConnected, and an exception leaves the flag false.
                new Thread(() -> {
                    try {
                        Thread.sleep(1500);
                        boolean status = mReaderChainWay.init(mContext);
                        Log.d(TAG, "INIT RESULT = " + status);
                        chainwayIsConnected = status;
                    } catch (Exception e) {
                        Log.d(TAG, "INIT GAGAL");
                        Log.e(TAG, e.toString());
                    }

                }).start();
            }

        } catch (Exception exception) {
            Log.d("FLUTTER_ENGINE", "GAGAL CONNECTION");

        }

        Log.d("playSoundThread", "playSoundThread START");
        // Fallback for the case where initSound threw before it created the thread.
        if (playSoundThread == null) {
            playSoundThread = new PlaySoundThread();
            playSoundThread.start();
        }
        Log.d("playSoundThread", "playSoundThread END");


        // Control channel for the UART reader: connection state, stopping a read, connecting and
        // disconnecting.
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL_CHAINWAY_SCAN).setMethodCallHandler((call, result) -> {
            if (call.method.equals("isConnected")) {
                result.success(chainwayIsConnected);
            } else if (call.method.equals("stopReadTag")) {
                stopInventory();
                result.success(true);
            } else if (call.method.equals("connected")) {
                try {
                    // The reply is posted back with runOnUiThread because the Flutter result must
                    // be answered on the main thread, not on this worker.
                    new Thread(() -> {
                        try {
                            mReaderChainWay = RFIDWithUHFUART.getInstance();
                            Thread.sleep(1500);
                            boolean status = mReaderChainWay.init(mContext);
                            Log.d(TAG, "INIT RESULT = " + status);
                            runOnUiThread(() -> result.success(status));
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                            runOnUiThread(() -> result.error("CONNECTED_FAILED", e.getMessage(), null));
                        }
                    }).start();
                } catch (Exception e) {
                    Log.d("FLUTTER_ENGINE", "GAGAL CONNECTION");
                    result.error("CONNECTED_FAILED", e.getMessage(), null);
                }
            } else if (call.method.equals("disconnected")) {
                try {
                    // Reports false when there is no reader to free; a freed reader is set to null
                    // so the next read path creates and inits a new one.
                    if (mReaderChainWay != null) {
                        mReaderChainWay.free();
                        mReaderChainWay = null;
                        result.success(true);
                    } else {
                        result.success(false);
                    }
                } catch (Exception e) {
                    result.error("DISCONNECTED_FAILED", e.getMessage(), null);
                }
            } else {
                result.notImplemented();
            }
        });

        // Streams tag maps to Flutter. Subscribing with the argument "read" also starts an
        // inventory; other arguments only attach the sink.
        new EventChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), EVENT_CHANNEL_CHAINWAY).setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {

                eventSink = events;
                String argument = (String) arguments;
                if ("read".equals(argument)) {
                    readDataTag();
                }
            }

            @Override
            public void onCancel(Object arguments) {
                eventSink = null;
            }
        });
        Log.d("START REGISTER IDATA SCAN", "START REGISTER IDATA SCAN");

        // Attaches or clears the sink that miScanListener writes barcode data into.
        new EventChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), EVENT_CHANNEL_IDATA_BARCODE_SCAN).setStreamHandler(
                new EventChannel.StreamHandler() {
                    @Override
                    public void onListen(Object arguments, EventChannel.EventSink events) {
                        Log.d("BARCODE", "onListen called");
                        eventSinkIData = events;
                    }

                    @Override
                    public void onCancel(Object arguments) {
                        Log.d("BARCODE", "onCancel called");
                        eventSinkIData = null;
                    }
                }
        );
        // Writes a latitude/longitude pair into a JPEG's EXIF GPS tags; all three arguments are
        // required or the call fails with INVALID.
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL_IMAGE_EXIF).setMethodCallHandler((call, result) -> {
            if (call.method.equals("writeGps")) {
                String path = call.argument("path");
                Double lat = call.argument("latitude");
                Double lon = call.argument("longitude");

                if (path == null || lat == null || lon == null) {
                    result.error("INVALID", "Missing parameters", null);
                    return;
                }

                try {
                    ExifInterface exif = new ExifInterface(path);
                    Location location = new Location("");
                    location.setLatitude(lat);
                    location.setLongitude(lon);
                    // setGpsInfo fills the GPS tags from the Location, and saveAttributes writes
                    // them back to the file at path.
                    exif.setGpsInfo(location);
                    exif.saveAttributes();
                    result.success(true);
                } catch (Exception e) {
                    result.error("EXIF_ERROR", e.getMessage(), null);
                }

            } else {
                result.notImplemented();
            }

        });

        nlscanRfid = new NlscanRFID();
        // Each method name is handed to the NlscanRFID method of the same name, and its return
        // value is sent back unchanged.
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL_NLSCAN).setMethodCallHandler((call, result) -> {
            if (call.method.equals("start")) {
                result.success(nlscanRfid.start());
            } else if (call.method.equals("stop")) {
                result.success(nlscanRfid.stop());
            } else if (call.method.equals("isPowerOn")) {
                result.success(nlscanRfid.isPowerOn());
            } else if (call.method.equals("startReading")) {
                result.success(nlscanRfid.startReading());
            } else if (call.method.equals("stopReading")) {
                result.success(nlscanRfid.stopReading());
            } else if (call.method.equals("listIsTriggerChecked")) {
                result.success(nlscanRfid.listIsTriggerChecked());
            } else if (call.method.equals("updateTriggerChecked")) {
                // The argument map is wrapped in a JSONObject before it is passed on.
                result.success(nlscanRfid.updateTriggerChecked(new JSONObject((Map) call.arguments)));
            } else {
                result.notImplemented();
            }
        });

        new EventChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), EVENT_CHANNEL_NLSCAN).setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {
                // A new receiver is registered for each subscription, using the filter the
                // receiver provides, and unregistered when Flutter cancels.
                rfidScanReceiver = new RFIDScanReceiver(events, mContext);
                mContext.registerReceiver(rfidScanReceiver, rfidScanReceiver.iFilter);
            }

            @Override
            public void onCancel(Object arguments) {
                mContext.unregisterReceiver(rfidScanReceiver);
            }
        });

        // A level of -1 means no reading was available and is reported as an UNAVAILABLE error.
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), BATTERY_CHANNEL).setMethodCallHandler((call, result) -> {
            if (call.method.equals("getBatteryLevel")) {
                int batteryLevel = getBatteryLevel();
                if (batteryLevel != -1) {
                    result.success(batteryLevel);
                } else {
                    result.error("UNAVAILABLE", "Battery level not available.", null);
                }
            } else {
                result.notImplemented();
            }
        });

        // Kept in a field so onKeyDown can send key presses to Flutter on this channel.
        channelChainWayScan = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL_CHAINWAY_SCAN_KEY_EVENT);
    }

    /**
     * Frees the reader and drops the reference; errors are only printed.
     */
    public void stopUHF() {
        try {
            if (mReaderChainWay != null) {
                mReaderChainWay.free();
                mReaderChainWay = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

// Helper untuk instance + init di background
    private void initReadRFID(Runnable onSuccess, Runnable onError) {
    // An existing reader that the start-up init opened is taken as ready. onSuccess runs at once,
    // on the caller's thread.
    if (mReaderChainWay != null && chainwayIsConnected) {
        if (onSuccess != null) onSuccess.run();
        return;
    }

    // Gets the reader, waits 1500 ms, then calls init; success or failure (false or an exception)
    // runs the matching callback on the UI thread.
    new Thread(() -> {
        try {
            mReaderChainWay = RFIDWithUHFUART.getInstance();
            Thread.sleep(1500);
            boolean status = mReaderChainWay.init(mContext);
            Log.d(TAG, "INIT RESULT = " + status);
            runOnUiThread(() -> {
                if (status) {
                    if (onSuccess != null) onSuccess.run();
                } else {
                    if (onError != null) onError.run();
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "INIT ERROR: " + e.getMessage());
            runOnUiThread(() -> {
                if (onError != null) onError.run();
            });
        }
    }).start();
}

    /**
     * Starts the streaming inventory once the reader is ready; an init failure is only logged and
     * Flutter receives no event.
     */
    private void readDataTag() {
    initReadRFID(() -> {
        Log.d(TAG, "RFID READY");
        nextReadDataTag();
    }, () -> {
        Log.e(TAG, "RFID INIT FAILED");
    });
}

    /**
     * Starts a timed inventory whose tags stream to eventSink through handlerChainWay.
     */
    private void nextReadDataTag() {

        // With no reader, one is created and initialised in the background, and this method runs
        // again on the UI thread only if init succeeds; this call returns at once.
        if (mReaderChainWay == null) {
        try {
                    new Thread(() -> {
                        try {
                            mReaderChainWay = RFIDWithUHFUART.getInstance();
                            Thread.sleep(1500);
                            boolean status = mReaderChainWay.init(mContext);
                            Log.d(TAG, "INIT RESULT = " + status);
                            if (status) runOnUiThread(this::nextReadDataTag);
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());

                        }
                    }).start();
            } catch (Exception ignored) {
            
            }
            return;
        }

            // Each tag from the reader is posted to handlerChainWay and queues one beep; the
            // handler thread does the sending to Flutter.
            mReaderChainWay.setInventoryCallback(new IUHFInventoryCallback() {
                @Override
                public void callback(UHFTAGInfo uhftagInfo) {
                    Message msg = handlerChainWay.obtainMessage();
                    msg.obj = uhftagInfo;
                    msg.what = MSG_REFRESH_RESULT_LIST;

                    handlerChainWay.sendMessage(msg);
                    playSoundThread.play();
                }
            });
            // Counters are reset before starting so the beep-drop check starts from zero for this
            // run.
            playSoundThread.cleanData();

            InventoryParameter inventoryParameter = new InventoryParameter();
            // Phase data is not requested for this inventory.
            inventoryParameter.setResultData(new InventoryParameter.ResultData().setNeedPhase(false));

            Log.d(TAG, "INVENTORY" + inventoryParameter.toString());
            if (mReaderChainWay.startInventoryTag(inventoryParameter)) {
                Log.d(TAG, "SUCCESS INVENTORY" + inventoryParameter.toString());
                String time = etTime.toString();
                if (time.length() > 0 && time.startsWith(".")) {
                    time = "";
                }

                // With etTime at 1000, "1000" parses to 1000.0 and times 1000 gives 1,000,000 ms,
                // cast to int.
                if (!time.isEmpty()) {
                    maxRunTime = (int) (Float.parseFloat(time) * 1000);
                } else {
                    maxRunTime = Long.parseLong(etTime.toString()) * 1000;
                }
                // Any earlier timeout is removed so only one MSG_STOP is pending, then a new one
                // is scheduled maxRunTime ms ahead.
                handlerChainWay.removeMessages(MSG_STOP);
                handlerChainWay.sendEmptyMessageDelayed(MSG_STOP, maxRunTime);

                Log.i(TAG, "maxRunTime maxRunTime=" + maxRunTime);
                // loopFlag is set before the first tick so the tick keeps rescheduling itself.
                loopFlag = true;
                handlerChainWay.sendEmptyMessageDelayed(2, 10);
            } else {
                Log.d(TAG, "GAGAL INVENTORY" + inventoryParameter.toString());
                // When startInventoryTag returns false, stopInventory is called to clear the
                // pending stop and any active inventory.
                stopInventory();
            }
        

    }


/**
 * Same inventory flow as nextReadDataTag, but init runs on the calling thread and tags go to
 * handler, which collects them in tagList instead of streaming them.
 */
private void readTag() {
        boolean status = mReaderChainWay.init(mContext);
        Log.d(TAG, "INIT RESULT = " + status);

        // Reads the software and hardware versions from the reader only to log them.
        String sdkVersion = "Software version:" + mReaderChainWay.getVersion() + " \n";
        sdkVersion += "Hardware Version:" + mReaderChainWay.getHardwareVersion();
        Log.d(TAG, "HARDWARE " + sdkVersion);

        mReaderChainWay.setInventoryCallback(new IUHFInventoryCallback() {
            @Override
            public void callback(UHFTAGInfo uhftagInfo) {
                Message msg = handler.obtainMessage();
                msg.obj = uhftagInfo;
                msg.what = MSG_REFRESH_RESULT_LIST;

                handler.sendMessage(msg);
                playSoundThread.play();
            }
        });
        playSoundThread.cleanData();

        InventoryParameter inventoryParameter = new InventoryParameter();
        inventoryParameter.setResultData(new InventoryParameter.ResultData().setNeedPhase(false));

        Log.d(TAG, "INVENTORY" + inventoryParameter.toString());
        if (mReaderChainWay.startInventoryTag(inventoryParameter)) {
            Log.d(TAG, "SUCCESS INVENTORY" + inventoryParameter.toString());
            String time = etTime.toString();
            if (time.length() > 0 && time.startsWith(".")) {
                time = "";
            }

            if (!time.isEmpty()) {
                maxRunTime = (int) (Float.parseFloat(time) * 1000);
            } else {
                maxRunTime = Long.parseLong(etTime.toString()) * 1000;
            }
            handler.removeMessages(MSG_STOP);
            handler.sendEmptyMessageDelayed(MSG_STOP, maxRunTime);

            Log.i(TAG, "maxRunTime maxRunTime=" + maxRunTime);
            loopFlag = true;
            handler.sendEmptyMessageDelayed(2, 10);
        } else {
            Log.d(TAG, "GAGAL INVENTORY" + inventoryParameter.toString());
            stopInventory();
        }
    }

    /**
     * Removes the pending MSG_STOP from handler; the reader is stopped only when loopFlag shows an
     * inventory running, and clearing loopFlag also ends the 10 ms tick.
     */
    private void stopInventory() {
        handler.removeMessages(MSG_STOP);
        if (loopFlag) {
            loopFlag = false;
            // Here loopFlag is already false, so the tick still stops even when there is no reader
            // to stop.
            if (mReaderChainWay == null) {
                Log.e("RFID", "mReaderChainWay is null");
                return;
            }
            mReaderChainWay.stopInventory();
        }
    }




    /**
     * Bound to a given looper; every message goes to the base Handler unchanged.
     */
    private class ResultHandler extends Handler {
        public ResultHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("KEY_EVENT", "KeyCode: " + keyCode);
        // Only the key codes listed here are taken over and sent to Flutter; every other key goes
        // to the default handling.
        switch (keyCode) {
            case 280:
            case 291:
            case 294:
            case 293:
            case 311:
            case 312:
            case 313:
            case 315:
            case 139:

                // Only the first press event is sent; auto-repeats while the key is held are
                // consumed without reaching Flutter.
                if (event.getRepeatCount() == 0) {
                    // The call is posted to the main looper so invokeMethod runs on the main
                    // thread, with the key code as its argument.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (channelChainWayScan != null) {
                            channelChainWayScan.invokeMethod("onKeyDown", keyCode);
                        }
                    });
                }
                return true; // Menandakan event telah ditangani.
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns the battery charge as a percentage, or -1 from the first branch when no value could
     * be read.
     */
    private int getBatteryLevel() {
        int batteryLevel = -1;
        // From Lollipop on, the capacity property gives the percentage directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BatteryManager batteryManager = (BatteryManager) getSystemService(BATTERY_SERVICE);
            batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        } else {
            // Older versions read the sticky battery-changed intent, since registering a null
            // receiver returns its last broadcast.
            Intent intent = new ContextWrapper(getApplicationContext())
                    .registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            // Level is scaled to a percentage, e.g. level 45 with scale 50 gives 45 * 100 / 50 =
            // 90.
            batteryLevel = (intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100)
                    / intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        }

        return batteryLevel;
    }
}
