/*
 * Presenter for the main screen that hands most of its work to DataManager. It pushes the
 * signed-in user's name, email, phone and app properties to the Freshchat SDK, then identifies the
 * user with a restore ID read from shared preferences. It also reports how many local records
 * still await upload by summing two database counts. It offers pass-throughs for clearing data,
 * migration and backup-on-logout.
 */
package com.quatalia.farmxtension.ui.main;

import android.content.Context;
import android.text.TextUtils;

import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatUser;
import com.freshchat.consumer.sdk.exception.MethodNotAllowedException;
import com.hbb20.CCPCountry;
import com.hbb20.CountryCodePicker;
import com.quatalia.farmxtension.BoilerplateApplication;
import com.quatalia.farmxtension.R;
import com.quatalia.farmxtension.data.DataManager;
import com.quatalia.farmxtension.data.local.KtvDbHelper;
import com.quatalia.farmxtension.injection.ConfigPersistent;
import com.quatalia.farmxtension.ui.base.BasePresenter;
import com.quatalia.farmxtension.ui.restore.RestoreDatabaseRepository;
import com.quatalia.farmxtension.util.AppHelper;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

@ConfigPersistent
public class MainPresenter extends BasePresenter<MainMvpView> {

    private final String TAG = MainPresenter.class.getSimpleName();
    private final DataManager mDataManager;
    private Disposable mDisposable;

    @Inject
    public MainPresenter(DataManager dataManager) {
        mDataManager = dataManager;
    }

    public void clearAllData(){
        mDataManager.clearAllData();
    }

    public void setupChat() {

        if (mDataManager.getUser() == null) {
            return;
        }

        String username = "farmX:" + mDataManager.getUserName();

    }

    public void setupFreshDeskUser() {

        // Without a stored user there is nothing to send, so the method leaves Freshchat
        // untouched.
        if (mDataManager.getUser() == null) {
            return;
        }

        try {
            String email = AppHelper.getCurrUser();
            FreshchatUser user = Freshchat.getInstance(BoilerplateApplication.mContext).getUser();
            user.setFirstName(mDataManager.getUser().name());
            user.setEmail(mDataManager.getUser().email());
            // The phone is sent only when it is non-empty and a country can be resolved from the
            // number. The dialing code gets a leading plus: a country with phone code 49 yields
            // "+49" alongside the full number.
            if (!TextUtils.isEmpty(mDataManager.getUser().phone())) {
                CCPCountry country = CCPCountry.getCountryForNumber(BoilerplateApplication.mContext,
                        CountryCodePicker.Language.ENGLISH, mDataManager.getUser().phone());
                if (country != null) {
                    user.setPhone(("+" + country.getPhoneCode()), mDataManager.getUser().phone());
                }
            }
            Freshchat.getInstance(BoilerplateApplication.mContext).setUser(user);

            // Extra properties attached to the Freshchat user: the app name from resources plus
            // fixed version and id strings.
            Map<String, String> customPropertyMap = new HashMap<>();
            customPropertyMap.put("appName", BoilerplateApplication.mContext.getString(R.string.app_name));
            customPropertyMap.put("appVersion", "0.54.52");
            customPropertyMap.put("appId", "com.quatalia.rubbertrace");

            Freshchat.getInstance(BoilerplateApplication.mContext).setUserProperties(customPropertyMap);

            // Null when no restore ID was ever saved under this key, in which case identifyUser is
            // called with null.
            String freshchatRestoreID = BoilerplateApplication.mContext.getSharedPreferences("com.quatalia.rubbertrace", Context.MODE_PRIVATE).getString("restoreId", null);
            Freshchat.getInstance(BoilerplateApplication.mContext).identifyUser(email, freshchatRestoreID);
        } catch (MethodNotAllowedException e) {
            e.printStackTrace();
        }
    }

    /**
     * A new repository is created on each call, and the result is whatever its doBackupLogout
     * reports.
     */
    public boolean doBackupLogout() {
        RestoreDatabaseRepository backupRepo = new RestoreDatabaseRepository();
        return backupRepo.doBackupLogout();
    }

    public void triggerMigration() {
        mDataManager.triggerMigration();
    }

    @Override
    public void attachView(MainMvpView mvpView) {
        super.attachView(mvpView);
    }

    @Override
    public void detachView() {
        super.detachView();
        // The null check lets detach run when nothing was subscribed.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }

    /**
     * @return count of unsynced events and training states
     */
    public long countUnsyncedData(){
        String countEventsStr;
        try {
            // Counts joined rows, so an event with two pending StateFlow rows counts twice. An
            // empty result or any exception becomes 0.
            countEventsStr = KtvDbHelper.getInstance().getValue("SELECT COUNT(*)\n" +
                    "FROM EventFlow e\n" +
                    "JOIN StateFlow s ON e.uId = s.eventUid\n" +
                    "WHERE s.`action` IN ('TO_UPDATE', 'TO_POST') " + "");
            if (countEventsStr.length() == 0) {
                countEventsStr = "0";
            }
        } catch (Exception exception){
            countEventsStr = "0";
        }

        String countTrainingStatesStr;
        try {
            countTrainingStatesStr = KtvDbHelper.getInstance().getValue("select count(*) from ktv_training_state where status IN ('to_post', 'to_update')");
            if (countTrainingStatesStr.length() == 0) {
                countTrainingStatesStr = "0";
            }
        }catch (Exception e){
            e.printStackTrace();
            countTrainingStatesStr = "0";
        }
        int syncTrainingStateCnt = Integer.parseInt(countTrainingStatesStr);

        // The farmer term is fixed at zero, so only the two queries affect the total.
        String countFarmer = "0";

        // Example: 3 pending event states and 2 training states give 3 + 2 + 0 = 5. The int sum is
        // widened to long on return.
        return Integer.parseInt(countEventsStr) + syncTrainingStateCnt + Integer.parseInt(countFarmer);
    }
}
