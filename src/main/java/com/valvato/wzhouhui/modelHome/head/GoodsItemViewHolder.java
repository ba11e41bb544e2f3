/*
 * Renders one home-feed goods card into a RecyclerView row by emptying the row's RelativeLayout
 * and inflating one of two layouts, chosen by the runtime type of the bound bean. The first layout
 * has brand, favourite and share controls. Favourite and share taps send requests through
 * RequestHelper with this holder as listener, and the request code (1 favourite, 2 unfavourite, 3
 * share points) sends each response to its own handler. The second layout shows only image, title,
 * prices and a sold-out tag. itemBean, favoriteIcon and favoriteCountView are set only by the
 * first-type bind and read later by the response handlers, so those handlers act on the most
 * recently bound first-type item.
 */
package com.valvato.wzhouhui.modelHome.head;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Animatable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.config.ApiConfig;
import com.valvato.wzhouhui.logic.ApiConstants;
import com.valvato.wzhouhui.logic.util.ActivityStack;
import com.valvato.wzhouhui.logic.util.AnalyticsHelper;
import com.valvato.wzhouhui.logic.util.DisplayUtils;
import com.valvato.wzhouhui.logic.util.RequestHelper;
import com.valvato.wzhouhui.logic.util.ShareDialogs;
import com.valvato.wzhouhui.logic.widget.DraweeView;
import com.valvato.wzhouhui.logic.widget.ProgressHelper;
import com.valvato.wzhouhui.activity.GoodsDetailsActivity;
import com.valvato.wzhouhui.model.category.activity.BrandZoneActivity;
import com.valvato.wzhouhui.modelHome.bean.BeanItemType1;
import com.valvato.wzhouhui.modelHome.bean.BeanItemType2;
import com.valvato.wzhouhui.modelPersonal.LoginManager;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

public class GoodsItemViewHolder extends RecyclerView.ViewHolder implements RequestHelper.ResponseListener{

    /**
     * The item view itself, cast to RelativeLayout. Every bind empties it and adds a freshly
     * inflated layout.
     */
    private RelativeLayout container;
    /**
     * Replaced on every bind and read by the click handlers and the request callbacks. The
     * callbacks cast it to Activity.
     */
    private Context context;

    private final int typeItem1 = 1;
    private final int typeItem2 = 2;
    private final int typeItem3 = 3;
    /**
     * Last first-type bean bound here. The favourite handlers change its collect_type and
     * favorite_count, so the next tap sends the opposite request.
     */
    private BeanItemType1 itemBean;

    /**
     * These two views belong to the most recent first-type layout. The response handlers redraw
     * them after a favourite change.
     */
    private ImageView favoriteIcon;
    private TextView favoriteCountView;

    /**
     * itemView must be a RelativeLayout, or the cast throws ClassCastException.
     */
    public GoodsItemViewHolder(View itemView) {
        super(itemView);

        container = (RelativeLayout)itemView;
    }

    /**
     * position and start only feed the click analytics label. A null bean, or one of neither bean
     * type, leaves the row empty because removeAllViews runs first.
     */
    public void bind(Context context, Serializable bean, final int position, final int start){
        container.removeAllViews();
        this.context = context;
        if(bean  == null) return;
        if(bean instanceof BeanItemType1){
            bindItemType1((BeanItemType1) bean, position, start);
        }else if(bean instanceof BeanItemType2){
            bindItemType2((BeanItemType2) bean, position, start);
        }
    }

