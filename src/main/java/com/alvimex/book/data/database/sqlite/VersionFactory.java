package com.alvimex.book.data.database.sqlite;

import com.calneria.nordarix.data.database.sqlite.Upgrade;

/**
 * alvimex.db versions. Its onCreate builds the whole current schema and no upgrade step exists
 * for it yet, so it is at version 1; a later step goes into UPGRADES[version - 2].
 */
public class VersionFactory {

    private static final Upgrade[] UPGRADES = {};

    public static int getCurrentDBVersion() {
        return UPGRADES.length + 1;
    }

    public static Upgrade getUpgrade(int version) {
        int index = version - 2;
        return index >= 0 && index < UPGRADES.length ? UPGRADES[index] : null;
    }
}
