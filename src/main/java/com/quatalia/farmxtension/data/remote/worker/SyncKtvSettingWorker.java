/*
 * Replaces the locally stored settings with the downloaded list when the response reports success
 * equal to 1. It first clears ktv_setting except for a fixed set of keys. Each entry then either
 * rebuilds ktv_programs, for program_conf, or is inserted as a setting. Afterwards the summary
 * colour table is rebuilt from SQL kept compressed in one setting, and the settings are reloaded
 * last, after every write.
 */
package com.quatalia.farmxtension.data.remote.worker;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.quatalia.farmxtension.BoilerplateApplication;
import com.quatalia.farmxtension.data.local.KtvDbHelper;
import com.quatalia.farmxtension.data.model.ExceptionModel;
import com.quatalia.farmxtension.util.ExceptionConverter;
import com.quatalia.farmxtension.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncKtvSettingWorker extends Worker {

    public static String TAG = "SyncKtvSettingWorker";

    private Context mContext;

    public SyncKtvSettingWorker(@NonNull Context context, @NonNull WorkerParameters params ){
        super(context, params) ;
        mContext = context ;
    }

    @NonNull
    @Override
    public Result doWork() {
        String key = getInputData().getString("key");
        // Fetches the downloaded JSON text stored under the key passed in the worker input.
        String sData = DownloadDataWorker.takeResult(key) ;

        try {
            JSONObject jsonObject = new JSONObject(sData);
            int iSuccess = jsonObject.getInt("success");

            if (iSuccess == 1) {
                JSONArray data = jsonObject.getJSONArray("data");
                KtvDbHelper ktvDbHelper = KtvDbHelper.getInstance();

                // These keys are kept across syncs because the delete leaves them in place. Every
                // other setting is removed and then re-added from the downloaded data.
                ktvDbHelper.execMultiSql("delete from ktv_setting WHERE setting_key NOT IN ('jwtToken', 'selected_role', 'local_metadata_version', 'online_metadata_version', 'metadata_desciption'); ");

                for (int i = 0; i < data.length(); i++) {
                    JSONObject jdata = data.getJSONObject(i);
                    String key_setting = jdata.getString("key_setting");
                    String value_setting = jdata.getString("value_setting");
                    if (key_setting.equals("program_conf")) {
                        // Every program row is cleared before parsing, so a program_conf whose
                        // entries all fail leaves ktv_programs empty.
                        ktvDbHelper.execMultiSql("delete from ktv_programs; ");
                        // Programs are separated by ';' and their fields by '|', with each field
                        // written as name:value. Fields 0, 1 and 3 give the program uid, parent
                        // uid and order. For example, "a:P1|b:P0|c:x|d:2" inserts P1, P0 and 2.
                        String values[] = value_setting.split(";");
                        for (int idx = 0; idx < values.length; idx++) {
                            try {
                                String program = values[idx];
                                String details[] = program.split("\\|");
                                // At least four fields are needed for details[3]. A field without
                                // ':' or a non-numeric order throws, and only that program is
                                // skipped.
                                if (details.length > 3) {
                                    ktvDbHelper.execMultiSql("insert into ktv_programs(programuid,parent_uid,programorder) values('" + details[0].split(":")[1].trim().replace("'", "''") + "','" + details[1].split(":")[1].trim().replace("'", "''") + "', " + Long.parseLong(details[3].split(":")[1].trim()) + "); ");
                                }
                            } catch (Exception ex) {
                                System.out.println(ex);
                            }
                        }
                    } else {

                        // Single quotes in both key and value are doubled so they fit inside the
                        // SQL literals.
                        ktvDbHelper.execMultiSql("insert into ktv_setting(setting_key,setting_value) values('" + key_setting.replace("'", "''") + "','" + value_setting.replace("'", "''") + "') ");
                    }
                }

                //save summary colors
                try{
                    // Read back after the inserts above, so this is the value that was just
                    // downloaded.
                    String compressed = ktvDbHelper.getValue("select setting_value from ktv_setting where setting_key='rule_summary_color_neo'");
                    if(!TextUtils.isEmpty(compressed)){
                        // The setting holds Base64 compressed SQL. After decompressing, the colour
                        // table is emptied and the SQL is run. An empty result leaves the existing
                        // colours untouched.
                        String raw = StringUtils.decompressBase64(compressed);
                        if(!TextUtils.isEmpty(raw)) {
                            ktvDbHelper.execMultiSql("delete from ktv_summary_color;");
                            ktvDbHelper.execMultiSql(raw);
                        }
                    }

                }catch (Exception e){
                    // A colour failure is printed only; the worker still reloads settings and
                    // reports success.
                    e.printStackTrace();
                }


                KtvDbHelper.getInstance().loadKtvSetting();

            }else{
                // Any success value other than 1 fails without touching the local tables.
                return Result.failure(new Data.Builder().putString("error", "success false").build());
            }
        }catch (Exception e){
            // Exceptions are turned into a localized message for the "error" output. Tables
            // changed before the exception keep their changes.
            ExceptionModel exceptionModel = ExceptionConverter.getLocalizedMessage(BoilerplateApplication.mContext, e) ;
            return Result.failure(new Data.Builder().putString("error", exceptionModel.getFormattedMessage()).build());
        }

        return Result.success();
    }

}
