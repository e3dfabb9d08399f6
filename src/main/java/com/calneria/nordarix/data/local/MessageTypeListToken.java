/*
 * Gson type token that captures List<MessageTypeModel>, so cached message-type JSON parses into a
 * typed list, and keeps the data source it was given.
 */
package com.calneria.nordarix.data.local;

import com.google.gson.reflect.TypeToken;
import com.calneria.nordarix.model.MessageTypeModel;

import java.util.List;

class MessageTypeListToken extends TypeToken<List<MessageTypeModel>> {
    final LocalBookDataSource dataSource;

    MessageTypeListToken(LocalBookDataSource dataSource) {
        super();
        this.dataSource = dataSource;
    }
}
