/*
 * Base type for one schema step: each subclass applies its own changes to the open database passed
 * to update.
 */
package com.calneria.nordarix.data.database.sqlite;

import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库更新
 */
public abstract class Upgrade {
    public abstract void update(SQLiteDatabase db);
}
