/*
 * Turns a plain latitude and longitude into things to show on screen: a static map image URL, or a
 * street address written into a TextView. Both public paths first pass the point through
 * toBaiduCoordinate, so all later work uses Baidu map coordinates. Addresses come from an
 * asynchronous reverse geocode. Its ReverseGeoListener stores each answer in the shared static
 * addressCache and sets the text view. Later showAddress calls for the same converted point are
 * then answered from the cache without a new search.
 */
package cn.zenlatra.media;

import android.content.Context;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.util.HashMap;
import java.util.Map;

public class GeoCodeHelper {

    /**
     * Maps a key of converted latitude, a comma and converted longitude to an address; for
     * converted 39.9 and 116.4 the key is 39.9,116.4. It is static, so every helper instance
     * shares it, and entries are only ever added.
     */
    static Map<String, String> addressCache = new HashMap<String, String>();

    /**
     * Builds the URL from the converted point; it is a plain string, and nothing is fetched here.
     */
    public String getStaticMapUrl(Context context, double lat, double lng) {

        LatLng sourceLatLng = new LatLng(lat, lng);
        LatLng baiduLatLng = toBaiduCoordinate(sourceLatLng);

        double latitude = baiduLatLng.latitude;
        double longitude = baiduLatLng.longitude;
        // The image size is 200 by 150 dp, changed to pixels for the current screen by
        // DisplayUtils.dpToPx.
        int heightPX = DisplayUtils.dpToPx(context, 150.0F);
        int widthPX = DisplayUtils.dpToPx(context, 200.0F);
        // The map service expects longitude before latitude, so both the center and the single
        // marker are written as longitude,latitude at zoom 16.
        String urlString = "http://api.map.baidu.com/staticimage?width=" + widthPX + "&height=" + heightPX + "&center=" + longitude + "," + latitude
                + "&markers=" + longitude + "," + latitude +
                "&zoom=16&markerStyles=m,A,0xff0000";
        return urlString;
    }

    /**
     * Shows the address of the given coordinates in the text view
     */
    public void showAddress(double sourcelat, double sourcelng, TextView textView) {

        LatLng sourceLatLng = new LatLng(sourcelat, sourcelng);
        LatLng baiduLatLng = toBaiduCoordinate(sourceLatLng);

        double lat = baiduLatLng.latitude;
        double lng = baiduLatLng.longitude;

        String address = null;
        if (addressCache != null) {
            // The lookup key must be built from the converted lat and lng, exactly as
            // ReverseGeoListener builds it when storing; otherwise a cached address is never
            // found.
            address = addressCache.get(lat + "," + lng);
        }

        if (address != null) {
            textView.setText(address);
        } else {
            // Sets the result listener of geo search
            GeoCoder mSearch = GeoCoder.newInstance();
            // A cache miss starts a new GeoCoder search each call; the text view is filled later
            // on the callback, not before this method returns.
            mSearch.setOnGetGeoCodeResultListener(new ReverseGeoListener(lat, lng, textView));

            LatLng ptCenter = new LatLng(lat, lng);
            // 反Geo搜索
            mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
        }


    }

    /**
     * Converts from the COMMON coordinate type into Baidu's coordinate system; a fresh converter
     * is made per call, so nothing is shared between callers.
     */
    public static LatLng toBaiduCoordinate(LatLng sourceLatLng) {
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.COMMON);
        // sourceLatLng待转换坐标
        converter.coord(sourceLatLng);
        LatLng latlng = converter.convert();
        return latlng;
    }

    /**
     * Inner class, so it writes into the enclosing helper's addressCache; it carries the converted
     * point and target view from the request to the asynchronous result.
     */
    class ReverseGeoListener implements OnGetGeoCoderResultListener {

        double lat;
        double lng;
        TextView textView;

        public ReverseGeoListener(double lat, double lng, TextView textView) {
            this.lat = lat;
            this.lng = lng;
            this.textView = textView;
        }

        @Override
        public void onGetGeoCodeResult(GeoCodeResult arg0) {

        }

        /**
         * Caches the address under the same key showAddress reads, then shows it; forward geocode
         * results are ignored.
         */
        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            // Record the address to speed up next time
            addressCache.put(lat + "," + lng, result.getAddress());
            textView.setText(result.getAddress());
        }

    }
}
