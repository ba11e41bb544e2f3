/*
 * Exercises the library's base application and PermissionActivity through a small camera screen
 * built on them. App is installed as the test application, so its start-up runs before every test.
 * CameraScreen asks for the camera permission, counts grant callbacks and retry clicks, and puts
 * the shared state view into loading when data loading starts. The tests drive the lifecycle
 * through ActivityController and check the activity registry, the permission flow and the state
 * view's modes. They also check that the loading dialog goes away with its activity.
 */
package com.global.team.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.global.team.library.base.BasicApplication;
import com.global.team.library.framework.index.PermissionActivity;
import com.global.team.library.utils.broadcast.BackgroundReceiver;
import com.global.team.library.utils.common.ActivityStack;
import com.global.team.library.utils.file.AppCacheDir;
import com.global.team.library.utils.service.BackgroundService;
import com.global.team.library.widget.ActivityBinder;
import com.global.team.library.widget.LoadingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The base application and activity: start-up work, activity tracking, permissions, the state view. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BasicFrameTest.App.class)
public class BasicFrameTest {

    /**
     * The smallest concrete application: build type 0, with itself as the child application.
     */
    public static class App extends BasicApplication {
        @Override public int getBuildType() {
            return 0;
        }

        @Override public Application getChildApplication() {
            return this;
        }
    }

    /**
     * The counters let the tests assert how often the base class called back.
     */
    public static class CameraScreen extends PermissionActivity {
        int grantedCalls;
        int retries;

        @Override protected String[] getRequiredPermissions() {
            return new String[]{Manifest.permission.CAMERA};
        }

        @Override protected void onPermissionsGranted() {
            grantedCalls++;
        }

        @Override protected int getLayoutResId() {
            return R.layout.tlib_state_view;
        }

        @Override protected void initViews() {
            // A retry click on the bound state view increments retries.
            ActivityBinder.with(this).bind(this, new View.OnClickListener() {
                @Override public void onClick(View v) {
                    retries++;
                }
            });
        }

        @Override protected void initData() {
            // Loading shows as soon as data loading starts, which is what the third test sees
            // right after setup.
            ActivityBinder.with(this).showLoading();
        }
    }

    @Test
    public void applicationStartsServiceMakesFoldersAndTracksActivities() {
        Application app = RuntimeEnvironment.getApplication();
        // Start-up launched BackgroundService. getNextStartedService removes that launch from the
        // queue, so the later check sees only the receiver's launch.
        assertEquals(BackgroundService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Start-up also created the folder that holds the patch file.
        assertTrue(AppCacheDir.getInstance().getPatchFile().getParentFile().isDirectory());

        // Counts are taken relative to this starting value rather than from zero.
        int started = ActivityStack.getActivities().size();
        ActivityController<CameraScreen> controller = Robolectric.buildActivity(CameraScreen.class).setup();
        assertTrue(ActivityStack.getAllActivities().contains(controller.get()));
        // getActivities gains the screen once it is resumed and loses it after stop, while
        // getAllActivities keeps it until destroy.
        assertEquals(started + 1, ActivityStack.getActivities().size());
        controller.pause().stop();
        assertEquals(started, ActivityStack.getActivities().size());
        controller.destroy();
        assertFalse(ActivityStack.getAllActivities().contains(controller.get()));

        // A boot-completed broadcast makes the receiver start the service again.
        new BackgroundReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(BackgroundService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void permissionScreenAsksOnceThenRunsOnEveryResumeOnceGranted() {
        ActivityController<CameraScreen> controller = Robolectric.buildActivity(CameraScreen.class).setup();
        CameraScreen screen = controller.get();
        assertEquals(0, screen.grantedCalls);
        // Setup asks once, for exactly the one camera permission.
        assertEquals(1, shadowOf(screen).getLastRequestedPermission().requestedPermissions.length);

        // Resuming while the permission is still missing reports no grant.
        controller.pause().resume();
        assertEquals(0, screen.grantedCalls);

        // A denial in the result leaves the count at zero.
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(0, screen.grantedCalls);

        // The shadow must also hold the permission, so any check the base class makes agrees with
        // the granted result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, screen.grantedCalls);
        controller.pause().resume();
        // Each later resume with the permission held reports a grant again, giving 2.
        assertEquals(2, screen.grantedCalls);
    }

    @Test
    public void stateViewShowsLoadingThenErrorWithRetryAndIsClearedOnDestroy() {
        // Granting up front lets the screen go straight past the permission step.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<CameraScreen> controller = Robolectric.buildActivity(CameraScreen.class).setup();
        CameraScreen screen = controller.get();
        View state = screen.findViewById(ActivityBinder.STATE_VIEW_ID);
        assertEquals(View.VISIBLE, state.getVisibility());
        // initData put the state view in loading mode.
        assertEquals(View.VISIBLE, screen.findViewById(ActivityBinder.loadingViewId).getVisibility());

        ActivityBinder.with(screen).setErrorText("offline");
        ActivityBinder.with(screen).showError();
        // Error mode hides the loading indicator and shows the text set just before.
        assertEquals(View.GONE, screen.findViewById(ActivityBinder.loadingViewId).getVisibility());
        assertEquals("offline", ((TextView) screen.findViewById(R.id.tlib_state_message)).getText().toString());
        screen.findViewById(ActivityBinder.RETRY_VIEW_ID).performClick();
        assertEquals(1, screen.retries);

        ActivityBinder.with(screen).showContent();
        // Content mode hides the whole state view.
        assertEquals(View.GONE, state.getVisibility());

        LoadingDialog.show(screen, R.string.loading, true);
        assertTrue(LoadingDialog.isShowing());
        // Destroying the activity dismisses the loading dialog shown over it.
        controller.pause().stop().destroy();
        assertFalse(LoadingDialog.isShowing());
    }
}
