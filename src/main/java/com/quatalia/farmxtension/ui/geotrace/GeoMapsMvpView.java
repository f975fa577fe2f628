package com.quatalia.farmxtension.ui.geotrace;

import com.quatalia.farmxtension.ui.base.MvpView;

import java.util.HashMap;
import java.util.List;

/**
 * View of the map screen: the events with a geometry (rows with id, value = GeoJSON geometry,
 * name, data), no such event at all, or an error.
 */
public interface GeoMapsMvpView extends MvpView {

    void onSuccess(List<HashMap> results);

    void onEmpty();

    void onError(String message);
}
