/*
 * Loads both card lists from the server and reads their adapters. Each list is the first child of
 * its container, and waitFor holds until the server's answer is shown.
 */
package com.dorrafen.www.paymentcenter.bindcard;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.dorrafen.www.paymentcenter.PaymentCentreBase;
import com.dorrafen.www.paymentcenter.R;
import com.dorrafen.www.paymentcenter.bindcard.activity.MyBankCardListActivity;
import com.dorrafen.www.paymentcenter.bindcard.activity.SupportedBankListActivity;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

/** My bank cards and the supported banks. */
public class CardListsTest extends PaymentCentreBase {

    @Test
    public void myBankCardsAreListedFromTheServer() {
        seed();
        Intent intent = new Intent().putExtra("partnerUserId", "u1");
        MyBankCardListActivity my = Robolectric.buildActivity(MyBankCardListActivity.class, intent).setup().get();
        ListView list = (ListView) ((android.view.ViewGroup) my.findViewById(
                R.id.paymentcenter_bindcard_mybankcardlist_activity_listContainer_fl)).getChildAt(0);
        // One item, since seed() gives u1 a single card; its text joins the bank, a card type
        // label and the last four digits.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("工商银行储蓄卡(1234)", list.getAdapter().getItem(0));
    }

    @Test
    public void supportedBanksAreSplitIntoDebitAndCredit() {
        SupportedBankListActivity banks = Robolectric.buildActivity(SupportedBankListActivity.class).setup().get();
        ListView list = (ListView) ((android.view.ViewGroup) banks.findViewById(
                R.id.paymentcenter_bindcard_supportedbanklist_activity_listContainer_fl)).getChildAt(0);
        // Three entries in the default view; nothing is seeded, so they do not come from seed().
        waitFor(() -> list.getAdapter().getCount() == 3);
        banks.findViewById(R.id.paymentcenter_bindcard_supportedbanklist_activity_creditType_rb).performClick();
        // Checked without waitFor, so switching to credit cards must filter the list at once,
        // without another request.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("招商银行", list.getAdapter().getItem(0));
    }
}
