/*
 * Base RxJava subscriber for API calls: subclasses supply onNext and may override onErrorInfo,
 * which onError calls only for ApiStore.ApiError.
 */
package com.xy.caryzcatch.util;

import android.support.annotation.CallSuper;

import com.xy.caryzcatch.model.EventBusMode;

import rx.Subscriber;

public abstract class HttpSubscriber<T> extends Subscriber<T> {
    @Override
    public void onCompleted() {
    }

    @CallSuper
    @Override
    public void onError(Throwable e) {
        if (e == null)
            return;
        if (e instanceof ApiStore.ApiError) {
            // Error code 100 logs the user out: a logout event is posted and stored login data
            // cleared before onErrorInfo runs. Overrides of onError must call super to keep this.
            if (((ApiStore.ApiError) e).getErrorCode() == 100) {
                EventBusMode ebm = new EventBusMode();
                ebm.setType(EventBusMode.ONLogoutSuccess);
                EventBusManager.getInstance().getGlobalEventBus().post(ebm);
                SharedPreferenceUtil.getInstance().logout();
            }
            onErrorInfo((ApiStore.ApiError) e);
        }
        e.printStackTrace();
    }

    public void onErrorInfo(ApiStore.ApiError e) {
    }

    @Override
    public abstract void onNext(T t);
}
