package app.work;

/**
 * Backend that takes work specs, reports slot limits and cancels by id.
 */
public interface Scheduler {
    void schedule(i4.WorkSpec... spec);

    boolean hasLimitedSchedulingSlots();

    void cancel(String id);
}
