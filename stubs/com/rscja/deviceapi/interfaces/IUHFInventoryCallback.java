package com.rscja.deviceapi.interfaces;

import com.rscja.deviceapi.entity.UHFTAGInfo;

/** Stand-in for the Chainway UHF reader SDK's inventory callback (a device's SDK, not had here). */
public interface IUHFInventoryCallback {
    void callback(UHFTAGInfo uhftagInfo);
}
