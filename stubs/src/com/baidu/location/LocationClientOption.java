// Stand-in for the Baidu location SDK (com.baidu.location, a licensed service no registry serves):
// the request options, only held (the stand-in client reads none of them).
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy }

    LocationMode locationMode;
    String coorType;
    int scanSpan;
    boolean isNeedAddress, openGps, locationNotify, isNeedLocationDescribe, isNeedLocationPoiList,
            ignoreKillProcess, ignoreCacheException, enableSimulateGps;

    public void setLocationMode(LocationMode mode) { locationMode = mode; }

    public void setCoorType(String type) { coorType = type; }

    public void setScanSpan(int span) { scanSpan = span; }

    public void setIsNeedAddress(boolean b) { isNeedAddress = b; }

    public void setOpenGps(boolean b) { openGps = b; }

    public void setLocationNotify(boolean b) { locationNotify = b; }

    public void setIsNeedLocationDescribe(boolean b) { isNeedLocationDescribe = b; }

    public void setIsNeedLocationPoiList(boolean b) { isNeedLocationPoiList = b; }

    public void setIgnoreKillProcess(boolean b) { ignoreKillProcess = b; }

    public void SetIgnoreCacheException(boolean b) { ignoreCacheException = b; }

    public void setEnableSimulateGps(boolean b) { enableSimulateGps = b; }
}
