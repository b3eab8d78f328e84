// Stand-in for the Baidu location SDK (com.baidu.location, a licensed service no registry serves).
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
