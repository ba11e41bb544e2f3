/*
 * Activity base that checks the permissions the subclass lists on every resume, using request code
 * 1. It either reports them granted or asks for them through PermissionChecker. The checker is
 * created after BasicActivity.onCreate and tracks whether a request is in flight, so a resume
 * while the prompt is open does not ask again. Grant results for code 1 update the checker, and
 * onPermissionsGranted is called only when every permission was granted.
 */
package com.global.team.library.framework.index;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.global.team.library.base.BasicActivity;
import com.global.team.library.utils.common.PermissionChecker;

public abstract class PermissionActivity extends BasicActivity {
    private PermissionChecker permissionChecker;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionChecker = new PermissionChecker(this);
    }

    @Override protected void onResume() {
        super.onResume();
        // While the permissions are held, onGranted and onPermissionsGranted run on each resume,
        // not just once.
        if (permissionChecker.hasPermissions(getRequiredPermissions())) {
            permissionChecker.onGranted();
            onPermissionsGranted();
        } else {
            if (!permissionChecker.isRequesting()) {
                // The system prompt is shown only when handleRationale returns false.
                if (!permissionChecker.handleRationale(1, getRequiredPermissions())) {
                    permissionChecker.requestPermissions(this, getRequiredPermissions(), 1);
                }
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                // Empty results, which a cancelled request produces, count as denied, and so does
                // any single non-granted entry; for example, [GRANTED, DENIED] is a denial.
                boolean notGranted = true;
                // If request is cancelled, the result arrays are empty.
                if (grantResults != null && grantResults.length > 0) {
                    notGranted = false;
                    for (int grantResult : grantResults)
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            notGranted = true;
                            break;
                        }
                }
                if (notGranted) {
                    permissionChecker.onDenied();
                } else {
                    permissionChecker.onGranted();
                    onPermissionsGranted();
                }
                break;
            }
        }
    }

    protected abstract String[] getRequiredPermissions();

    protected abstract void onPermissionsGranted();
}
