/*
 * Static helpers shared by the screens. They convert news entities into NewItem, open the detail,
 * login and download screens, set up the window's orientation and status bar, and run the version
 * check. The three startNewsDetailActivity overloads all lead to the one that takes an Intent and
 * a Bundle. createUpdateDialog chains ApiClient.requestVersion to a DialogUtils alert, comparing
 * the server's version code with the installed versionCode.
 */
package com.drabetro.cloud.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.ahxmt.ahjwjc.R;
import com.cmstopcloud.librarys.utils.DialogUtils;
import com.drabetro.cloud.activities.DetailNewsItemActivity;
import com.drabetro.cloud.activities.HomeAppCardActivity;
import com.drabetro.cloud.activities.LoginActivity;
import com.drabetro.cloud.api.ApiClient;
import com.drabetro.cloud.api.NewsApiCallbacks;
import com.drabetro.cloud.entities.ImportantNewsEntity;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewsItemEntity;
import com.drabetro.cloud.entities.SlideNewItem;
import com.drabetro.cloud.entities.VersionEntity;

import java.util.List;

public class ActivityUtils {
    public static int getThemeColor(Context context) {
        return ContextCompat.getColor(context, R.color.color_005558e);
    }

    public static NewItem importantNewsToNewItem(ImportantNewsEntity.ImportantNews news) {
        // Copies only the content id, title, url and app id into the new item.
        return new NewItem(news.getContentid(), news.getTitle(), news.getUrl(), news.getAppid());
    }

    public static NewItem slideNewItemToNewItem(SlideNewItem slide) {
        // Copies the same four fields as importantNewsToNewItem.
        return new NewItem(slide.getContentid(), slide.getTitle(), slide.getUrl(), slide.getAppid());
    }

    /**
     * Opens the news detail screen with the bundle's "entity" (a NewsItemEntity). Every kind of
     * news, whatever its appId, opens in the one detail screen.
     */
    public static void startNewsDetailActivity(Context context, int appId, Intent intent, Bundle bundle,
                                               NewItem item, int from) {
        // setClass replaces any component the caller put on the intent, and the bundle's extras
        // are added to whatever extras the intent already carries. When context is not an
        // Activity, Android requires FLAG_ACTIVITY_NEW_TASK on the intent, and this method does
        // not add it.
        intent.setClass(context, DetailNewsItemActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void startNewsDetailActivity(Context context, int appId, Intent intent, Bundle bundle,
                                               NewItem item, boolean fromList) {
        // fromList is dropped; this always continues with from 0.
        startNewsDetailActivity(context, appId, intent, bundle, item, 0);
    }

    public static void startNewsDetailActivity(Context context, int position, List<NewItem> list) {
        // Packs the whole list and the tapped position under "entity", so the detail screen
        // receives every item, not only the tapped one. A position outside the list throws at
        // list.get below.
        NewsItemEntity entity = new NewsItemEntity();
        entity.setPosition(position);
        entity.setLists(list);
        Bundle bundle = new Bundle();
        // The list travels inside a Serializable entity, so the List implementation and its items
        // must serialize.
        bundle.putSerializable("entity", entity);
        NewItem item = list.get(position);
        startNewsDetailActivity(context, item.getAppid(), new Intent(), bundle, item, 0);
    }

    /**
     * Keeps the screen upright.
     */
    public static void initActivity(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Lets the content draw under a transparent status bar; the home keeps a spacer of its height.
     */
    public static void setStatusBarTransparent(Activity activity) {
        // FLAG_TRANSLUCENT_STATUS overrides a status bar colour, so it is cleared first.
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to take effect.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // LAYOUT_FULLSCREEN lets content extend under the status bar; LAYOUT_STABLE keeps the
        // insets the same when the bars change.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Asks the server for the newest version and, when it is newer than this one, offers to open
     * its download address.
     */
    public static void createUpdateDialog(final Activity activity) {
        ApiClient.getInstance().requestVersion(activity, new NewsApiCallbacks.Callback<VersionEntity>() {
            @Override
            public void onFailure(String errorStr) {
                Log.w("ActivityUtils", "update check failed: " + errorStr);
            }

            @Override
            public void onSuccess(final VersionEntity version) {
                // Ends without a dialog when there is no version, when the server code is not
                // greater than the installed one (server 12 against installed 12 shows nothing),
                // or when the activity is finishing, because a dialog cannot attach to a finishing
                // activity.
                if (version == null || version.getCode() <= versionCodeOf(activity) || activity.isFinishing()) {
                    return;
                }
                DialogUtils.getInstance(activity).createAlertDialog(activity.getString(R.string.new_version),
                        version.getName(), activity.getString(R.string.update), activity.getString(R.string.cancel),
                        new DialogUtils.OnAlertDialogListener() {
                            @Override
                            public void onPositiveClick(Dialog dialog, View view) {
                                dialog.dismiss();
                                // ACTION_VIEW hands the version's URL to whichever app handles it.
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.getUrl())));
                            }

                            @Override
                            public void onNegativeClick(Dialog dialog, View view) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });
    }

    /**
     * Returns 0 when the package is not found, so any server code above 0 then counts as newer.
     */
    private static int versionCodeOf(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Stand-in for the share SDK's set-up: sharing is not part of this build, so there is nothing
     * to prepare.
     */
    public static void initShareSDKData(Context context) {
        Log.i("ActivityUtils", "share SDK not in this build");
    }

    public static void showPermDialog(Activity activity, int msgRes, DialogUtils.OnAlertDialogListener listener) {
        // A null title gives an alert with only the message and the OK and cancel buttons.
        DialogUtils.getInstance(activity).createAlertDialog(null, activity.getString(msgRes),
                activity.getString(R.string.ok), activity.getString(R.string.cancel), listener).show();
    }

    public static boolean isHomeActivity(Activity activity) {
        // instanceof, so subclasses of HomeAppCardActivity also count as home.
        return activity instanceof HomeAppCardActivity;
    }

    public static void startLoginActivity(Context context, int loginType) {
        // The login type travels as the int extra "loginType"; the same FLAG_ACTIVITY_NEW_TASK
        // rule applies for a context that is not an Activity.
        context.startActivity(new Intent(context, LoginActivity.class).putExtra("loginType", loginType));
    }
}
