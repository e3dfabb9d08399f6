package com.calneria.nordarix.data.database.sqlite;

/**
 * nordarix.db versions, as registered in UpgradeRegistry (shared with TextbookDao's helper).
 */
public class VersionFactory extends UpgradeRegistry {

    public static int getCurrentDBVersion() {
        return getDatabaseVersion();
    }
}
