/*
 * Obtains a position fix from the location library and pushes it to the web page as a LOCATION_GET
 * event. The constructor creates the client, registers the listener and applies the options, so
 * getLocation only has to start the client. The listener sends longitude and latitude through
 * onTsEvent and then stops the client. A new getLocation call is needed for each further fix, even
 * though the options request repeated scans.
 */
package com.mimevan.print.service.location;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.mimevan.print.view.MyWebview;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationService {
    private LocationClient mLocationClient;
    private BDLocationListener listener;
    private Context context;

    public LocationService(Context context) {
        this.context = context;
        listener = new MyLocationListener();
        initLocation();
    }

    private void initParams() {
        LocationClientOption option = new LocationClientOption();
        /**
         * 设置定位模式：高精度
         */
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

        /**
         * 设置返回的定位结果坐标系
         */
        option.setCoorType("bd09ll");

        /**
         * 设置发起定位请求的间隔，单位ms
         */
        option.setScanSpan(1000);

        /**
         * 设置是否返回详细地址信息
         */
        option.setIsNeedAddress(true);


        /**
         * 设置是否使用gps
         */
        option.setOpenGps(true);

        /**
         * 设置是否当GPS有效时输出GPS结果
         */
        option.setLocationNotify(true);

        /**
         * 设置是否返回语义化地址
         */
        option.setIsNeedLocationDescribe(true);

        /**
         * 设置是否返回POI结果
         */
        option.setIsNeedLocationPoiList(true);

        option.setIgnoreKillProcess(false);

        option.SetIgnoreCacheException(false);

        option.setEnableSimulateGps(false);
        // The options take effect only once they are set on the client. initLocation must
        // therefore create mLocationClient before this method runs.
        mLocationClient.setLocOption(option);
    }

    public void getLocation() {
        mLocationClient.start();
    }

    /**
     * The order matters: the client must exist and have its listener registered before initParams
     * configures it.
     */
    public void initLocation() {
        mLocationClient = new LocationClient(context);
        mLocationClient.registerLocationListener(listener);
        initParams();
    }

    class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Longitude and latitude are in the coordinate type chosen in initParams.
            JSONObject locationObj = new JSONObject();
            try {
                locationObj.put("lng", location.getLongitude());
                locationObj.put("lat", location.getLatitude());
                JSONObject responseLocationObj = new JSONObject();
                responseLocationObj.put("event", "LOCATION_GET");
                responseLocationObj.put("data", locationObj);

                String data = "javascript: onTsEvent(" + JSONObject.quote(responseLocationObj.toString()) + ")";
                MyWebview.mJavaScriptInterface.callJs(data);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Stopping here turns the 1000 ms repeating scan into a one-shot request. It also runs
            // when building the JSON fails, so the client is stopped either way.
            mLocationClient.stop();
        }

    }

}
