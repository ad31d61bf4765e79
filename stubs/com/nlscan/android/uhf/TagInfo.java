package com.nlscan.android.uhf;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the Nlscan UHF reader SDK's tag reading (a device's SDK, not had here), as the
 * device's result broadcast carries it.
 */
public class TagInfo implements Parcelable {
    public byte[] EpcId;
    public int ReadCnt;
    public int RSSI;
    public int Frequency;
    public int AntennaID;
    public int EmbededDatalen;
    public byte[] EmbededData;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(EpcId);
        dest.writeInt(ReadCnt);
        dest.writeInt(RSSI);
        dest.writeInt(Frequency);
        dest.writeInt(AntennaID);
        dest.writeInt(EmbededDatalen);
        dest.writeByteArray(EmbededData);
    }
}
