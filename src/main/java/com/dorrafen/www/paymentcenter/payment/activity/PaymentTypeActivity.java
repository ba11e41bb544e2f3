/*
 * Half-screen picker that lists the cached bound cards, an add-card entry and, when allowed, an
 * NFC entry, then returns the choice as an activity result. Tapping a card returns it under
 * "bankCard", tapping NFC returns "nfc" set to true, and a successful card binding started from
 * here ends the picker with result code 11. Whether the NFC entry is shown is checked again on
 * every resume.
 */
package com.dorrafen.www.paymentcenter.payment.activity;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrafen.www.data.model.BindCard;
import com.dorrafen.www.data.model.QueryPartnerConfigResponseModel;
import com.dorrafen.www.paymentcenter.AppContext;
import com.dorrafen.www.paymentcenter.R;
import com.dorrafen.www.paymentcenter.cache.ModelCacheManager;
import com.dorrafen.www.paymentcenter.util.BankCardUtils;
import com.dorrafen.www.paymentcenter.bindcard.activity.ValidPasswordActivity;
import com.dorrafen.www.paymentcenter.frameworks.app.BaseHalfActivity;
import com.dorrafen.www.paymentcenter.frameworks.widget.PaymentCenterBarItem;
import com.yj.www.frameworks.util.NetworkUtils;

import java.util.List;

public class PaymentTypeActivity extends BaseHalfActivity {
  LinearLayout cardsContainer;

  LinearLayout nfcContainer;
  PaymentCenterBarItem nfcItem;
  PaymentCenterBarItem addCardItem;
  RelativeLayout loadingView;
  /**
   * Pact number of the card to mark as selected; it stays null when the starter passed none.
   */
  private String defaultPactNo;

  public static void start(Activity activity, int requestCode, String defaultPactNo) {
    Intent intent = new Intent(activity, PaymentTypeActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.putExtra("defaultPactNo", defaultPactNo);
    activity.startActivityForResult(intent, requestCode);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.paymentcenter_payment_type_activity);

    cardsContainer = (LinearLayout) findView(R.id.paymentcenter_payment_type_activity_cards_ll);
    addCardItem = (PaymentCenterBarItem) findView(R.id.paymentcenter_payment_type_activity_addCard_pcbi);
    nfcContainer = (LinearLayout) findView(R.id.paymentcenter_payment_type_activity_nfcContainer_ll);
    nfcItem = (PaymentCenterBarItem) findView(R.id.paymentcenter_payment_type_activity_nfc_pcbi);
    loadingView = (RelativeLayout) findView(R.id.paymentcenter_loading_view_loading_rl);

    Bundle bundle = getIntent().getExtras();
    if (bundle != null && bundle.containsKey("defaultPactNo")) {
      defaultPactNo = bundle.getString("defaultPactNo");
    }

    List<BindCard> cards = ModelCacheManager.bindCardsCache().deserialize((String) AppContext
        .getFromRuntimeCache("r_bind_cards"));

    renderCards(cards, defaultPactNo);

    loadingView.setVisibility(View.GONE);

    addCardItem.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The outcome of this flow is handled in onActivityResult below.
        ValidPasswordActivity.start(getActivityContext(), 2, 21);
      }
    });
    nfcItem.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Without network the tap does nothing and the picker stays open.
        if (NetworkUtils.isNetworkAvailable(getActivityContext())) {
          Intent data = new Intent();
          data.putExtra("nfc", true);
          setResult(RESULT_OK, data);
          finish();
        }

      }
    });
  }

  @Override
  public void onResume() {
    super.onResume();
    QueryPartnerConfigResponseModel partnerConfig = ModelCacheManager.partnerConfigCache().deserialize((String) AppContext
        .getFromRuntimeCache("r_partner_config"));
    NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
    // The NFC entry is shown only when the partner config flag is "1" and the device has an NFC
    // adapter; a missing config hides it.
    if (partnerConfig != null && "1".equals(partnerConfig.getNfcPay()) && adapter != null) {
      nfcContainer.setVisibility(View.VISIBLE);
    } else {
      nfcContainer.setVisibility(View.GONE);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // a card was bound: close this page as well
    if (21 == requestCode && RESULT_OK == resultCode) {
      // The caller receives 11 with no data, which sets this apart from a card or NFC pick, both
      // of which use RESULT_OK.
      setResult(11);
      finish();
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  private void renderCards(List<BindCard> cards, String defaultPactNo) {
    // The container is cleared first so that rendering again does not duplicate rows; a null or
    // empty list leaves it empty.
    cardsContainer.removeAllViews();
    if (cards == null || cards.size() == 0) {
      return;
    }
    LayoutInflater inflater = LayoutInflater.from(getActivityContext());
    // Null entries are skipped, and every rendered card gets a divider after it, the last one
    // included.
    for (final BindCard bindCard : cards) {
      if (bindCard != null) {
        View itemView = inflater.inflate(R.layout.paymentcenter_payment_type_item_view,
            cardsContainer, false);
        TextView cardNameText = (TextView) itemView.findViewById(R.id.paymentcenter_payment_type_item_view_cardName_tv);
        cardNameText.setText(BankCardUtils.getCardName(bindCard));
        itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Intent data = new Intent();
            data.putExtra("bankCard", bindCard);
            setResult(RESULT_OK, data);
            finish();
          }
        });
        cardsContainer.addView(itemView);
        View spitView = inflater.inflate(R.layout.paymentcenter_payment_type_item_split_view,
            cardsContainer, false);
        cardsContainer.addView(spitView);
        // Every card whose pact number equals defaultPactNo is marked selected, so duplicates
        // would all be; a null default selects none.
        if (defaultPactNo != null && defaultPactNo.equals(bindCard.getPactNo())) {
          itemView.setSelected(true);
        }
      }
    }
  }
}
