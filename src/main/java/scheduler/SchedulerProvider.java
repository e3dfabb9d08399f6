/*
 * Extends BaseSchedulerProvider with mainThread, which returns a Scheduler.
 */
package scheduler;

import io.reactivex.Scheduler;

public interface SchedulerProvider extends com.alvimex.book.utils.common.schedulers.BaseSchedulerProvider {
    Scheduler mainThread();
}
