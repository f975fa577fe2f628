package com.quatalia.farmxtension.ui.main;

import com.quatalia.farmxtension.ui.base.MvpView;

/**
 * The main screen, as MainPresenter sees it.
 */
public interface MainMvpView extends MvpView {
}
