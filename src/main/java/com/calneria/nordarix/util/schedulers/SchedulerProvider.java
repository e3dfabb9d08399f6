/*
 * Adds nothing to the shared SchedulerProvider; it only makes it available from this app's
 * package.
 */
package com.calneria.nordarix.util.schedulers;

public class SchedulerProvider extends com.alvimex.book.utils.common.schedulers.SchedulerProvider {
}
