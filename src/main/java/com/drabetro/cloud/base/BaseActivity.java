/*
 * Template for plain screens: a subclass supplies the layout id and the data and view hooks. All
 * three hooks run after setContentView, so findView already resolves ids in initData. Shared
 * helpers set up the title bar, close a screen with an animation, cancel requests, hide the
 * keyboard and show toasts.
 */
package com.drabetro.cloud.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.ahxmt.ahjwjc.R;
import com.cmstopcloud.librarys.utils.AnimationUtil;
import com.cmstopcloud.librarys.utils.BgTool;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.loopj.android.http.RequestHandle;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Base of the plain screens: onCreate sets the layout, then runs initData, initView and
 * afterViewInit in that order.
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {
    protected ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the hooks run, so subclasses can use it in initData. The shared loader must
        // have been configured with init before it displays images.
        imageLoader = ImageLoader.getInstance();
        setContentView(getLayoutId());
        initData(savedInstanceState);
        initView();
        afterViewInit();
    }

    protected abstract int getLayoutId();

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void initView();

    protected abstract void afterViewInit();

    /**
     * T is inferred from the assignment, so a mismatched type fails with ClassCastException at the
     * caller.
     */
    protected <T extends View> T findView(int id) {
        return findViewById(id);
    }

    /**
     * The title bar of layout_title_bar: its back button closes the screen through onClick.
     */
    protected void initTitleBar(CharSequence title) {
        // Both title bar ids must exist in the layout, or these calls throw NullPointerException.
        TextView backButton = findView(R.id.tx_indicatorright);
        BgTool.setTextBgIcon(this, backButton, R.string.txicon_top_back_48);
        backButton.setOnClickListener(this);
        ((TextView) findView(R.id.tx_indicatorcentra)).setText(title);
    }

    protected void finishActi(Activity activity, int anim) {
        activity.finish();
        // Finishes the given activity, which need not be this one, then applies its exit
        // animation.
        AnimationUtil.setAcitiityAnimation(activity, anim);
    }

    protected void cancelApiRequest(Context context, RequestHandle request) {
        if (request != null) {
            // true interrupts a request already running. A null handle is skipped, so calling
            // before any request was made is fine.
            request.cancel(true);
        }
    }

    protected void closeKeyboard() {
        // With no focused view there is no window token, so nothing is hidden.
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    protected void showToast(int resId) {
        ToastUtils.show(this, getString(resId));
    }

    protected void showToast(String text) {
        ToastUtils.show(this, text);
    }
}
