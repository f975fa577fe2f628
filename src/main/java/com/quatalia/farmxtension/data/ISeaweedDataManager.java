package com.quatalia.farmxtension.data;

import android.content.ContentValues;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;

/**
 * What the farmer submit worker needs from the data layer: the headers of the farmer API, the
 * synchronous farmer post, and the update of the local rows with the outcome.
 */
public interface ISeaweedDataManager {

    /** Headers sent with every call of the farmer API. */
    Map<String, String> useHeaderFarmerWorker();

    /** Posts the farmer JSON as it is; the answer is {"results":{"uid":..}}. */
    Call<JsonObject> submitFarmerJson(Map<String, String> headers, String json);

    /** Updates the rows of table matching whereClause; returns how many rows changed. */
    int transUpdateFarmerWorker(ContentValues values, String table, String whereClause);
}
