/* Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: the map view; with no map tiles to draw here it shows the map's centre, zoom and the user's location as text. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Locale;

public class MapView extends FrameLayout {
    private final BaiduMap map;
    private final TextView statusText;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xD8, 0xE8, 0xD0));
        statusText = new TextView(context);
        statusText.setTextColor(Color.rgb(0x20, 0x30, 0x20));
        statusText.setGravity(Gravity.CENTER);
        addView(statusText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        map = new BaiduMap(this);
        show(map.getMapStatus(), null);
    }

    public BaiduMap getMap() {
        return map;
    }

    void show(MapStatus status, MyLocationData myLocation) {
        StringBuilder text = new StringBuilder("地图");
        if (status.target != null) {
            text.append(String.format(Locale.US, " %.5f, %.5f", status.target.latitude, status.target.longitude));
        }
        text.append(String.format(Locale.US, " 缩放 %.0f", status.zoom));
        if (myLocation != null) {
            text.append(String.format(Locale.US, "\n我的位置 %.5f, %.5f", myLocation.latitude, myLocation.longitude));
        }
        statusText.setText(text);
    }

    /**
     * Baidu's MapView pauses and resumes its map rendering in these calls; with nothing drawn,
     * this stub does nothing.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.setOnMapStatusChangeListener(null);
    }
}
