package com.calneria.nordarix.data.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.calneria.nordarix.data.database.sqlite.UpgradeRegistry;
import com.calneria.nordarix.data.database.sqlite.VersionCode;

import org.junit.Test;

public class UpgradeRegistryTest {

    @Test
    public void eachVersionUpToTheDatabaseVersionHasItsOwnUpgrade() {
        int version = UpgradeRegistry.getDatabaseVersion();
        assertEquals(14, version);
        for (int v = 2; v <= version; v++) {
            assertNotNull("upgrade " + v, UpgradeRegistry.getUpgrade(v));
            assertEquals(v, UpgradeRegistry.getUpgrade(v).getClass().getAnnotation(VersionCode.class).value());
        }
        assertNull(UpgradeRegistry.getUpgrade(version + 1));
    }
}
