/*
 * Source for an Observable that emits one null item to a subscriber that is still subscribed and
 * never completes or fails by itself.
 */
package com.drarorel.android.rxpermissions.view;

import android.view.View;

import com.jakewharton.rxbinding.internal.Preconditions;

import rx.Observable;
import rx.Subscriber;
import rx.android.MainThreadSubscription;

public final class VisibleSubcribe implements Observable.OnSubscribe<Void> {
    final View view;

    VisibleSubcribe(View view) {
        this.view = view;
    }

    public VisibleSubcribe() {
        this.view = null;
    }

    @Override
    public void call(final Subscriber<? super Void> subscriber) {
        // Subscribing off the main thread fails here, before anything is emitted.
        Preconditions.checkUiThread();

        if (!subscriber.isUnsubscribed()) {
            subscriber.onNext(null);
        }
        // The attached subscription has an empty unsubscribe hook, so unsubscribing frees nothing.
        MainThreadSubscription subscription = new MainThreadSubscription() {
            @Override
            protected void onUnsubscribe() {
            }
        };
        subscriber.add(subscription);
    }
}
