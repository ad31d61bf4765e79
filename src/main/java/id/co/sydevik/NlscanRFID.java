/*
 * Wraps the UHF reader manager for callers that want plain results: power on and off, start and
 * stop tag inventory, and read or set the four trigger modes. Reader states are turned into the
 * string "OK" when the state is OK_ERR, and otherwise into the state's name. Trigger settings
 * travel as a map or JSON with the keys main, left, right, back and left_right.
 */
package id.co.sydevik;

import android.os.Handler;
import android.os.Message;

import com.nlscan.android.uhf.TagInfo;
import com.nlscan.android.uhf.UHFManager;
import com.nlscan.android.uhf.UHFReader;

import id.co.sydevik.constants.NlscanConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NlscanRFID {


    private List<Map<String, ?>> ListMs = new ArrayList<Map<String, ?>>();

    /**
     * Every method below works through this one manager instance.
     */
    private UHFManager mUHFMgr=UHFManager.getInstance();

    Map<String, TagInfo> TagsMap = new LinkedHashMap<>();


    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds this
     * object, so that thread must have one.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case NlscanConstant.MSG_UHF_POWER_ON:
                    // msg.obj must be a Boolean; the cast throws if it is null.
                    boolean restored = (boolean) msg.obj;
                    if (restored) {
                        // Power-on runs on a new thread so the handler's thread is not blocked,
                        // while power-off runs inline.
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
                case NlscanConstant.MSG_POWER_ON_COMPLETE:
                    UHFReader.READER_STATE state = (UHFReader.READER_STATE)msg.obj;
                    break;
            }
        }
    };

    //获取扳机
    public Map<String, Object> listIsTriggerChecked(){
        boolean isMainTriggerChecked =mUHFMgr.isTriggerOn(NlscanConstant.TRIGGER_MODE_MAIN),
                isLeftTriggerChecked = mUHFMgr.isTriggerOn(NlscanConstant.TRIGGER_MODE_LEFT),
                isRightTriggerChecked = mUHFMgr.isTriggerOn(NlscanConstant.TRIGGER_MODE_RIGHT),
                isBackTriggerChecked = mUHFMgr.isTriggerOn(NlscanConstant.TRIGGER_MODE_BACK);

        Map<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put("main", isMainTriggerChecked);
        stringObjectMap.put("left", isLeftTriggerChecked);
        stringObjectMap.put("right", isRightTriggerChecked);
        stringObjectMap.put("back", isBackTriggerChecked);
        // left_right is true only when both side triggers are on.
        stringObjectMap.put("left_right", isLeftTriggerChecked && isRightTriggerChecked);
        return stringObjectMap;
    }

    /**
     * Returns the result of the last setTrigger call made, or false if no key was present; for
     * {"main":true,"back":false} it is the result of the back call.
     */
    public boolean updateTriggerChecked(JSONObject jsonObject) {
        boolean isMainTriggerChecked=false;
        try {
            // left_right is copied into the caller's own JSONObject over any left and right values
            // there, so it wins over them.
            if(jsonObject.has("left_right") && !jsonObject.isNull("left_right")){
                jsonObject.put("left", jsonObject.getBoolean("left_right"));
                jsonObject.put("right", jsonObject.getBoolean("left_right"));
            }
            if(jsonObject.has("main") && !jsonObject.isNull("main")){
                isMainTriggerChecked = mUHFMgr.setTrigger(NlscanConstant.TRIGGER_MODE_MAIN, jsonObject.getBoolean("main"));
            }
            if(jsonObject.has("left") && !jsonObject.isNull("left")){
                isMainTriggerChecked = mUHFMgr.setTrigger(NlscanConstant.TRIGGER_MODE_LEFT, jsonObject.getBoolean("left"));
            }
            if(jsonObject.has("right") && !jsonObject.isNull("right")){
                isMainTriggerChecked = mUHFMgr.setTrigger(NlscanConstant.TRIGGER_MODE_RIGHT, jsonObject.getBoolean("right"));
            }
            if(jsonObject.has("back") && !jsonObject.isNull("back")){
                isMainTriggerChecked = mUHFMgr.setTrigger(NlscanConstant.TRIGGER_MODE_BACK, jsonObject.getBoolean("back"));
            }

        } catch (JSONException e) {
            System.out.println(e.getMessage());
        }

        return isMainTriggerChecked;
    }

    public boolean isPowerOn(){
        return mUHFMgr.isPowerOn();
    }
    public String start(){

        mUHFMgr.isPowerOn();
        UHFReader.READER_STATE state =  mUHFMgr.powerOn();

        // Only OK_ERR counts as success and becomes "OK"; any other state is returned by name.
        return state != UHFReader.READER_STATE.OK_ERR ? state.toString() : "OK";
    }

    public String stop(){
        // The powerOff result is not checked, so this always reports "OK".
        mUHFMgr.powerOff();
        return "OK";
    }

    public String startReading(){
        // Prints true when the reader is off; the inventory is attempted either way.
        System.out.println(!mUHFMgr.isPowerOn());
        UHFReader.READER_STATE state = mUHFMgr.startTagInventory();
        return (state == UHFReader.READER_STATE.OK_ERR) ? "OK" : state.toString();
    }
    public String stopReading(){
        UHFReader.READER_STATE state = mUHFMgr.stopTagInventory();
        return (state == UHFReader.READER_STATE.OK_ERR) ? "OK" : state.toString();
    }
}
