/*
 * Inherits com.alvimex.book's SchedulerProvider unchanged, adding no members.
 */
package schedulers;

public class SchedulerProviders extends com.alvimex.book.utils.common.schedulers.SchedulerProvider {
}
