/*
 * Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location): the settings a
 * LocationClient works with (GPS use, coordinate type, scan span, address lookup).
 */
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }

    boolean openGps = false;
    /** "bd09ll", "bd09" or "gcj02" as in the SDK; anything else gives the device's WGS84 values. */
    String coorType = "gcj02";
    LocationMode locationMode = LocationMode.Hight_Accuracy;
    /** Milliseconds between fixes; under 1000 means one fix per start/request, as in the SDK. */
    int scanSpan = 0;
    boolean isNeedAddress = false;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setLocationMode(LocationMode mode) {
        this.locationMode = mode;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }
}
