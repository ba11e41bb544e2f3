/*
 * Checks the rules under the photo flow without walking the whole flow. The release screen is
 * built straight from an intent that points at a prepared 320x320 JPEG, and the goods picker is
 * built straight after sign-in. The release test runs as a guest, because it never calls signIn,
 * so the server refuses the post.
 */
package com.valvato.wzhouhui.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.valvato.wzhouhui.ServerTestBase;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelZone.activity.PhotoAddGoodsInfo;
import com.valvato.wzhouhui.modelZone.activity.ZoneRealeseActivity;
import com.valvato.wzhouhui.modelZone.adapter.PhotoAddAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The rules the photo jobs rest on: what the release screen sends, and the goods picker's lists. */
@RunWith(RobolectricTestRunner.class)
public class ZonePhotoRulesTest extends ServerTestBase {

    /**
     * Writes a square JPEG to the cache dir and passes its path under the bitmap extra, the key
     * the process page uses when it opens this screen.
     */
    private ZoneRealeseActivity releaseScreen() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "processed.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Robolectric.buildActivity(ZoneRealeseActivity.class,
                new Intent().putExtra("bitmap", photo.getAbsolutePath())).setup().get();
    }

    @Test
    public void releaseNeedsFifteenCharactersAtMostFiveHundredAndASignedInUser() throws Exception {
        // Taken before any click, so the last assert can show that the guest's attempt added no
        // row.
        int before = server.state().table("posts").size();
        ZoneRealeseActivity release = releaseScreen();
        EditText text = (EditText) release.findViewById(R.id.text_input);
        // Three characters, well below the fifteen needed, so the local check refuses the text
        // before any request.
        text.setText("太短了");
        release.findViewById(R.id.release_button).performClick();
        assertEquals("请输入至少15个汉字！", ShadowToast.getTextOfLatestToast());
        // A local refusal leaves the button enabled, so the user can edit and try again.
        assertTrue(release.findViewById(R.id.release_button).isEnabled());

        StringBuilder longText = new StringBuilder();
        // 600 characters go in, but the field keeps only 500: input is capped at that length.
        for (int i = 0; i < 600; i++) {
            longText.append('好');
        }
        text.setText(longText);
        assertEquals(500, text.getText().length());

        // a guest's post is refused by the server; the screen stays, its button on again
        release.findViewById(R.id.release_button).performClick();
        waitFor(() -> "请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(release.findViewById(R.id.release_button).isEnabled());
        assertFalse(release.isFinishing());
        assertEquals(before, server.state().table("posts").size());
    }

    @Test
    public void goodsPickerListsViewedGoodsThenSearchResults() throws Exception {
        signIn();
        PhotoAddGoodsInfo picker = Robolectric.buildActivity(PhotoAddGoodsInfo.class).setup().get();
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.home_goods_listView);
        PhotoAddAdapter adapter = (PhotoAddAdapter) list.getAdapter();
        // Before any search, the list shows the user's viewed goods, a single item: goods 1001.
        waitFor(() -> adapter.getItemCount() == 1);
        assertEquals("1001", adapter.getPhotoList().get(0).getGoods_id());
        assertEquals("法国", adapter.getPhotoList().get(0).getCountry());

        // An empty search only shows the prompt toast.
        picker.findViewById(R.id.tv_search).performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());

        ((EditText) picker.findViewById(R.id.search_edit)).setText("洁面");
        picker.findViewById(R.id.tv_search).performClick();
        // A search replaces the viewed list, so waiting for a first item other than 1001 means the
        // results have arrived. Every result must then contain the search term.
        waitFor(() -> adapter.getItemCount() > 0 && !"1001".equals(adapter.getPhotoList().get(0).getGoods_id()));
        for (int i = 0; i < adapter.getItemCount(); i++) {
            assertTrue(adapter.getPhotoList().get(i).getGoods_name().contains("洁面"));
        }
    }
}
