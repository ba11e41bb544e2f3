/*
 * Exercises LimitedAgeDiskCache with a limit of 60, which the test treats as seconds. A saved file
 * is found again by a later cache on the same folder. Once the file's modified time is pushed 120
 * seconds back, a new cache's get for the same URL returns a file that no longer exists.
 */
package com.solnedex.imageloader.cache.disc.impl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.File;

/** Cached images older than the limit are dropped when next asked for. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LimitedAgeDiskCacheTest {
    /**
     * Gives each test its own empty folder, removed afterwards.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void freshFilesAreKeptAndOldOnesDeleted() throws Exception {
        File dir = folder.newFolder("images");
        LimitedAgeDiskCache cache = new LimitedAgeDiskCache(dir, 60);
        // The third argument, a listener, is null here.
        cache.save("http://img/fresh.jpg", new ByteArrayInputStream(new byte[]{1, 2, 3}), null);
        assertTrue(cache.get("http://img/fresh.jpg").exists());

        // A second instance on the same folder has to find the file on disk rather than in the
        // first instance's memory.
        LimitedAgeDiskCache restarted = new LimitedAgeDiskCache(dir, 60);
        File old = restarted.get("http://img/fresh.jpg");
        // setLastModified returns false when the time can't be set; the assertion makes sure the
        // file really is 120 s old.
        assertTrue(old.setLastModified(System.currentTimeMillis() - 120 * 1000L));
        // A further fresh instance reads the backdated time. Because 120 s is past the 60 s limit,
        // the file is deleted on get.
        assertFalse(new LimitedAgeDiskCache(dir, 60).get("http://img/fresh.jpg").exists());
    }
}