    /**
     * Fills the first-type layout and wires its detail, brand, favourite and share taps. Every
     * listener captures this bean, so taps act on the item bound at that time.
     */
    private void bindItemType1(final BeanItemType1 bean, final int position, final int start){
        itemBean = bean;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent, so addView below gives it default RelativeLayout params rather
        // than ones from a parent.
        View itemLayout= inflater.inflate(R.layout.item_home_itemtype1, null);

        View headLayout = itemLayout.findViewById(R.id.layout_goods_head);
        final View iconLayout = itemLayout.findViewById(R.id.layout_goodsicon);
        TextView tvHead = (TextView)itemLayout.findViewById(R.id.tv_goods_head);
        RelativeLayout layoutDetail = (RelativeLayout)itemLayout.findViewById(R.id.layout_item);
        TextView tvBrand = (TextView)itemLayout.findViewById(R.id.tv_goods_type);
        final DraweeView ivImage = (DraweeView)itemLayout.findViewById(R.id.iv_goods_icon);
        DraweeView brandIcon = (DraweeView)itemLayout.findViewById(R.id.iv_goodstype_icon);
        DraweeView flagIcon = (DraweeView)itemLayout.findViewById(R.id.iv_goods_address_icon);
        TextView tvTitle = (TextView) itemLayout.findViewById(R.id.tv_goods_title);
        TextView tvDescription = (TextView) itemLayout.findViewById(R.id.tv_goods_description);
        TextView tvCommentCount = (TextView) itemLayout.findViewById(R.id.tv_goods_comment_count);
        TextView tvAddress = (TextView) itemLayout.findViewById(R.id.tv_goods_address);
        TextView tvPrice = (TextView) itemLayout.findViewById(R.id.tv_goods_price);
        TextView tvSinglePrice = (TextView) itemLayout.findViewById(R.id.tv_goods_singleprice);
        TextView tvSoldEmpty = (TextView) itemLayout.findViewById(R.id.layout_goodstag_sold);

        favoriteCountView = (TextView) itemLayout.findViewById(R.id.tv_favorite_count);
        favoriteIcon = (ImageView) itemLayout.findViewById(R.id.iv_favorite);

        LinearLayout shareLayout = (LinearLayout)itemLayout.findViewById(R.id.layout_share);
        LinearLayout favoriteLayout = (LinearLayout)itemLayout.findViewById(R.id.layout_favorite);

        container.addView(itemLayout);

        // The module header shows only when the bean asks for it. The header text is set either
        // way.
        headLayout.setVisibility(bean.isShow_moudle_name()? View.VISIBLE:View.GONE);
        tvHead.setText(bean.getMoudle_name());

        // Placeholder background while the image loads. The final-image callback clears it.
        iconLayout.setBackgroundColor(context.getResources().getColor(R.color.background_quanju));
        ivImage.loadImageWithListener(bean.getGoods_img(), new BaseControllerListener() {
            @Override
            public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable animatable) {
                applyFinalImage(id, (ImageInfo) imageInfo, animatable);
            }

            @Override
            public void onIntermediateImageSet(String id, @Nullable Object imageInfo) {
                applyIntermediateImage(id, (ImageInfo) imageInfo);
            }

            public void applyIntermediateImage(String id, @Nullable ImageInfo imageInfo){

            }
            // A square image is fitted into a fixed 215 dp width. Any other shape is scaled by its
            // aspect ratio to the screen width less 20 dp. For example, 600x600 takes the first
            // branch and 800x400 the second.
            public void applyFinalImage(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable){
                iconLayout.setBackgroundColor(Color.TRANSPARENT);

                if(imageInfo != null){
                    int originalWidth = imageInfo.getWidth();
                    int originalHeight = imageInfo.getHeight();
                    if(originalWidth == originalHeight){
                        int layoutWidth = DisplayUtils.dipToPx(context, 215);
                        ivImage.fitLayoutSize(originalWidth, originalHeight, layoutWidth);
                    }else{
                        int layoutWidth = DisplayUtils.getCachedScreenWidth(context) - DisplayUtils.dipToPx(context, 20);
                        ivImage.applyHeightRatio(originalWidth, originalHeight,layoutWidth);
                    }
                }
            }

            // On failure the placeholder background stays.
            @Override
            public void onFailure(String id, Throwable throwable) {

            }

        });

        // Whether a brand logo exists decides both controls, so the brand name is hidden too when
        // the logo is empty.
        if(!TextUtils.isEmpty(bean.getBrand_logo())){
            brandIcon.setImage(bean.getBrand_logo());
            tvBrand.setText(bean.getBrand_name());
        }else{
            brandIcon.setVisibility(View.GONE);
            tvBrand.setVisibility(View.GONE);
        }
        tvTitle.setText(bean.getGoods_title());
        // The selling-point line is shown only when it has text, and it is made visible again
        // explicitly.
        if(TextUtils.isEmpty(bean.getMaidian())){
            tvDescription.setVisibility(View.GONE);
        }else{
            tvDescription.setVisibility(View.VISIBLE);
            tvDescription.setText(bean.getMaidian());
        }

