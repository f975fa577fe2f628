package com.quatalia.farmxtension.ui.training;

import com.quatalia.farmxtension.data.DataManager;
import com.quatalia.farmxtension.data.local.KtvDbHelper;
import com.quatalia.farmxtension.data.remote.worker.DownloadDataWorker;
import com.quatalia.farmxtension.data.remote.worker.SyncKtvDownloadEventWorkerTrainingV2;
import com.quatalia.farmxtension.injection.ConfigPersistent;
import com.quatalia.farmxtension.ui.base.BasePresenter;
import com.quatalia.farmxtension.ui.base.MvpView;
import com.quatalia.farmxtension.util.AppHelper;

import java.util.UUID;

import javax.inject.Inject;

/**
 * Presenter of the training screens.
 */
@ConfigPersistent
public class TrainingPresenter extends BasePresenter<MvpView> {

    private final DataManager mDataManager;

    @Inject
    public TrainingPresenter(DataManager dataManager) {
        mDataManager = dataManager;
    }

    /**
     * Queues the download of the signed-in user's trainings: the server setting
     * download_training_modul followed by the user id; SyncKtvDownloadEventWorkerTrainingV2 stores
     * them. Returns the id of that last work.
     */
    public UUID downloadTrainings() {
        String url = KtvDbHelper.getKtvSetting("download_training_modul") + AppHelper.getCurrUser();
        return DownloadDataWorker.request(url, SyncKtvDownloadEventWorkerTrainingV2.class);
    }
}
