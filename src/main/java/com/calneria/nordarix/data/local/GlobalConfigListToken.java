/*
 * Gson type token that captures List<GlobalConfigModel>, so cached global-config JSON parses into
 * a typed list, and keeps the data source it was given.
 */
package com.calneria.nordarix.data.local;

import com.google.gson.reflect.TypeToken;
import com.calneria.nordarix.model.GlobalConfigModel;

import java.util.List;

class GlobalConfigListToken extends TypeToken<List<GlobalConfigModel>> {
    final LocalBookDataSource dataSource;

    GlobalConfigListToken(LocalBookDataSource dataSource) {
        super();
        this.dataSource = dataSource;
    }
}
