package com.nlscan.android.uhf;

/** Stand-in for the Nlscan UHF reader SDK's reader states (a device's SDK, not had here). */
public class UHFReader {
    public enum READER_STATE {
        OK_ERR,
        CMD_FAILED_ERR
    }
}
