// Stand-in for com.tencent.cloud.soe.task.net.networktime.QCloudServiceTimeListener of the Tencent
// Cloud SOE SDK (not served by any registry); written from its callers.
package com.tencent.cloud.soe.task.net.networktime;

/** Receives the service time in seconds; 0 means it could not be had. */
public interface QCloudServiceTimeListener {
    void onServiceTime(long seconds);
}
