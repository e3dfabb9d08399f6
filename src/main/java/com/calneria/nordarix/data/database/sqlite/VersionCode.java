/*
 * Runtime-retained class annotation that getUpgrade reads to learn which schema version an Upgrade
 * subclass applies.
 */
package com.calneria.nordarix.data.database.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据库版本号注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface VersionCode {
    int value() default 1;

}
