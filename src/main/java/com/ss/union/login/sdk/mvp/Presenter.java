package com.ss.union.login.sdk.mvp;

/**
 * View side of a presenter pair: the presenter hands itself over when it is created.
 */
public interface Presenter<T> {
    void setPresenter(T presenter);
}
