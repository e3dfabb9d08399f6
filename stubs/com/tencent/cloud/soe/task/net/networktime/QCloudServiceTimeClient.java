// Stand-in for com.tencent.cloud.soe.task.net.networktime.QCloudServiceTimeClient of the Tencent Cloud
// SOE SDK (not served by any registry). This stand-in asks no server: it reports the device clock,
// so the offset QCloudServiceTimeManager keeps comes out as 0.
package com.tencent.cloud.soe.task.net.networktime;

/** Fetches the service time (seconds) for the signing timestamp. */
public class QCloudServiceTimeClient {
    private QCloudServiceTimeListener listener;

    public void setServiceTimeListener(QCloudServiceTimeListener listener) {
        this.listener = listener;
    }

    /** Asynchronous form: reports on a background thread. */
    public void requestServiceTime() {
        new Thread(this::SyncRequestServiceTime, "QCloudServiceTime").start();
    }

    /** Synchronous form: reports on the calling thread before returning. */
    public void SyncRequestServiceTime() {
        QCloudServiceTimeListener l = listener;
        if (l != null) {
            l.onServiceTime(System.currentTimeMillis() / 1000);
        }
    }
}
