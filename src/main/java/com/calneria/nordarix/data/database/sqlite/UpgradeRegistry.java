/*
 * Keeps the ordered list of upgrade class names and uses it in two ways: its size gives the
 * current schema version, and getUpgrade looks through it by reflection for the class whose
 * VersionCode matches a requested version. A new schema step needs both a class extending Upgrade
 * with a distinct VersionCode and its name added here.
 */
package com.calneria.nordarix.data.database.sqlite;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 注册升级包,新增库的升级时用来管理库的版本信息
 */
public class UpgradeRegistry {
    /**
     * A LinkedHashSet keeps insertion order, so getUpgrade checks classes from step 2 upward, and
     * a name added twice counts only once toward the version.
     */
    static Set<String> upgradeClassNames = new LinkedHashSet<>();

    static {
        upgradeClassNames.add("com.calneria.nordarix.data.database.sqlite.versions.VersionSecond");
        upgradeClassNames.add("com.calneria.nordarix.data.database.sqlite.versions.VersionThird");
        upgradeClassNames.add("com.calneria.nordarix.data.database.sqlite.versions.VersionFourth");
        upgradeClassNames.add("com.calneria.nordarix.data.database.sqlite.versions.VersionFive");
        upgradeClassNames.add("com.calneria.nordarix.data.database.sqlite.versions.VersionSix");
        upgradeClassNames.add("com.calneria.nordarix.data.database.sqlite.versions.VersionSeventh");
        upgradeClassNames.add("com.calneria.nordarix.data.database.sqlite.versions.VersionEight");
        upgradeClassNames.add("com.calneria.nordarix.data.database.sqlite.versions.VersionNight");
        upgradeClassNames.add("com.calneria.nordarix.data.database.sqlite.versions.VersionTen");
        upgradeClassNames.add("com.calneria.nordarix.data.database.sqlite.versions.VersionEleven");
        upgradeClassNames.add("com.calneria.nordarix.data.database.sqlite.versions.VersionTwelve");
        upgradeClassNames.add("com.calneria.nordarix.data.database.sqlite.versions.VersionThirteen");
        upgradeClassNames.add("com.calneria.nordarix.data.database.sqlite.versions.VersionFourteen");
    }

    /**
     * 获取上升级数据库的版本号
     **/
    public static int getDatabaseVersion() {
        // With the 13 names listed, this gives 14, which matches the highest VersionCode only
        // while the listed classes carry the consecutive codes 2 through 14.
        return upgradeClassNames.size() + 1;
    }

    /**
     * 获取指定版本号的upgrade,没有返回null
     *
     * @param version 请求的版本号
     * @return 如果有找到返回upgarde对象，否则返回null
     */
    public static Upgrade getUpgrade(final int version) {
        if (upgradeClassNames != null && upgradeClassNames.size() > 0) {
            try {
                for (String className : upgradeClassNames) {
                    // Each class is loaded by name on every call until a match is found. For
                    // example, getUpgrade(8) loads VersionSecond through VersionEight and returns
                    // a new VersionEight. getUpgrade(1) loads all 13 and falls through to null.
                    // Only classes whose direct superclass is Upgrade are checked, and each needs
                    // a public no-argument constructor for newInstance.
                    final Class<?> upgrade = Class.forName(className);
                    Class<?> superClazz = upgrade.getSuperclass();
                    if (Upgrade.class == superClazz) {
                        VersionCode annotation = upgrade.getAnnotation(VersionCode.class);
                        if (annotation == null) {
                            throw new IllegalStateException(upgrade.getName() + "类必须使用VersionCode类注解");
                        }
                        if (version == annotation.value()) {
                            return (Upgrade) upgrade.newInstance();
                        }
                    }
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                throw new IllegalStateException("没有找到类名,请检查list里面添加的类名是否正确！");
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
