/*
 * Base class for rx subscribers that only care about values: onNext goes to call and completion is
 * ignored. An error with a message becomes a toast through showToast, which subclasses may
 * override; an error without one shows nothing.
 */
package com.torvinor.module.platform.http;

import com.landaren.combo.support.ToastUtils;

import rx.Subscriber;

/** An rx Subscriber that takes the one value in {@link #call} and shows an error's message. */
public abstract class SimpleSubscriber<T> extends Subscriber<T> {

    public abstract void call(T t);

    @Override
    public void onNext(T t) {
        call(t);
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        if (e != null && e.getMessage() != null) {
            showToast(e.getMessage());
        }
    }

    public void showToast(String msg) {
        ToastUtils.show(msg);
    }
}
