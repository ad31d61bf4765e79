package com.idata;

/**
 * Stand-in for the iData device's system class (the device can't be had here). MainActivity
 * only probes that it exists.
 */
public class IDataManager {
}
