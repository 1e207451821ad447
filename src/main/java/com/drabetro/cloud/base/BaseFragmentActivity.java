/*
 * Base of the fragment-hosting screens. onCreate runs the layout and the hooks in the same order
 * as BaseActivity. checkPerms narrows a set of permissions to those not yet granted, asks only for
 * those with code 100, and reports the outcome through the PermissionCallback. missingOf and
 * deniedOf are package-private statics that BaseFragment also calls.
 */
package com.drabetro.cloud.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the home screen: the same hooks as BaseActivity, on a support FragmentActivity, plus
 * runtime permission requests answered through a PermissionCallback.
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Differs from BaseFragment's 200, so this handler ignores results meant for pages.
     */
    private static final int REQUEST_PERMISSIONS = 100;
    /**
     * Only one callback is held: setting another replaces it, and with none set the results are
     * dropped.
     */
    private PermissionCallback permissionCallback;

    public interface PermissionCallback {
        /**
         * @param stillMissing the permissions not granted; empty when all were granted
         */
        void noPermission(List<String> stillMissing);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initData(savedInstanceState);
        initView();
        afterViewInit();
    }

    protected abstract int getLayoutId();

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void initView();

    protected abstract void afterViewInit();

    protected <T extends View> T findView(int id) {
        return findViewById(id);
    }

    protected void setPermissionCallback(PermissionCallback callback) {
        permissionCallback = callback;
    }

    /**
     * @return true when every permission is granted; otherwise they are requested and the answer
     * reaches the PermissionCallback
     */
    protected boolean checkPerms(String[] permissions) {
        List<String> missing = missingOf(this, permissions);
        if (missing.isEmpty()) {
            return true;
        }
        // Asks only for the missing permissions, so already granted ones are not shown again. A
        // false return means the caller must wait for noPermission.
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS && permissionCallback != null) {
            permissionCallback.noPermission(deniedOf(permissions, grantResults));
        }
    }

    static List<String> missingOf(Context context, String[] permissions) {
        // Keeps the order given. Camera granted and location not gives [location]. Empty input
        // gives an empty list, which checkPerms treats as all granted.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    static List<String> deniedOf(String[] permissions, int[] grantResults) {
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A cancelled request can return an empty grantResults. Then every permission counts
            // as denied, and the length check also keeps the index in range.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        return denied;
    }
}
