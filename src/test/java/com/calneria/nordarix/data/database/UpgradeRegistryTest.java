package com.calneria.nordarix.data.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calneria.nordarix.data.database.sqlite.UpgradeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpgradeRegistryTest {

    @Test
    public void everyRegisteredVersionUpgradesAnEmptyDatabaseInOrder() {
        int version = UpgradeRegistry.getDatabaseVersion();
        assertEquals(14, version);
        SQLiteDatabase db = SQLiteDatabase.create(null);
        for (int v = 2; v <= version; v++) {
            assertNotNull("upgrade " + v, UpgradeRegistry.getUpgrade(v));
            UpgradeRegistry.getUpgrade(v).update(db);
        }
        assertNull(UpgradeRegistry.getUpgrade(version + 1));
        try (Cursor c = db.rawQuery("select name from sqlite_master where type='table'", null)) {
            assertEquals(true, c.getCount() > 0);
        }
        db.close();
    }
}
