/*
 * Schema step 3 adds a userPrivacyRemote column with default 0 to the privacy table. The ALTER
 * fails unless step 2 has created that table.
 */
package com.calneria.nordarix.data.database.sqlite.versions;

import android.database.sqlite.SQLiteDatabase;

import com.calneria.nordarix.data.database.sqlite.Upgrade;
import com.calneria.nordarix.data.database.sqlite.VersionCode;

@VersionCode(3)
public class VersionThird extends Upgrade {
    @Override
    public void update(SQLiteDatabase db) {
        //字段更新部分
        db.execSQL("ALTER TABLE t_user_privacy ADD userPrivacyRemote int(1) DEFAULT '0';");
    }
}
