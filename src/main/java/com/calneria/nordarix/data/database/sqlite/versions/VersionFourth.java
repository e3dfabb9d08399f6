/*
 * Schema step 4 creates a config table holding one text value per name. Because name is the
 * primary key, each name has at most one row.
 */
package com.calneria.nordarix.data.database.sqlite.versions;

import android.database.sqlite.SQLiteDatabase;

import com.calneria.nordarix.data.database.sqlite.Upgrade;
import com.calneria.nordarix.data.database.sqlite.VersionCode;

@VersionCode(4)
public class VersionFourth extends Upgrade {
    @Override
    public void update(SQLiteDatabase db) {
        db.execSQL("create table t_config (" +
                "name VARCHAR (255)," +
                "config text," +
                "PRIMARY KEY (" +
                "name" +
                ")" +
                ");");
    }
}
