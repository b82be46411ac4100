/*
 * Base presenter holding its view and a CompositeDisposable; clearDisposables disposes every added
 * subscription but leaves the container reusable for later addDisposable calls.
 */
package com.valtevo.lostoncampus.presenter;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class BasePresenter<V> {

    public V view;
    private CompositeDisposable disposables = new CompositeDisposable();

    protected BasePresenter(V v) {
        this.view = v;
    }

    public void addDisposable(Disposable d) {
        disposables.add(d);
    }

    public void clearDisposables() {
        disposables.clear();
    }

    public void start() {

    }
}
