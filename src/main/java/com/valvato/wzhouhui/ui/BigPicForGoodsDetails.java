/*
 * Shows a single image, loaded through the shared Universal Image Loader instance into the
 * layout's ImageView. The address is fixed in code, so every launch shows the same picture, and
 * the request callbacks inherited from the base class are left empty.
 */
package com.valvato.wzhouhui.ui;

import android.os.Bundle;
import android.widget.ImageView;

import com.valvato.wzhouhui.BaseNetActivity;
import com.valvato.wzhouhui.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BigPicForGoodsDetails extends BaseNetActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bigpic_for_goods_details);
        ImageView imageview = (ImageView) findViewById(R.id.imageview);

        ImageLoader.getInstance().displayImage("http://img.shop.example/4cbc56c1a57e26873c140000.jpg",imageview);
    }

    @Override
    protected final void onRequestSuccess(int id, String resultJson) {
    }

    @Override
    protected final void onRequestFailure(int statusCode, String errorMsg) {
        
    }

    @Override
    protected final void onRequestFinished() {
        
    }
}
