/*
 * Builds a farmer request from the locally tracked data values of one event, queues it as a
 * one-time WorkManager job, and records the upload's outcome in the StateFlow table.
 * mappingDataFarmer reads each field through getTrackedDataEntity. submitWorkerFarmer serializes
 * the request with Gson under the input key "DATASUBMIT" and requires a connected network. doWork
 * reads that same key, posts the JSON through DataManager, and passes the response to
 * updateStatusData. updateStatusData writes SYNCED or ERROR into the action column of the row
 * whose eventUid matches.
 */
package com.quatalia.farmxtension.data.remote.worker

import android.content.ContentValues
import android.content.Context
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.quatalia.farmxtension.BoilerplateApplication
import com.quatalia.farmxtension.data.DataManager
import com.quatalia.farmxtension.data.local.KtvDbHelper
import com.quatalia.farmxtension.data.model.FgCtFarmerRequest
import com.quatalia.farmxtension.util.DateUtilsNew
import org.json.JSONObject
import retrofit2.Response
import java.io.IOException
import java.util.UUID
import java.util.concurrent.TimeUnit

class FgCtSubmitFarmerWorker(private val mContext: Context, workerParams: androidx.work.WorkerParameters) : Worker(mContext, workerParams) {

    override fun doWork(): Result {
        val application = BoilerplateApplication.get(BoilerplateApplication.mContext)
        val dataManager = application.component.dataManager()

        // This key must match the one written in submitWorkerFarmer, or the worker has nothing to
        // send.
        val routeData = inputData.getString("DATASUBMIT")

        // execute() blocks until the server answers, which is acceptable because a Worker's doWork
        // runs on a background thread.
        val responseCall = dataManager.submitFarmerJson(dataManager.useHeaderFarmerWorker(), routeData.toString())

        val response = try {
            responseCall.execute()
        } catch (e: IOException) {
            // a dropped or timed-out connection is recorded and retried like a server error
            updateStatusData(JSONObject(routeData.toString()), null, dataManager, "ERROR")
            return Result.retry()
        }
        // The submitted JSON is parsed again so updateStatusData can read its "event" field.
        val joSubmit = JSONObject(routeData.toString())

        return when {
            response.isSuccessful -> {
                updateStatusData(joSubmit, response, dataManager, "SYNCED")
                Result.success()

            }
            else -> {
                val eMessage = response.errorBody()!!.string()
                updateStatusData(joSubmit, response, dataManager, "ERROR")
                FirebaseCrashlytics.getInstance().recordException(Exception(eMessage))

                // A 401 ends the work as failed, so WorkManager will not run it again. Any other
                // error code is retried with the exponential backoff set in submitWorkerFarmer,
                // starting at 10 seconds and roughly doubling.
                if (response.code() == 401) {
                    Result.failure()
                } else {
                    Result.retry()
                }
            }
        }
    }

