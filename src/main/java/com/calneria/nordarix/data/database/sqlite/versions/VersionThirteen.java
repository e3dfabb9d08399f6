/*
 * Schema step 13 recreates the search history table and discards any rows it held.
 */
package com.calneria.nordarix.data.database.sqlite.versions;

import android.database.sqlite.SQLiteDatabase;

import com.calneria.nordarix.data.database.sqlite.Upgrade;
import com.calneria.nordarix.data.database.sqlite.VersionCode;

@VersionCode(13)
public class VersionThirteen extends Upgrade {
    @Override
    public void update(SQLiteDatabase db) {
        //搜索表
        db.execSQL("DROP TABLE if exists t_search_history");
        // The key is type and keyWord, so the same keyword saved twice under one type collides,
        // whatever its tabType.
        db.execSQL("CREATE TABLE t_search_history (type   VARCHAR (20),"
                + "keyWord        VARCHAR (20),"
                + "tabType        VARCHAR (20),"
                + "createAt     datetime,"
                + "PRIMARY KEY (type,keyWord));");
    }
}
