package android.os;

/** Stand-in for the iData scanner's listener (part of the iData device's system, not had here). */
public interface IScanListener {
    void onScanResults(String data, int codeType, long scanDuration, long serialNo, String barcodeName);
}