    /**
     * Exceptions are caught and only printed, so a failed local update never changes the Result
     * that doWork returns.
     */
    private fun updateStatusData(joSubmit: JSONObject, response: Response<JsonObject>?, dataManager: DataManager, statusData: String){
        try {
            val jUpdateDB = ContentValues()
            // "0" is used when the submitted JSON has no "event" field.
            var eventUid = joSubmit.optString("event", "0")

            // Retrofit leaves body() null on unsuccessful responses, so an ERROR update keeps the
            // submitted event uid. A SYNCED update uses the returned uid when the body carries
            // "results".
            if (response?.body()?.getAsJsonObject("results") != null) {
                eventUid = response.body()?.getAsJsonObject("results")?.get("uid")?.asString.toString()

            }
            jUpdateDB.put("action", statusData)
            // quotes are doubled so the uid stays inside the SQL string literal
            dataManager.transUpdateFarmerWorker(jUpdateDB , "StateFlow" , "eventUid = '" + eventUid.replace("'", "''") + "'")

        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    companion object {
        var TAG = FgCtSubmitFarmerWorker::class.java.simpleName

        /**
         * Loads every data value row stored for the event and returns the value of the first row
         * whose dataElement equals uid, ignoring case. It returns "" when no row matches or the
         * query throws. A matching row with a null value returns the text "null".
         */
        fun getTrackedDataEntity(uid: String, eventUid : String): String {
            try {
                val query = "select * from trackedentitydatavalueflow where event = '" + eventUid.replace("'", "''") + "'"

                val dataRes = KtvDbHelper.getInstance().execSql2(query)
                for (rArr in dataRes) {
                    // Each row is a map from column name to column value.
                    val arr = rArr as HashMap<String, String?>
                    if (arr["dataElement"].equals(uid, true)) {
                        return arr["value"].toString()
                    }
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }

            return ""
        }

        /**
         * Runs one database query per field, so each request costs one query per
         * getTrackedDataEntity call. Arguments are positional, so their order must follow the
         * FgCtFarmerRequest constructor. The date argument is the current time, not a stored
         * value.
         */
        fun mappingDataFarmer(eventUid : String) : FgCtFarmerRequest{

            val dateFormat = DateUtilsNew.getCurrentDateFormat("yyyy-MM-dd HH:mm:ss")

            // Only the exact text "false" gives 0. Any other value gives 1, including "" for a
            // missing row.
            val isGamaFarmer = if (getTrackedDataEntity("fOKde19vIcq", eventUid) == "false") 0 else 1

            // The last field becomes null when the stored text is missing or not a whole number,
            // for example "" or "12.5".
            return FgCtFarmerRequest(
                getTrackedDataEntity("HMTQaZJXSYt", eventUid),
                getTrackedDataEntity("Tm75sx25CbD", eventUid),
                getTrackedDataEntity("hMm3MWPc76e", eventUid),
                dateFormat,
                getTrackedDataEntity("WSgxCBozxdW", eventUid),
                getTrackedDataEntity("KjKLXUitC0N", eventUid),
                getTrackedDataEntity("UaGtgyPm2MH", eventUid),
                getTrackedDataEntity("dtfS9RwylcR", eventUid),
                getTrackedDataEntity("x9BFASr6QF1", eventUid),
                getTrackedDataEntity("tNIZMwk8UDN", eventUid),
                getTrackedDataEntity("HPWIySnKrLy", eventUid),
                getTrackedDataEntity("d75R0NSAder", eventUid),
                isGamaFarmer,
                getTrackedDataEntity("MdWGTCNGPwR", eventUid),
                getTrackedDataEntity("MdWGTCNGPwR", eventUid),
                getTrackedDataEntity("EGUGv8PsqON", eventUid),
                getTrackedDataEntity("hgRo1qiF4rQ", eventUid),
                getTrackedDataEntity("KMUDSV1Mbkn", eventUid),
                getTrackedDataEntity("UucFGQAOKIL", eventUid),
                getTrackedDataEntity("loDLFgaUFk3", eventUid),
                getTrackedDataEntity("UaGtgyPm2MH", eventUid),
                getTrackedDataEntity("TnKKYIHm1vj", eventUid).toLongOrNull()
            ).withEvent(eventUid)
        }

        fun submitWorkerFarmer(fgCtFarmerRequest : FgCtFarmerRequest): UUID {
            val constraints = androidx.work.Constraints.Builder()
                .setRequiredNetworkType(androidx.work.NetworkType.CONNECTED)
                .build()
            val gson = Gson()
            val stringData = gson.toJson(fgCtFarmerRequest)
            val builderData = androidx.work.Data.Builder()
            builderData.putString("DATASUBMIT", stringData).build()

            // The "FARMERSUBMIT" tag lets callers find or cancel every farmer upload job together.
            val syncRequest = OneTimeWorkRequest
                .Builder(FgCtSubmitFarmerWorker::class.java)
                .addTag("FARMERSUBMIT")
                .setConstraints(constraints)
                .setInputData(builderData.build())
                .setBackoffCriteria(androidx.work.BackoffPolicy.EXPONENTIAL, 10, TimeUnit.SECONDS)
                .build()

            WorkManager.getInstance(BoilerplateApplication.mContext)
                .beginWith(syncRequest)
                .enqueue()
            // The returned id lets a caller observe this job's state through WorkManager.
            return syncRequest.id
        }
    }
}
