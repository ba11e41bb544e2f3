/*
 * Exercises LocalDataDao's search history and downline rows in a single test, because getInstance
 * hands back one instance shared by the whole process. Search history is kept per user, newest
 * first, and a repeated term is listed once. Downline rows saved under user "0" are read for any
 * user. A user's own save or delete of a goods id removes the matching "0" row, so guest rows move
 * over to that user.
 */
package com.valvato.wzhouhui.logic.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.valvato.wzhouhui.modelCart.bean.BeanDownline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/** The local database: search history and the goods a user came to from a store (downline). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalDataDaoTest {

    @Test
    public void readsAndWritesSearchHistoryAndDownlineRows() throws Exception {
        // the one instance of the process: the only test here that opens it
        LocalDataDao dao = LocalDataDao.getInstance(RuntimeEnvironment.getApplication());
        dao.saveSearchHistory("7", "tea");
        // The short sleeps give each row its own timestamp, so the newest-first order checked
        // below cannot tie.
        Thread.sleep(2);
        dao.saveSearchHistory("7", "rice");
        Thread.sleep(2);
        dao.saveSearchHistory("7", "tea");
        dao.saveSearchHistory("8", "milk");

        // Saving "tea" again after "rice" moves it to the front instead of listing it twice, and
        // user "8"'s row stays apart from user "7"'s.
        assertEquals(Arrays.asList("tea", "rice"), dao.getSearchHistory("7"));
        dao.clearSearchHistory("7");
        assertTrue(dao.getSearchHistory("7").isEmpty());
        assertEquals(Arrays.asList("milk"), dao.getSearchHistory("8"));

        // downline: guest rows are read for every user and go when the user saves or deletes the goods
        dao.saveDownline("0", "g1", "{\"from\":\"qr\",\"store_id\":\"5\",\"staff_id\":\"9\"}");
        Thread.sleep(2);
        // An extra that is not JSON still stores a row; on reading, its from value comes back as
        // an empty string rather than failing.
        dao.saveDownline("0", "g2", "not json");

        ArrayList<BeanDownline> list = dao.getDownlineList("7");
        assertEquals(2, list.size());
        assertEquals("g1", list.get(0).getGoodsId());
        assertEquals("qr", list.get(0).getFrom_downline());
        assertEquals("5", list.get(0).getStore_id());
        assertEquals("", list.get(1).getFrom_downline());
        assertTrue(list.get(0).getTime() > 0);

        // Saving g1 for user "7" takes over the guest row: user "7" still sees two rows (g1 plus
        // guest g2), while user "0" is left with g2 only.
        dao.saveDownline("7", "g1", null);
        assertEquals(2, dao.getDownlineList("7").size());
        assertEquals(1, dao.getDownlineList("0").size());

        dao.deleteDownline("7", "g2");
        list = dao.getDownlineList("7");
        assertEquals(1, list.size());
        assertEquals("g1", list.get(0).getGoodsId());
    }
}
