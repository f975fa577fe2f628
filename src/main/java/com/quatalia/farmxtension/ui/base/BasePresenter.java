/*
 * Base presenter that holds one view reference between attachView and detachView; getMvpView
 * returns null after detach, and checkViewAttached throws MvpViewNotAttachedException when no view
 * is attached.
 */
package com.quatalia.farmxtension.ui.base;

/**
 * Base class of the presenters: holds the attached view.
 */
public class BasePresenter<T extends MvpView> {

    private T mMvpView;

    public void attachView(T mvpView) {
        mMvpView = mvpView;
    }

    public void detachView() {
        mMvpView = null;
    }

    public boolean isViewAttached() {
        return mMvpView != null;
    }

    public T getMvpView() {
        return mMvpView;
    }

    /**
     * The exception is unchecked, so presenters can call this without declaring it.
     */
    protected void checkViewAttached() {
        if (!isViewAttached()) {
            throw new MvpViewNotAttachedException();
        }
    }

    public static class MvpViewNotAttachedException extends RuntimeException {
        public MvpViewNotAttachedException() {
            super("Please call Presenter.attachView(MvpView) before requesting data to the Presenter");
        }
    }
}
