package com.example.iscandemo;

import android.content.Context;
import android.os.IScanListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the iData scanner's interface (the scanner is a device that can't be had here).
 * The device's listeners are kept, and scan plays one scan through each of them, as the scan
 * engine does.
 */
public class iScanInterface {
    private static final List<IScanListener> listeners = new CopyOnWriteArrayList<>();
    private static long serialNo;

    public iScanInterface(Context context) {
    }

    public void registerScan(IScanListener listener) {
        listeners.add(listener);
    }

    public void unregisterScan(IScanListener listener) {
        listeners.remove(listener);
    }

    /** The device's part: the scan engine reads data; the code type and name are not known here. */
    public static void scan(String data) {
        serialNo++;
        for (IScanListener listener : listeners) {
            listener.onScanResults(data, 0, 0, serialNo, "");
        }
    }
}
