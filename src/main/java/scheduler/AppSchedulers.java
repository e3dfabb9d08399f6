/*
 * Inherits com.alvimex.book's SchedulerProvider unchanged, adding no members.
 */
package scheduler;

public class AppSchedulers extends com.alvimex.book.utils.common.schedulers.SchedulerProvider {
}
