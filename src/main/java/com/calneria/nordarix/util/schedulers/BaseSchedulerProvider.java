/*
 * An empty subinterface that makes the shared BaseSchedulerProvider available from this app's
 * package.
 */
package com.calneria.nordarix.util.schedulers;

public interface BaseSchedulerProvider extends com.alvimex.book.utils.common.schedulers.BaseSchedulerProvider {
}
