/*
 * Converts nullable text and Gson values into fixed defaults, reports whether an event's StateFlow
 * row still needs sending, and offers small view and dialog helpers. The null-check helpers treat
 * a missing value, a JSON null, the text "null" and "" the same way. Numeric variants keep only
 * the part before the first dot.
 */
package com.quatalia.farmxtension.util

import android.app.AlertDialog
import android.content.Context
import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.hendi.upilipil.printH
import com.quatalia.farmxtension.data.local.KtvDbHelper
import com.quatalia.farmxtension.data.model.ActionStateFlow

/**
 * null, "", and "null" give 0. Otherwise the text before the first dot is parsed, so "12.0" gives
 * 12. Non-numeric text throws NumberFormatException.
 */
fun checkIsNullInt(key: String?):Int{
    return if (key == "null"){
        0
    } else{
        if (key == null || key.isEmpty()){
            0
        } else{
            key.split(".")[0].toInt()
        }
    }
}

fun checkIsNullIntJob(jsonObject : JsonObject, key: String):Int{
    return if (jsonObject.get(key) == null){
        0
    }else{
        jsonObject.get(key).asInt
    }
}

/**
 * Null markers give the text "0" rather than an empty string.
 */
fun checkIsNullString(key: String?):String{
    return if (key == "null"){
        "0"
    } else{
        if (key == null || key.isEmpty()){
            "0"
        } else{
            key
        }
    }
}

/**
 * The null and JsonNull tests come first so that asString is never called on them. "3.50" gives
 * "3".
 */
fun checkNullObjectIntSplit(jsonObject : JsonObject, key: String?):String{
    return if (jsonObject.get(key) == null || jsonObject.get(key).isJsonNull || (jsonObject.get(key).asString).equals("null",true)|| jsonObject.get(key).asString.isEmpty()
    ){
        "0"
    } else{
        (jsonObject.get(key).asString).split(".")[0]
    }
}

fun checkNullObjectString(jsonObject : JsonObject, key: String?):String?{
    return if (jsonObject.get(key) == null || jsonObject.get(key).isJsonNull || (jsonObject.get(key).asString).equals("null",true)|| jsonObject.get(key).asString.isEmpty()
    ){
        "0"
    }else{
        jsonObject.get(key).asString
    }
}

/**
 * Returns true only when the first matching row's action is neither SYNCED nor IN_PROCESS, so an
 * ERROR row returns true. It returns false when no row exists or the query or parsing throws.
 */
fun checkStateFlow(uuid : String): Boolean{
    var action = false
    val gson = Gson()
    try {
        val dataRes = KtvDbHelper.getInstance().execSql2("select `action` from stateflow where eventUid = '${uuid.replace("'", "''")}'")
        // The raw rows are turned into a JSON tree so that Gson can map them onto ActionStateFlow
        // objects.
        val jArrayStateFlow: JsonArray = gson.toJsonTree(dataRes).asJsonArray
        val actionSF = object : TypeToken<List<ActionStateFlow?>?>() {}.type
        val listActionSF: List<ActionStateFlow>? = gson.fromJson(jArrayStateFlow, actionSF)
        if (listActionSF != null && listActionSF.isNotEmpty()){
            printH("checkStateFlow : "+listActionSF[0].action)
            action = listActionSF[0].action != "SYNCED" && listActionSF[0].action != "IN_PROCESS"
        }
    } catch (e: Exception){
        e.printStackTrace()
    }

    return action
}

fun hideView(view: View) {
    view.visibility = View.GONE
}

fun showView(view: View) {
    view.visibility = View.VISIBLE
}

fun setSwipeRefresh(swipeRefreshLayout: SwipeRefreshLayout, isRerfresh : Boolean) {
    swipeRefreshLayout.isRefreshing = isRerfresh
}

fun showAlertDialog(context : Context, message : String , callback: () -> Unit ){
    val alertDialogBuilder = AlertDialog.Builder(context)
    alertDialogBuilder.setMessage(message)

    // The dialog has only a "Yes" button, so the callback never runs when the dialog is dismissed
    // another way.
    alertDialogBuilder.setPositiveButton("Yes") { dialog, which ->
        callback()

    }
    val alertDialog = alertDialogBuilder.create()
    alertDialog.show()
}
