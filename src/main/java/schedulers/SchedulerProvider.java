/*
 * Same contract as scheduler.SchedulerProvider, mainThread included, with nothing added.
 */
package schedulers;

public interface SchedulerProvider extends scheduler.SchedulerProvider {
}
