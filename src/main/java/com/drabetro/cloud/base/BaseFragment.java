/*
 * Sets out the lifecycle shared by every page. onAttach caches the activity and the image loader.
 * onCreateView builds the view once through the subclass hooks; on later calls it detaches the
 * kept root from its old parent before returning it. The empty public hooks let a container call
 * data, tab and page events on any page. checkPerms reuses BaseFragmentActivity's helpers, so
 * pages and the home screen agree on what counts as missing or denied.
 */
package com.drabetro.cloud.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drabetro.cloud.entities.MenuEntity;
import com.drabetro.cloud.fragments.LinkFragment;
import com.loopj.android.http.RequestHandle;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Base of every page. The view is inflated once and kept: initData, initView and afterViewInit
 * run on the first onCreateView only. The tab and page hooks below do nothing unless a page
 * overrides them.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    /** Asked through the activity, which hands the answer on to its local pages. */
    public static final int REQUEST_PERMISSIONS = 200;
    /**
     * Null until onAttach, so checkPerms must not run before the page is attached.
     */
    protected Activity currentActivity;
    protected ImageLoader imageLoader;
    public boolean secondNavIsTop;
    /**
     * Starts at -1; nothing in this class changes it.
     */
    public int topTitleHeight = -1;
    protected LinkFragment.ChangeViewByLinkListener changeViewByLink;
    protected OnPageSelectedListener pageSelectedListener;
    /**
     * Outlives onDestroyView, so the next onCreateView reuses the same views and their state
     * instead of inflating again.
     */
    private View rootView;
    private PermissionCallback permissionCallback;

    /**
     * Adds nothing to the activity's interface, so the same noPermission contract applies.
     */
    public interface PermissionCallback extends BaseFragmentActivity.PermissionCallback {
    }

    public interface OnPageSelectedListener {
        void onPageSelected(int position, int pageCount);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        currentActivity = getActivity();
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On a later call the kept root may still belong to the previous container. A View can
        // have only one parent, so it is removed first, or adding it again would throw
        // IllegalStateException.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            // savedInstanceState reaches initData only on this first creation; later recreations
            // skip the hooks.
            initData(savedInstanceState);
            initView(rootView);
            afterViewInit();
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    protected abstract int getLayoutId();

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void initView(View root);

    protected abstract void afterViewInit();

    protected <T extends View> T findView(int id) {
        // Works only after the first onCreateView; before that rootView is null.
        return rootView.findViewById(id);
    }

    protected <T extends View> T findView(View parent, int id) {
        return parent.findViewById(id);
    }

    public void setChangeViewByLink(LinkFragment.ChangeViewByLinkListener changeViewByLink) {
        this.changeViewByLink = changeViewByLink;
    }

    public void bindData(MenuEntity menuEntity) {
    }

    public void resetIsComeOnFind(boolean isFindComeOn) {
    }

    public void reloadData() {
    }

    public void reloadWebView() {
    }

    public void onTabResumeFragment() {
    }

    public void onTabPauseFragment() {
    }

    public void onFragmentResume() {
    }

    public void onFragmentPause() {
    }

    public void goBack() {
    }

    public boolean isNeedBack() {
        return false;
    }

    public void hideSearchView() {
    }

    public void showSearchView() {
    }

    protected void cancelApiRequest(Context context, RequestHandle request) {
        if (request != null) {
            request.cancel(true);
        }
    }

    protected void setPermissionCallback(PermissionCallback callback) {
        permissionCallback = callback;
    }

    /**
     * @return true when every permission is granted; otherwise they are requested through the
     * activity and the answer reaches the PermissionCallback
     */
    protected boolean checkPerms(String[] permissions) {
        List<String> missing = BaseFragmentActivity.missingOf(currentActivity, permissions);
        if (missing.isEmpty()) {
            return true;
        }
        // Asking through the activity sends the result to the activity first. Code 200 differs
        // from the activity's own 100, so the activity can tell the two apart and pass this one
        // on.
        ActivityCompat.requestPermissions(currentActivity, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // noPermission runs for every answer with this code; the list is empty when everything was
        // granted.
        if (requestCode == REQUEST_PERMISSIONS && permissionCallback != null) {
            permissionCallback.noPermission(BaseFragmentActivity.deniedOf(permissions, grantResults));
        }
    }
}