        flagIcon.setImage(bean.getCoutry_flag());
        tvAddress.setText(bean.getCountry());
        // Comment count followed by a fixed text suffix.
        tvCommentCount.setText(bean.getComment_count() + "人评价");
        tvPrice.setText(context.getString(R.string.rmb) + bean.getShop_price());
        tvSinglePrice.setText(context.getString(R.string.rmb) + bean.getMarket_price());
        // The market price is drawn struck through next to the shop price.
        tvSinglePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // The sold-out tag shows only when the stock string is exactly "0". Null or any other
        // value hides it.
        tvSoldEmpty.setVisibility("0".equals(bean.getGoods_number()) ? View.VISIBLE : View.GONE);

        // Counts above 99 are capped for display. For example, 150 shows "99+" and 99 shows "99".
        int favorite_count = bean.getFavorite_count();
        if(favorite_count > 99){
            favoriteCountView.setText("99+");
        }else{
            favoriteCountView.setText(String.valueOf(favorite_count));
        }

        layoutDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // The label is "D" plus the 1-based offset of the row from start. For example,
                // position 7 with start 5 gives "D3".
                AnalyticsHelper.trackHomeEvent("单品或爆款模块","D"+(position-start+1));
                Intent intent = new Intent();
                intent.putExtra("goodsId", bean.getGoods_id());
                // CLEAR_TOP: if a details activity is already in the task, the activities above it
                // are finished instead of stacking another.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(context, GoodsDetailsActivity.class);
                context.startActivity(intent);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // The logo and the name (below) both open the brand zone for the same brand id.
        brandIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                Intent intent = new Intent(context, BrandZoneActivity.class);
                intent.putExtra("brandId", bean.getBrand_id());
                context.startActivity(intent);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        tvBrand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                Intent intent = new Intent(context, BrandZoneActivity.class);
                intent.putExtra("brandId", bean.getBrand_id());
                context.startActivity(intent);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // A collect_type of 1 means already favourited.
        if(bean.getCollect_type() == 1){
            favoriteIcon.setImageResource(R.drawable.favorited_icon_home);
        }else{
            favoriteIcon.setImageResource(R.drawable.favorite_icon_home);
        }

