/*
 * Supplies settings-related values: a support address, KML area names read from local event data,
 * and the settings URL for the current app mode and user.
 */
package com.quatalia.farmxtension;

import com.quatalia.farmxtension.data.local.KtvDbHelper;
import com.quatalia.farmxtension.util.AppHelper;

public class KtvSettingModule {

    public static String EMAIL_SUPPORT = "support@helpdesk-mail.example";

    /**
     * Builds one "Indonesia_<option1>_<option2>" name per event of the program, with spaces
     * removed. The names are joined with ", " and split on ", ": "Indonesia_A_B, Indonesia_C_D"
     * gives ["Indonesia_A_B", "Indonesia_C_D"].
     */
    public static String[] getKMLAreaString() {
        // An event lacking either option yields a NULL name, because || with NULL gives NULL, and
        // group_concat skips NULLs, so that event adds nothing. DISTINCT also makes two events
        // with the same pair of options give a single name. An option named "North Area" becomes
        // "NorthArea".
        return KtvDbHelper.getInstance().getValue("select group_concat(area, ', ') from (\n" +
                "select distinct ('Indonesia_' || replace(o1.name, ' ', '') || '_' || replace(o2.name, ' ', '')) area from EventFlow\n" +
                "left join TrackedEntityDataValueFlow t1 on EventFlow.uid = t1.event and t1.dataElement = \"knYEMPgdPnn\"\n" +
                "left join DataElementFlow d1 on t1.dataElement = d1.uid\n" +
                "left join OptionFlow o1 on o1.code = t1.value and o1.optionSet  = d1.optionset \n" +
                "left join TrackedEntityDataValueFlow t2 on EventFlow.uid = t2.event and t2.dataElement = \"mSBrP7c8li6\"\n" +
                "left join DataElementFlow d2 on t2.dataElement = d2.uid\n" +
                "left join OptionFlow o2 on o2.code = t2.value and o2.optionSet  = d2.optionset \n" +
                "where EventFlow.program = \"QxauNvjcpBw\" group by eventflow.uid)").split(", ");
    }

    public static String getServerUrl() {

        // Mode "live" picks the first server and "devel" the second. Any other mode falls back to
        // the third. The current user is appended as-is to the query string.
        String appMode = AppHelper.appMode();
        if (appMode.equals("live")) {
            return "https://app.sync-server.example/api/index.php/data_adm/sync_data/view_to_mobile?sqlview=getCollectivaSetting&UserName=" + AppHelper.getCurrUser();
        } else if (appMode.equals("devel")) {
            return "https://neo.sync-server.example/api/index.php/data_adm/sync_data/view_to_mobile?sqlview=getCollectivaSetting&UserName=" + AppHelper.getCurrUser();
        } else {
            return "https://demo.sync-server.example/api/index.php/data_adm/sync_data/view_to_mobile?sqlview=getCollectivaSetting&UserName=" + AppHelper.getCurrUser();
        }
    }
}
