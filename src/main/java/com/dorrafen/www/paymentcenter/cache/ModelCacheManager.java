/*
 * Holds one shared ModelCache per model, each with its own preferences key, so saving one model
 * never overwrites another. Callers get a cache from its accessor and then serialize, deserialize
 * or save through it. BankCardListFragment, for example, serializes the card list into the runtime
 * cache.
 */
package com.dorrafen.www.paymentcenter.cache;

import com.dorrafen.www.data.model.BindCard;
import com.dorrafen.www.data.model.QueryPartnerConfigResponseModel;
import com.dorrafen.www.data.model.QueryUserInfoResponseModel;
import com.dorrafen.www.data.model.TradeInfoResponseModel;
import com.dorrafen.www.paymentcenter.model.BindCardUserInfo;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 收银台各模型的缓存
 */
public class ModelCacheManager {
    /**
     * The ModelCache constructor is package-private, so caches can be created only inside this
     * package, as done here.
     */
    private static final ModelCache<BindCard> BIND_CARD = new ModelCache<BindCard>("m_bind_card", BindCard.class);
    /**
     * The anonymous TypeToken subclass keeps the full List<BindCard> type, which List.class would
     * lose through erasure. Without it, Gson would read the list elements back as maps instead of
     * BindCard objects.
     */
    private static final ModelCache<List<BindCard>> BIND_CARDS = new ModelCache<List<BindCard>>("m_bind_cards",
            new TypeToken<List<BindCard>>() {
            }.getType());
    private static final ModelCache<TradeInfoResponseModel> TRADE_INFO = new ModelCache<TradeInfoResponseModel>(
            "m_trade_info", TradeInfoResponseModel.class);
    private static final ModelCache<QueryPartnerConfigResponseModel> PARTNER_CONFIG =
            new ModelCache<QueryPartnerConfigResponseModel>("m_partner_config", QueryPartnerConfigResponseModel.class);
    private static final ModelCache<QueryUserInfoResponseModel> USER_INFO = new ModelCache<QueryUserInfoResponseModel>(
            "m_user_info", QueryUserInfoResponseModel.class);
    private static final ModelCache<BindCardUserInfo> BIND_CARD_USER_INFO = new ModelCache<BindCardUserInfo>(
            "m_bind_card_user_info", BindCardUserInfo.class);

    public static ModelCache<BindCard> bindCardCache() {
        return BIND_CARD;
    }

    public static ModelCache<List<BindCard>> bindCardsCache() {
        return BIND_CARDS;
    }

    public static ModelCache<TradeInfoResponseModel> tradeInfoCache() {
        return TRADE_INFO;
    }

    public static ModelCache<QueryPartnerConfigResponseModel> partnerConfigCache() {
        return PARTNER_CONFIG;
    }

    public static ModelCache<QueryUserInfoResponseModel> userInfoCache() {
        return USER_INFO;
    }

    public static ModelCache<BindCardUserInfo> bindCardUserInfoCache() {
        return BIND_CARD_USER_INFO;
    }
}