        // Does nothing unless checkLoggedIn passes. Otherwise it shows a progress dialog, which
        // onComplete dismisses, and sends the toggle request.
        favoriteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if(DisplayUtils.checkLoggedIn(context)){

                    ProgressHelper.showMessageResId(context, R.string.loading, true);

                    HashMap<String,Object> param = new HashMap<>();
                    param.put("goodsId",bean.getGoods_id());
                    // Reads collect_type at tap time. The handlers update it on success, so
                    // successive taps alternate between request 2 (unfavourite, collect_type "0")
                    // and request 1 (favourite, collect_type "1").
                    if(bean.getCollect_type() == 1){
                        param.put("collect_type","0");
                        RequestHelper.requestWithParams(2, ApiConstants.goodsCollect,param,GoodsItemViewHolder.this);
                    }else{
                        param.put("collect_type","1");
                        RequestHelper.requestWithParams(1, ApiConstants.goodsCollect,param,GoodsItemViewHolder.this);
                    }
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Uses the main activity only when the bound context is not itself an Activity. If
                // neither is available, nothing is shown.
                Activity activity = ActivityStack.getMainActivity();
                if(context instanceof  Activity) activity = (Activity)context;
                if(activity != null){
                    String goodsId = bean.getGoods_id();
                    String shareUrl = "http://m.shop.example";
                    // A null goods id falls back to the base share address.
                    if (goodsId != null) {
                        shareUrl = "http://m.shop.example/product" + goodsId + ".html";
                    }

                    // Captured as final for the share callback. scoreExt stays null unless points
                    // is positive, so zero or negative points pass no score text to the dialog.
                    final int points = bean.getPoints();
                    String scoreExt = null;
                    if(points > 0){
                        scoreExt = String.valueOf(points);
                    }

                    ShareDialogs.showScoreShareDialog(activity, bean.getGoods_title(), bean.getGoods_title(), bean.getGoods_img(), shareUrl, scoreExt, new UMShareListener() {
                        @Override
                        public void onResult(SHARE_MEDIA share_media) {
                            // A share earns points only when the user is logged in and points is
                            // non-zero. The reply comes back as code 3 and is shown by
                            // showServerMessage.
                            if(LoginManager.getInstance().isLoggedIn()){
                                if(points != 0){
                                    HashMap<String,Object> param = new HashMap<>();
                                    param.put("rule_action","share_goods");
                                    param.put("ext_rel_id",bean.getGoods_id());
                                    RequestHelper.requestWithCmd(3, ApiConfig.shareGoods, null, param, GoodsItemViewHolder.this);
                                }
                            }
                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media) {

                        }
                    });
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });


    }

    /**
     * Fills the simpler second-type layout. It never touches itemBean or the favourite views, so
     * favourite responses still refer to the last first-type item.
     */
    private void bindItemType2(BeanItemType2 bean, final int position, final int start){
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemLayout = inflater.inflate(R.layout.item_home_itemtype2, null);
        View headLayout = itemLayout.findViewById(R.id.layout_goods_head);
        final View iconLayout = itemLayout.findViewById(R.id.layout_goodsicon);
        TextView tvHead = (TextView)itemLayout.findViewById(R.id.tv_goods_head);
        RelativeLayout layoutDetail = (RelativeLayout)itemLayout.findViewById(R.id.layout_item);
        final View loading = itemLayout.findViewById(R.id.loading);

        final DraweeView ivImage = (DraweeView)itemLayout.findViewById(R.id.iv_goods_icon);
        TextView tvTitle = (TextView) itemLayout.findViewById(R.id.tv_goods_title);
        TextView tvPrice = (TextView) itemLayout.findViewById(R.id.tv_goods_price);
        final TextView tvOri = (TextView) itemLayout.findViewById(R.id.tv_goods_oriprice);
        TextView tvSoldEmpty = (TextView) itemLayout.findViewById(R.id.layout_goodstag_sold);

        // Strike-through is set before any text, and the text is filled in below.
        tvOri.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        container.addView(itemLayout);

        final BeanItemType2 item = bean;
        headLayout.setVisibility(item.isShow_moudle_name() ? View.VISIBLE : View.GONE);
        tvSoldEmpty.setVisibility("0".equals(item.getGoods_number()) ? View.VISIBLE : View.GONE);
        tvHead.setText(item.getMoudle_name());

        // At bind time the image is centred in its parent. The final-image callback switches
        // square images back to vertical centring.
        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams)ivImage.getLayoutParams();
        // removeRule exists only from API 17. On older versions CENTER_VERTICAL stays alongside
        // the added rule.
        if(Build.VERSION.SDK_INT >= 17){
            imageParams.removeRule(RelativeLayout.CENTER_VERTICAL);
        }
        imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        ivImage.setLayoutParams(imageParams);

        iconLayout.setBackgroundColor(context.getResources().getColor(R.color.background_quanju));

        // The spinner hides after a final image with known dimensions or after a failure. A final
        // callback with null imageInfo leaves it showing.
        loading.setVisibility(View.VISIBLE);

        ivImage.loadImageWithListener(item.getGoods_img(), new BaseControllerListener() {
            @Override
            public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable animatable) {
                applyFinalImage(id, (ImageInfo) imageInfo, animatable);
            }

            @Override
            public void onIntermediateImageSet(String id, @Nullable Object imageInfo) {
                applyIntermediateImage(id, (ImageInfo) imageInfo);
            }

            public void applyIntermediateImage(String id, @Nullable ImageInfo imageInfo){

            }

            // Square: vertical centring, a fixed 157.5 dp width and a cleared placeholder. Other
            // shapes: height from the aspect ratio at the full screen width, with the placeholder
            // background kept.
            public void applyFinalImage(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable){
                if(imageInfo != null){
                    int originalWidth = imageInfo.getWidth();
                    int originalHeight = imageInfo.getHeight();
                    if(originalWidth == originalHeight){
                        RelativeLayout.LayoutParams squareParams = (RelativeLayout.LayoutParams)ivImage.getLayoutParams();
                        if(Build.VERSION.SDK_INT >= 17){
                            squareParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                        }
                        squareParams.addRule(RelativeLayout.CENTER_VERTICAL);
                        ivImage.setLayoutParams(squareParams);

                        int layoutWidth = DisplayUtils.dipToPx(context, 157.5f);
                        ivImage.fitLayoutSize(originalWidth, originalHeight, layoutWidth);
                        iconLayout.setBackgroundColor(Color.TRANSPARENT);
                    }else{
                        int layoutWidth = DisplayUtils.getCachedScreenWidth(context);
                        ivImage.applyHeightRatio(originalWidth, originalHeight, layoutWidth);
                    }

                    loading.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                loading.setVisibility(View.GONE);
            }

        });

        tvPrice.setText(context.getString(R.string.rmb) + item.getShop_price());
        tvOri.setText(context.getString(R.string.rmb) + item.getMarket_price());

        tvTitle.setText(item.getGoods_title());

        layoutDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                AnalyticsHelper.trackHomeEvent("单品或爆款模块","D"+(position-start+1));
                Intent intent = new Intent();
                intent.putExtra("goodsId", item.getGoods_id());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(context, GoodsDetailsActivity.class);
                context.startActivity(intent);
                NBSEventTraceEngine.onClickEventExit();
            }
        });


    }

    /**
     * Handles request 1. A parse failure leaves code at -1, so an unreadable body takes the
     * failure path. A server "msg" replaces the default toast text whenever it is non-empty.
     */
    private void handleFavoriteResult(String responseData){
        int code = -1;
        String msg = null;
        try{
            JSONObject resultObj = NBSJSONObjectInstrumentation.init(responseData);
            code = resultObj.optInt("code",-1);
            // The null fallback keeps msg null when the key is absent, so the default string
            // resource is used.
            msg = resultObj.optString("msg",null);
        }catch (Exception e){
            e.printStackTrace();
        }

        if(code == 0){
            if(TextUtils.isEmpty(msg)){
                Toast.makeText(context,R.string.caregoodssuc,Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
            }

            if(itemBean != null){
                itemBean.setCollect_type(1);
                // The count goes up by one after a successful favourite. For example, 99 becomes
                // 100 and then shows "99+".
                itemBean.setFavorite_count(itemBean.getFavorite_count() + 1);
                int favorite_count = itemBean.getFavorite_count();
                if(favorite_count > 99){
                    favoriteCountView.setText("99+");
                }else{
                    favoriteCountView.setText(String.valueOf(favorite_count));
                }
            }

            // The icon switches even when itemBean is null.
            favoriteIcon.setImageResource(R.drawable.favorited_icon_home);

        }else{
            if(TextUtils.isEmpty(msg)){
                Toast.makeText(context,R.string.caregoodsfail,Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Handles request 2. Success shows no toast. The count drops by one but never below zero, so 0
     * stays 0 and 5 becomes 4.
     */
    private void handleUnfavoriteResult(String responseData){
        int code = -1;
        String msg = null;
        try{
            JSONObject resultObj = NBSJSONObjectInstrumentation.init(responseData);
            code = resultObj.optInt("code",-1);
            msg = resultObj.optString("msg",null);
        }catch (Exception e){
            e.printStackTrace();
        }

        if(code == 0){
            if(itemBean != null){
                itemBean.setCollect_type(0);
                int favorite_count = itemBean.getFavorite_count() - 1;
                if(favorite_count < 0) favorite_count = 0;
                itemBean.setFavorite_count(favorite_count);

                if(favorite_count > 99){
                    favoriteCountView.setText("99+");
                }else{
                    favoriteCountView.setText(String.valueOf(favorite_count));
                }
            }

            favoriteIcon.setImageResource(R.drawable.favorite_icon_home);
        }else{
            if(TextUtils.isEmpty(msg)){
                Toast.makeText(context,R.string.uncaregoodsfail,Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Handles request 3. It reads the "message" key, not "msg". optString without a fallback gives
     * an empty string when the key is missing, so nothing is shown.
     */
    private void showServerMessage(String responseData){
        String message = null;
        try{
            JSONObject json = NBSJSONObjectInstrumentation.init(responseData);
            message = json.optString("message");
            if(!TextUtils.isEmpty(message)){
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(int resultCode, Object response, String responseData) {
        // Drops responses once the screen is finishing. This assumes the bound context is an
        // Activity.
        if(context == null || ((Activity) context).isFinishing()) return;

        switch (resultCode){

            case 1:
                handleFavoriteResult(responseData);
                break;

            case 2:
                handleUnfavoriteResult(responseData);
                break;

            case 3:
                showServerMessage(responseData);
                break;
        }
    }

    /**
     * Only favourite and unfavourite failures are reported. A failed share-points request is
     * silent.
     */
    @Override
    public void onFailure(int resultCode, Object response, String responseData) {
        if(context == null || ((Activity) context).isFinishing()) return;

        switch (resultCode){
            case 1:
            case 2:
                Toast.makeText(context, R.string.requestfailed,Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onComplete(int resultCode, Object response) {
        // Runs for every request code and closes the progress dialog opened by the favourite tap.
        ProgressHelper.dismiss();
    }
}
