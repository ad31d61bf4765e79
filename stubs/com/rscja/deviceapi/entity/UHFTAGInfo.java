package com.rscja.deviceapi.entity;

/**
 * Stand-in for the Chainway UHF reader SDK's tag reading (a device's SDK, not had here): the
 * banks as hex text, the read count (1 for a fresh reading), the RSSI text and the phase.
 */
public class UHFTAGInfo {
    private final String reserved;
    private final String epc;
    private final String tid;
    private final String user;
    private final String rssi;
    private final int phase;
    private int count = 1;

    public UHFTAGInfo(String reserved, String epc, String tid, String user, String rssi, int phase) {
        this.reserved = reserved;
        this.epc = epc;
        this.tid = tid;
        this.user = user;
        this.rssi = rssi;
        this.phase = phase;
    }

    public String getReserved() {
        return reserved;
    }

    public String getEPC() {
        return epc;
    }

    public String getTid() {
        return tid;
    }

    public String getUser() {
        return user;
    }

    public String getRssi() {
        return rssi;
    }

    public int getPhase() {
        return phase;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
