package com.nlscan.android.uhf;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Nlscan UHF reader SDK's manager (the reader is a device that can't be had
 * here). One manager per device: it keeps the power state and the trigger settings per key.
 * Inventory commands fail while the power is off. Tags come as the device's result broadcast,
 * which a run or a test sends itself.
 */
public class UHFManager {
    private static UHFManager manager;
    private boolean powerOn;
    private final Map<String, Boolean> triggers = new HashMap<>();

    public static synchronized UHFManager getInstance() {
        if (manager == null) {
            manager = new UHFManager();
        }
        return manager;
    }

    public synchronized UHFReader.READER_STATE powerOn() {
        powerOn = true;
        return UHFReader.READER_STATE.OK_ERR;
    }

    public synchronized UHFReader.READER_STATE powerOff() {
        powerOn = false;
        return UHFReader.READER_STATE.OK_ERR;
    }

    public synchronized boolean isPowerOn() {
        return powerOn;
    }

    public synchronized boolean isTriggerOn(String triggerMode) {
        return triggers.getOrDefault(triggerMode, false);
    }

    public synchronized boolean setTrigger(String triggerMode, boolean on) {
        triggers.put(triggerMode, on);
        return true;
    }

    public synchronized UHFReader.READER_STATE startTagInventory() {
        if (!powerOn) {
            return UHFReader.READER_STATE.CMD_FAILED_ERR;
        }
        return UHFReader.READER_STATE.OK_ERR;
    }

    public synchronized UHFReader.READER_STATE stopTagInventory() {
        if (!powerOn) {
            return UHFReader.READER_STATE.CMD_FAILED_ERR;
        }
        return UHFReader.READER_STATE.OK_ERR;
    }
}
