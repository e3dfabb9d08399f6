/*
 * Schema step 11 drops the privacy table created in steps 2 and 3. It then creates a key-value
 * config table keyed by key and seeds it with one row.
 */
package com.calneria.nordarix.data.database.sqlite.versions;

import android.database.sqlite.SQLiteDatabase;

import com.calneria.nordarix.data.database.sqlite.Upgrade;
import com.calneria.nordarix.data.database.sqlite.VersionCode;

@VersionCode(11)
public class VersionEleven extends Upgrade {
    @Override
    public void update(SQLiteDatabase db) {
        //用户授权表删除
        db.execSQL("DROP TABLE if exists t_user_privacy;");
        //用户配置表新增
        db.execSQL("create table t_user_config (" +
                "key    VARCHAR (30) DEFAULT 'nordarix'," +
                "value BOOLEAN (1) DEFAULT '0'," +
                "updateAt     datetime," +
                "PRIMARY KEY (key)" +
                ");");

        // This runs after the create. Because key is the primary key, running this insert a second
        // time would fail on the constraint.
        db.execSQL("INSERT INTO `t_user_config` (`key`, `value`,`updateAt`)\n" +
                "VALUES\n" +
                "\t('approving',1, '2022-06-07 13:40:00');");
    }
}
