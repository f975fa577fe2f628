package com.quatalia.farmxtension.ui.main_events;

import com.quatalia.farmxtension.ui.base.MvpView;

import org.hisp.dhis.client.sdk.ui.models.ReportEntity;

import java.util.List;

/**
 * View of a program's event list: a first page, a further page, an error, or no events at all.
 */
public interface MainEventsMvpView extends MvpView {

    void onSuccess(List<ReportEntity> reportEntities);

    void onSuccessAppend(List<ReportEntity> reportEntities);

    void onError(String messageError);

    void onEmpty();
}
