/*
 * Holds the request method names the client sends to the server, grouped by area: user, coupon,
 * brand, category, search, goods, review, post, patch, order and after-sales. Most values use a
 * dotted "module.action" form, while the post and social user calls use a slash "module/action"
 * form. The fields are public static and not final, so any code can reassign one at runtime, and
 * every later reader sees the new value.
 */
package com.valvato.wzhouhui.logic.config;

public class ApiPaths {

    /**
     * Values are sent exactly as written. Changing the text, even only its letter case, changes
     * which endpoint is called.
     */
    public static String userFeedback = "user.feedback";
    public static String userLogin = "user.login";
    public static String userRegister = "user.register";
    public static String userOrder = "user.userOrder";
    public static String userOrderInfo = "user.orderInfo";
    public static String userOrderConfirm = "user.orderComfirm";
    public static String userOrderCancel = "user.orderCencel";
    public static String reviewWrite = "review.write";
    public static String couponConversion = "coupon.conversion";
    public static String couponGetCoupon = "coupon.getcoupon";
    /**
     * Holds the same string as userOrderInfo, so both names call the same endpoint.
     */
    public static String userOrderDetail = "user.orderInfo";
    public static String userEdit = "user.editUser";

    public static String couponList = "coupon.list";
    public static String couponGoods = "coupon.goods";
    public static String userInfo = "user.userinfo";

    public static String brandInfo = "brand.info";
    public static String brandBrand = "brand.brand";
    public static String brandCare = "brand.care";
    public static String brandList = "brand.list";
    public static String categoryList = "category.list";
    public static String categoryThemeDetail = "category.zhutiDetail";
    public static String searchSphinxKeywords = "search.sphinxKeywords";
    public static String search = "search.search";

    public static String goodsList = "goods.list";
    public static String goodsDetail = "goods.detail";
    public static String goodsCoupon = "goods.coupon";
    public static String goodsAd = "goods.ad";
    public static String goodsToast = "goods.toast";
    public static String reviewList = "review.list";
    public static String goodsCollect = "goods.collect";

    public static String goodsSimilar = "goods.similar";
    public static String userCollectList = "user.collectList";
    public static String userCareList = "user.careList";
    public static String userShippingInfo = "user.shippinginfo";
    public static String brandCategory = "brand.category";
    /**
     * These values use slash separators, unlike the dotted names above; keep each separator as
     * written.
     */
    public static String postIndex = "post/index";
    public static String postLikeLists = "post/likelists";
    public static String postFollowed = "post/followed";
    public static String postMyPosts = "post/myposts";
    public static String userFollow = "user/follow";
    public static String userUnfollow = "user/unfollow";
    public static String userLike = "user/like";
    public static String userUnlike = "user/unlike";
    public static String postCreate = "post/create";
    public static String postCommentLists = "post/commentlists";
    public static String userComment = "user/comment";
    public static String patchGet = "patch.get";
    /**
     * These aliases copy the string when the class is initialized. Reassigning postMyPosts,
     * postFollowed or postIndex later does not change them.
     */
    public static String MINE_POSTS = postMyPosts;
    public static String FOLLOWED_POSTS = postFollowed;
    public static String RECOMMEND_POSTS = postIndex;

    /**
     * After-sales names follow the same dotted form and are also passed through unchanged.
     */
    public static String orderReBuy = "order.reBuy";
    public static String afterSalesApplyList = "aftersales.applyList";
    public static String afterSalesModifyApplyNumber = "aftersales.modifyApplyNumber";
    public static String afterSalesApplyReturn = "aftersales.applyReturn";
    public static String afterSalesMsgBox = "aftersales.msgBox";
    public static String afterSalesModifyReturn = "aftersales.modifyReturn";
    public static String afterSalesDoReturn = "aftersales.doReturn";
    public static String afterSalesApplyDetail = "aftersales.applyDetail";

    public static String afterSalesCancelReturn = "aftersales.cancelReturn";
    public static String afterSalesApplySendback = "aftersales.applySendback";
    public static String afterSalesDoSendback = "aftersales.doSendback";
    public static String afterSalesApplyRefund = "aftersales.applyRefund";
}
