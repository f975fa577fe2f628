package com.quatalia.farmxtension.ui.geotrace;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.quatalia.farmxtension.data.DataManager;
import com.quatalia.farmxtension.data.local.KtvDbHelper;
import com.quatalia.farmxtension.ui.base.BasePresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.schedulers.Schedulers;

/**
 * Presenter of the map screen: the data values of events that hold a GeoJSON geometry, and the
 * details of the event behind one of them.
 */
public class GeoMapsPresenter extends BasePresenter<GeoMapsMvpView> {

    /**
     * One row per data value holding a GeoJSON geometry (an object with "coordinates"): id (the
     * TrackedEntityDataValueFlow row, the tag of what is drawn), value (the geometry), event, name
     * (of the data element) and data (the event's other values, which the screen's filter searches).
     */
    static final String SQL_MAP_EVENTS = "select * from (select v.id id, v.value value, v.event event,"
            + " coalesce(d.displayFormName, d.name, v.dataElement) name,"
            + " (select group_concat(o.value, ' ') from TrackedEntityDataValueFlow o where o.event = v.event"
            + " and o.id <> v.id) data"
            + " from TrackedEntityDataValueFlow v join EventFlow e on e.uId = v.event"
            + " left join DataElementFlow d on d.uId = v.dataElement"
            + " where ltrim(v.value) like '{%' and v.value like '%\"coordinates\"%')";

    private final DataManager mDataManager;

    public GeoMapsPresenter(DataManager dataManager) {
        mDataManager = dataManager;
    }

    /**
     * Loads the events with a geometry, narrowed by filter (an SQL clause over the columns of
     * SQL_MAP_EVENTS, "" for all), off the main thread; the view gets onSuccess, onEmpty or onError
     * on the main thread of context.
     */
    public Subscription getMapEvent(String filter, Context context) {
        checkViewAttached();
        return Observable.fromCallable(() -> {
                    List<HashMap> rows = KtvDbHelper.getInstance().execSql2(SQL_MAP_EVENTS + filter);
                    return rows;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.from(ContextCompat.getMainExecutor(context)))
                .subscribe(rows -> {
                    if (!isViewAttached()) {
                        return;
                    }
                    if (rows.isEmpty()) {
                        getMvpView().onEmpty();
                    } else {
                        getMvpView().onSuccess(rows);
                    }
                }, error -> {
                    if (isViewAttached()) {
                        getMvpView().onError(String.valueOf(error.getMessage()));
                    }
                });
    }

    /**
     * The values of the event that owns data value row rowId, as "dataElementUid|value" entries
     * joined by "~" (a "~" inside a value becomes "-"). The geometry row itself is left out unless
     * the event has no other value; "" when there is no such row.
     */
    public String getEventDetail(String rowId) {
        KtvDbHelper db = KtvDbHelper.getInstance();
        ArrayList<HashMap<String, String>> rows = db.execSql2("select o.dataElement, o.value from TrackedEntityDataValueFlow v"
                + " join TrackedEntityDataValueFlow o on o.event = v.event and o.id <> v.id"
                + " where v.id = ? and o.value is not null and o.value <> '' order by o.id", rowId);
        if (rows.isEmpty()) {
            rows = db.execSql2("select dataElement, value from TrackedEntityDataValueFlow where id = ?", rowId);
        }
        StringBuilder detail = new StringBuilder();
        for (HashMap<String, String> row : rows) {
            if (detail.length() > 0) {
                detail.append('~');
            }
            detail.append(row.get("dataElement")).append('|')
                    .append(String.valueOf(row.get("value")).replace('~', '-'));
        }
        return detail.toString();
    }
}
