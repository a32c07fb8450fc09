// Stand-in for com.baidu.location.LocationClientOption of the Baidu Location SDK: the request
// settings a LocationClient is given. Only the setters the app calls; the stand-in client keeps
// the option but has no device to tune with it.
package com.baidu.location;

public class LocationClientOption {

    /** How the device is asked to locate. */
    public enum LocationMode {
        Hight_Accuracy
    }

    private boolean openGps;
    private String coorType;
    private int scanSpan;
    private LocationMode locationMode;
    private boolean isNeedAddress;
    private boolean isNeedLocationDescribe;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setLocationMode(LocationMode locationMode) {
        this.locationMode = locationMode;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setIsNeedLocationDescribe(boolean isNeedLocationDescribe) {
        this.isNeedLocationDescribe = isNeedLocationDescribe;
    }
}
