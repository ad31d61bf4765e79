/*
 * Receives tag-read broadcasts from the UHF reader and keeps a running table of every distinct tag
 * seen, then streams the whole table to Flutter. onReceive takes the tag array from the intent and
 * posts it to mUIHandler. The handler calls assesResult to merge the batch into TagsMap and
 * ListMs, then sends ListMs through the event sink. The same power, inventory and trigger calls as
 * NlscanRFID are offered here over the same manager.
 */
package id.co.sydevik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;

import com.nlscan.android.uhf.TagInfo;
import com.nlscan.android.uhf.UHFManager;
import com.nlscan.android.uhf.UHFReader;

import io.flutter.plugin.common.EventChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class RFIDScanReceiver extends BroadcastReceiver {
    /**
     * The sink gets the full accumulated row list after each batch; it is set in the constructor.
     */
    EventChannel.EventSink ev = null;
    /**
     * Holds one row per distinct EPC in first-seen order; nothing shown here clears it, so rows
     * build up across inventories.
     */
    private List<Map<String, ?>> ListMs = new ArrayList<Map<String, ?>>();

    Context mContext;

    /**
     * Matches the only action that onReceive accepts.
     */
    IntentFilter iFilter = new IntentFilter(ACTION_UHF_RESULT_SEND);

    private UHFManager mUHFMgr = UHFManager.getInstance();
    /**
     * Only indexes 0, 1 and 7 are used, as row keys in assesResult; index 1 holds the padded EPC
     * used to find a row again.
     */
    private String[] Coname = {"序号", "epcId", "次数", "天线", "协议", "RSSI", "频率", "附加数据"};
    /**
     * Keyed by the unpadded hex EPC, it holds the first TagInfo seen for each tag, and later reads
     * update that object's counters in place.
     */
    Map<String, TagInfo> TagsMap = new LinkedHashMap<>();

    RFIDScanReceiver(EventChannel.EventSink ev,Context context) {
        this.ev = ev;
    }

    /**
     * Uses the same power-message handling as NlscanRFID, bound to the Looper of the constructing
     * thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UHF_POWER_ON:
                    boolean restored = (boolean) msg.obj;
                    if (restored) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                mUHFMgr.powerOn();
                            }
                        }).start();
                    } else {
                        mUHFMgr.powerOff();
                    }
                    break;
                case MSG_POWER_ON_COMPLETE:
                    UHFReader.READER_STATE state = (UHFReader.READER_STATE) msg.obj;
                    break;
            }
        }
    };

    //获取扳机
    public Map<String, Object> listIsTriggerChecked() {
        boolean isMainTriggerChecked = mUHFMgr.isTriggerOn(TRIGGER_MODE_MAIN),
                isLeftTriggerChecked = mUHFMgr.isTriggerOn(TRIGGER_MODE_LEFT),
                isRightTriggerChecked = mUHFMgr.isTriggerOn(TRIGGER_MODE_RIGHT),
                isBackTriggerChecked = mUHFMgr.isTriggerOn(TRIGGER_MODE_BACK);

        Map<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put("main", isMainTriggerChecked);
        stringObjectMap.put("left", isLeftTriggerChecked);
        stringObjectMap.put("right", isRightTriggerChecked);
        stringObjectMap.put("back", isBackTriggerChecked);
        stringObjectMap.put("left_right", isLeftTriggerChecked && isRightTriggerChecked);
        return stringObjectMap;
    }

    /**
     * As in NlscanRFID, the result is that of the last setTrigger call made, and left_right
     * overwrites left and right in the passed object.
     */
    public boolean updateTriggerChecked(JSONObject jsonObject) {
        boolean isMainTriggerChecked = false;
        try {
            if (jsonObject.has("left_right") && !jsonObject.isNull("left_right")) {
                jsonObject.put("left", jsonObject.getBoolean("left_right"));
                jsonObject.put("right", jsonObject.getBoolean("left_right"));
            }
            if (jsonObject.has("main") && !jsonObject.isNull("main")) {
                isMainTriggerChecked = mUHFMgr.setTrigger(TRIGGER_MODE_MAIN, jsonObject.getBoolean("main"));
            }
            if (jsonObject.has("left") && !jsonObject.isNull("left")) {
                isMainTriggerChecked = mUHFMgr.setTrigger(TRIGGER_MODE_LEFT, jsonObject.getBoolean("left"));
            }
            if (jsonObject.has("right") && !jsonObject.isNull("right")) {
                isMainTriggerChecked = mUHFMgr.setTrigger(TRIGGER_MODE_RIGHT, jsonObject.getBoolean("right"));
            }
            if (jsonObject.has("back") && !jsonObject.isNull("back")) {
                isMainTriggerChecked = mUHFMgr.setTrigger(TRIGGER_MODE_BACK, jsonObject.getBoolean("back"));
            }

        } catch (JSONException e) {
            System.out.println(e.getMessage());
        }

        return isMainTriggerChecked;
    }

    public boolean isPowerOn() {
        return mUHFMgr.isPowerOn();
    }

    public String start() {

        mUHFMgr.isPowerOn();
        UHFReader.READER_STATE state = mUHFMgr.powerOn();

        // Only OK_ERR becomes "OK"; any other power-on state is returned by name.
        return state != UHFReader.READER_STATE.OK_ERR ? state.toString() : "OK";
    }

    public String stop() {
        mUHFMgr.powerOff();
        return "OK";
    }

    public String startReading() {
        System.out.println(!mUHFMgr.isPowerOn());
        UHFReader.READER_STATE state = mUHFMgr.startTagInventory();
        return (state == UHFReader.READER_STATE.OK_ERR) ? "OK" : state.toString();
    }

    public String stopReading() {
        UHFReader.READER_STATE state = mUHFMgr.stopTagInventory();
        return (state == UHFReader.READER_STATE.OK_ERR) ? "OK" : state.toString();
    }


    /**
     * Merges one batch: a known EPC updates its existing row, and a new EPC adds a row. Null or
     * empty input leaves both collections as they were.
     */
    private void assesResult(Parcelable[] tagInfos) {
        if (tagInfos != null && tagInfos.length > 0) {
            for (int i = 0; i < tagInfos.length; i++) {
                // Each element must be a TagInfo, or the cast throws.
                TagInfo info = (TagInfo) tagInfos[i];
                if (info == null || info.EpcId == null) {
                    continue;
                }
                String epcHexStr = HexUtil.bytesToHexString(info.EpcId);
                if (TagsMap.containsKey(epcHexStr)) {
                    TagInfo hisInfo = TagsMap.get(epcHexStr);
                    // Right-pads with spaces to 24 characters so the value matches the padded EPC
                    // stored in the row; "ABCD" becomes "ABCD" plus 20 spaces, while a 12-byte
                    // EPC, which is 24 hex characters, is unchanged.
                    if (epcHexStr.length() < 24) {
                        epcHexStr = String.format("%-24s", epcHexStr);
                    }
                    // A linear search over all rows for each repeated tag.
                    for (int j = 0; j < ListMs.size(); j++) {
                        Map listem = ListMs.get(j);
                        String keyCode = (String) listem.get(Coname[1]);
                        if (keyCode.equals(epcHexStr)) {
                            // hisInfo is the object stored in TagsMap, so this also updates the
                            // map; a stored ReadCnt of 3 plus a batch ReadCnt of 2 gives 5 and
                            // readCount "5". antennaId, cs and isc keep their first-read values.
                            hisInfo.ReadCnt += info.ReadCnt;
                            hisInfo.RSSI = info.RSSI;
                            hisInfo.Frequency = info.Frequency;
                            listem.put("readCount", String.valueOf(hisInfo.ReadCnt));
                            listem.put("rssi", String.valueOf(hisInfo.RSSI));
                            listem.put("frequency", String.valueOf(hisInfo.Frequency));
                            break;
                        }
                    }
                } else {
                    TagsMap.put(epcHexStr, info);
                    Map listem = new HashMap();
                    // The size after the put makes this a 1-based row number: the first tag gets
                    // "1", the second "2".
                    listem.put(Coname[0], String.valueOf(TagsMap.size()));
                    if (epcHexStr.length() < 24) {
                        epcHexStr = String.format("%-24s", epcHexStr);
                    }
                    listem.put(Coname[1], epcHexStr);
                    listem.put("serialNumber", String.valueOf(TagsMap.size()));
                    // listem is brand new, so this lookup is null and tagCount becomes "0"; cs is
                    // therefore "0" and isc equals this read's ReadCnt.
                    String tagCount = (String) listem.get("Inventory Count");
                    if (tagCount == null) {
                        tagCount = "0";
                    }
                    int tagCoun = Integer.parseInt(tagCount) + info.ReadCnt;
                    listem.put("cs", tagCount);
                    listem.put("isc", String.valueOf(tagCoun));
                    listem.put("readCount", String.valueOf(info.ReadCnt));
                    listem.put("antennaId", String.valueOf(info.AntennaID));
                    listem.put("rssi", String.valueOf(info.RSSI));
                    listem.put("frequency", String.valueOf(info.Frequency));
                    // Embedded data is stored as hex only when it has a length; otherwise the
                    // column holds a single space.
                    if (info.EmbededDatalen > 0) {
                        String embededdata = HexUtil.bytesToHexString(info.EmbededData);
                        listem.put(Coname[7], embededdata);
                    } else {
                        listem.put(Coname[7], " ");
                    }
                    ListMs.add(listem);


                }
            }
        }
    }


    /**
     * The broadcast action and extra name must match what the reader service sends.
     */
    public static final String ACTION_UHF_RESULT_SEND = "nlscan.intent.action.uhf.ACTION_RESULT";
    public static final String EXTRA_TAG_INFO = "tag_info";
    public final static String TRIGGER_MODE_MAIN = "uhf_trigger_mode_main";
    public final static String TRIGGER_MODE_LEFT = "uhf_trigger_mode_left";
    public final static String TRIGGER_MODE_RIGHT = "uhf_trigger_mode_right";
    public final static String TRIGGER_MODE_BACK = "uhf_trigger_mode_black";
    /**
     * MSG_REFRESH_RESULT_LIST and MSG_UHF_POWER_ON are both 1, but they go to different handlers,
     * so they do not clash.
     */
    private static final int MSG_REFRESH_RESULT_LIST = 1;
    private static final int MSG_DISMISS_DIALOG = 2;
    private static final int MSG_POWER_ON_COMPLETE = 3;
    private static final int MSG_UPDATE_VIEW = 4;
    private static final int MSG_RESTORE_SUCCESS = 5;
    private static final int MSG_RESTORE_FAILED = 6;
    private static final int MSG_RELOAD_MODULE_DELAY = 7;
    private static final int MSG_LOAD_MODULE_COMPLETED = 8;
    private static final int MSG_UHF_POWER_ON = 1;

    /**
     * This handler also runs on the constructing thread's Looper, so assesResult and ev.success
     * run there; Flutter event sinks expect the platform main thread.
     */
    private Handler mUIHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_RESULT_LIST:
                    Parcelable[] tagInfos = (Parcelable[]) msg.obj;
                    assesResult(tagInfos);
                    // The whole table is sent every time, not only the tags from this batch.
                    ev.success(ListMs);
                    break;
            }
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!ACTION_UHF_RESULT_SEND.equals(action)) return;

        // This may be null; assesResult skips it, but the current list is still sent.
        Parcelable[] tagInfos = intent.getParcelableArrayExtra(EXTRA_TAG_INFO);
        intent.getLongExtra("extra_start_reading_time", 0);
        // Every change to TagsMap and ListMs passes through this queue, so batches are merged one
        // at a time on the handler's thread.
        Message msg = Message.obtain(mUIHandler, MSG_REFRESH_RESULT_LIST, tagInfos);
        mUIHandler.sendMessage(msg);
    }
}
