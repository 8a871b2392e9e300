/*
 * Gives a transformer that, for each item the trigger emits, checks every asked permission on the
 * activity and emits one Permission for each, in the order asked. It only reads the current state;
 * nothing here asks the user.
 */
package com.drarorel.android.rxpermissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

/** Turns each trigger item into one Permission per asked name, read from checkSelfPermission. */
public class RxPermissions {
	private static final String TAG = "RxPermissions";
	private final Activity mActivity;
	private boolean mLogging;

	public RxPermissions(Activity activity) {
		mActivity = activity;
	}

	public void setLogging(boolean logging) {
		mLogging = logging;
	}

	public Observable.Transformer<Object, Permission> ensureEach(final String... permissions) {
		return new Observable.Transformer<Object, Permission>() {
			@Override
			public Observable<Permission> call(Observable<Object> trigger) {
				return trigger.flatMap(new Func1<Object, Observable<Permission>>() {
					@Override
					public Observable<Permission> call(Object o) {
						List<Permission> list = new ArrayList<Permission>();
						for (String name : permissions) {
							// Activity.checkSelfPermission needs API level 23 or above.
							boolean granted = mActivity.checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED;
							if (mLogging) {
								Log.d(TAG, name + " granted " + granted);
							}
							// The rationale flag is false when the permission is granted, and is
							// asked for only otherwise.
							list.add(new Permission(name, granted, !granted
									&& mActivity.shouldShowRequestPermissionRationale(name)));
						}
						// An empty permissions list makes each trigger yield no items.
						return Observable.from(list);
					}
				});
			}
		};
	}
}
