package com.rscja.deviceapi;

import android.content.Context;

import com.rscja.deviceapi.entity.InventoryParameter;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;

/**
 * Stand-in for the Chainway UHF reader SDK (the reader is a device that can't be had here). One
 * reader per device: init with a context opens it and free releases it. While an inventory runs,
 * from startInventoryTag to stopInventory, each tag that a run or a test brings into the field
 * with tagInField reaches the inventory callback.
 */
public class RFIDWithUHFUART {
    private static RFIDWithUHFUART reader;
    private boolean open;
    private boolean inventoryRunning;
    private IUHFInventoryCallback inventoryCallback;

    public static synchronized RFIDWithUHFUART getInstance() {
        if (reader == null) {
            reader = new RFIDWithUHFUART();
        }
        return reader;
    }

    public synchronized boolean init(Context context) {
        open = context != null;
        return open;
    }

    public synchronized boolean free() {
        inventoryRunning = false;
        boolean wasOpen = open;
        open = false;
        return wasOpen;
    }

    public synchronized void setInventoryCallback(IUHFInventoryCallback inventoryCallback) {
        this.inventoryCallback = inventoryCallback;
    }

    /**
     * The parameter is ignored in this stub, while the Chainway SDK applies its settings, such as
     * whether phase is wanted, to the inventory.
     */
    public synchronized boolean startInventoryTag(InventoryParameter inventoryParameter) {
        inventoryRunning = open && inventoryCallback != null;
        return inventoryRunning;
    }

    public synchronized boolean stopInventory() {
        boolean wasRunning = inventoryRunning;
        inventoryRunning = false;
        return wasRunning;
    }

    /**
     * Fixed text in this stub; the SDK returns the UHF module's version.
     */
    public String getVersion() {
        return "stand-in";
    }

    public String getHardwareVersion() {
        return "stand-in";
    }

    /** The device's part: a tag comes into the reader's field; it is read only during an inventory. */
    public void tagInField(UHFTAGInfo tag) {
        IUHFInventoryCallback callback;
        synchronized (this) {
            if (!inventoryRunning) {
                return;
            }
            callback = inventoryCallback;
        }
        callback.callback(tag);
    }
}
