/*
 * Applies the reply to a config request. When the reply is non-null with result 100, the configs
 * are written, stored in AppState, and their admin_id_list is parsed into the integer list
 * AppState keeps as hidden types. The error argument is not checked.
 */
package net.bravilix.witness.data;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import com.fenlevo.utils.FileLogger;
import net.bravilix.witness.data.manager.AppState;
import net.bravilix.witness.protocol.bean.ConfigResponse;

public class ConfigHandler implements ResponseHandler {
    private void parseAdminList(String adminList) {
        if(TextUtils.isEmpty(adminList)) {
            FileLogger.logWarn("ConfigGotHandler", "adminlist empty");
            return;
        }
        // Items are separated by colons, so "3:7" gives [3, 7]. Each item must parse as an int;
        // otherwise Integer.valueOf throws and nothing is stored.
        String[] items = TextUtils.split(adminList, ":");
        if(items == null || items.length <= 0) {
            FileLogger.logWarn("ConfigGotHandler", "adminlist empty1");
            return;
        }
        List<Integer> hiddenTypes = new ArrayList<Integer>(items.length);
        for(String item : items) {
            hiddenTypes.add(Integer.valueOf(item));
        }
        FileLogger.logDebug("ConfigGotHandler", "adminlist size:" + hiddenTypes.size());
        AppState.getInstance().setHiddenTypes(hiddenTypes);
    }

    @Override
    public void onResponse(int error, Object request, Object response) {
        ConfigResponse configResponse = (ConfigResponse)response;
        if(configResponse != null && configResponse.getResult() == 100) {
            configResponse.getConfigs().write();
            AppState.getInstance().setConfig(configResponse.getConfigs());

            parseAdminList(configResponse.getConfigs().admin_id_list);
        }
    }
}
