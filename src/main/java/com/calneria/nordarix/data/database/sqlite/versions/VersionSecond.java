/*
 * Schema step 2 creates a one-column privacy table with no primary key. Step 3 extends it, and
 * step 11 drops it.
 */
package com.calneria.nordarix.data.database.sqlite.versions;

import android.database.sqlite.SQLiteDatabase;

import com.calneria.nordarix.data.database.sqlite.Upgrade;
import com.calneria.nordarix.data.database.sqlite.VersionCode;

@VersionCode(2)
public class VersionSecond extends Upgrade {


    @Override
    public void update(SQLiteDatabase db) {
        db.execSQL("create table t_user_privacy ( agree datatime default null);");
    }
}
