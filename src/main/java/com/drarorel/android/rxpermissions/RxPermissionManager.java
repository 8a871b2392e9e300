/*
 * Requests one runtime permission through RxJava and reports the outcome through a three-way
 * callback, and can also show a dialog that sends the user to the app's system settings page.
 * executePermission takes the one-item trigger stream from execute() and passes it through the
 * transformer from ensureEach. It then sorts each resulting Permission into granted, denied once,
 * or denied with never ask again. The dialog and the settings intent work apart from the request
 * path.
 */
package com.drarorel.android.rxpermissions;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.drarorel.android.cnkilaw.R;
import com.drarorel.android.rxpermissions.view.VisibleSubcribe;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;

public class RxPermissionManager {
    private static final String TAG = "RxPermissionManager";

    /**
     * Receives the outcome of executePermission; each method gets the permission name, and a null
     * callback means no one is told.
     */
    public interface RxPermissionRequestCallback {
        void granted(String permission);
        void deniedOnce(String permission);
        void deniedWithNeverAskAgain(String permission);
    }

    public static void executePermission(Activity activity, final String checkPermission, final RxPermissionRequestCallback callBack) {
        // Before Android 6.0 (API 23) permissions are granted at install time, so the callback
        // hears granted at once and no request is made.
        boolean is = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        if (!is) {
            if (callBack != null) {
                callBack.granted(checkPermission);
            }
            return;
        }
        RxPermissions rxPermissions = new RxPermissions(activity);
        rxPermissions.setLogging(true);
        // Must be called on the main thread, because the trigger source checks for it when it is
        // subscribed.
        RxPermissionManager.execute()
                .compose(rxPermissions.ensureEach(checkPermission))
                .subscribe(new Action1<Permission>() {
                               @Override
                               public void call(Permission permission) {

                                   String name = permission.name;
                                   // Granted wins; otherwise a permission whose rationale may
                                   // still be shown counts as denied once, and one without it is
                                   // treated as never ask again.
                                   if (permission.granted) {
                                       Log.i(TAG, "granted");
                                       if (callBack != null) {
                                           callBack.granted(name);
                                       }
                                   } else if (permission.shouldShowRequestPermissionRationale) {
                                       Log.i(TAG, "Denied permission once");
                                       if (callBack != null) {
                                           callBack.deniedOnce(name);
                                       }
                                   } else {
                                       Log.i(TAG, "Denied permission with ask never again");
                                       if (callBack != null) {
                                           callBack.deniedWithNeverAskAgain(name);
                                       }
                                   }
                               }
                           },
                        new Action1<Throwable>() {
                            // Errors are only logged; no callback method runs for them.
                            @Override
                            public void call(Throwable t) {
                                Log.i(TAG, "t=" + t);
                            }
                        },
                        new Action0() {
                            @Override
                            public void call() {
                                Log.i(TAG, "call");
                            }
                        }
                );

    }

    public static void showPermissionSettingDialog(final Activity activity) {
        // Cancel only dismisses; OK dismisses and then opens the app's details page in system
        // settings, and tapping outside also dismisses.
        final Dialog dialog = new Dialog(activity, R.style.style_dialog_add_pic);
        View dialogView = View.inflate(activity, R.layout.dialog_set_permission, null);
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(true);
        TextView cancel = (TextView) dialogView.findViewById(R.id.tv_cancel_dialog_set_permission);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView ok = (TextView) dialogView.findViewById(R.id.tv_ok_dialog_set_permission);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = getAppDetailSettingIntent(activity);
                activity.startActivity(intent);
            }
        });
        dialog.show();
    }

    private static Intent getAppDetailSettingIntent(Context context) {
        Intent intent = new Intent();
        // NEW_TASK lets the intent start even when the given context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // API 9 and later use the standard details action with a package URI built from this app's
        // package name; the second branch covers every lower level through the settings app's
        // InstalledAppDetails screen.
        if (Build.VERSION.SDK_INT >= 9) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        return intent;
    }

    /**
     * Trigger stream for ensureEach: it emits a single null item on subscription and does not
     * complete.
     */
    private static Observable<Void> execute() {
        return Observable.create(new VisibleSubcribe());
    }
}
