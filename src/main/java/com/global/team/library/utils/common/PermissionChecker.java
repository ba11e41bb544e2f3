package com.global.team.library.utils.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.global.team.library.R;

/**
 * Runtime permissions of one activity: whether they are held, the request in progress and the
 * rationale shown before asking again for a permission the user has denied.
 */
public class PermissionChecker {
    private final Activity activity;
    private boolean requesting;

    public PermissionChecker(Activity activity) {
        this.activity = activity;
    }

    public boolean hasPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public boolean isRequesting() {
        return requesting;
    }

    public void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        requesting = true;
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * When a permission was denied before, explains why it is needed and asks again once the user
     * agrees; returns true if it did so.
     */
    public boolean handleRationale(final int requestCode, final String[] permissions) {
        boolean rationale = false;
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                rationale = true;
                break;
            }
        }
        if (!rationale) {
            return false;
        }
        requesting = true;
        new AlertDialog.Builder(activity)
                .setMessage(R.string.tlib_permission_rationale)
                .setCancelable(false)
                .setPositiveButton(R.string.tlib_sure, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(activity, permissions, requestCode);
                    }
                })
                .setNegativeButton(R.string.tlib_cancel, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        onDenied();
                        activity.finish();
                    }
                })
                .show();
        return true;
    }

    public void onGranted() {
        requesting = false;
    }

    public void onDenied() {
        requesting = false;
    }
}
