/*
 * Holds one process-wide offset, in seconds, between the service clock and the local clock. The
 * offset is refreshed by querying the service through QCloudServiceTimeClient. updateServiceTime
 * skips the query when the last update is under ten hours old; otherwise the client's callback
 * stores the new offset through setDiffTime, which also records when the update happened.
 */
package com.tencent.cloud.soe.task.net.networktime;

/**
 * 网络时间调整管理类
 */
public class QCloudServiceTimeManager {

    private static volatile QCloudServiceTimeManager singleton = null;
    /**
     * Stays -1 until the first callback stores a value.
     */
    private long diffTime = -1;
    /**
     * Local time, in seconds, of the last setDiffTime. Starting at 0 makes the first
     * updateServiceTime always query.
     */
    private long diffUpdateTime = 0;

    private QCloudServiceTimeManager() {
    }

    /**
     * Double-checked locking on a volatile field, so concurrent first calls create only one
     * instance.
     */
    public static QCloudServiceTimeManager getInstance() {
        if (singleton == null) {
            synchronized (QCloudServiceTimeManager.class) {
                if (singleton == null) {
                    singleton = new QCloudServiceTimeManager();
                }
            }
        }
        return singleton;
    }

    public long getDiffTime() {
        return diffTime;
    }

    public long getDiffUpdateTime() {
        return diffUpdateTime;
    }

    /**
     * 更新调整时间
     */
    public void setDiffTime(long mDiffTime) {
        diffTime = mDiffTime;
        diffUpdateTime = System.currentTimeMillis() / 1000;
    }

    /**
     * 每隔10个小时更新一次
     */
    public void updateServiceTime() {
        // Ten hours expressed in seconds, 36000.
        int TIMEOUT = 10 * 3600;
        // For example, now = 50000 and last = 20000 gives 30000, under 36000, so no query is made.
        // The absolute value also measures the gap when the local clock has moved behind the last
        // update.
        if (Math.abs(System.currentTimeMillis() / 1000 - getDiffUpdateTime()) < TIMEOUT) {
            return;
        }
        QCloudServiceTimeClient mServiceTimeManager = new QCloudServiceTimeClient();

        mServiceTimeManager.setServiceTimeListener(new QCloudServiceTimeListener() {
            @Override
            public void onServiceTime(long serviceTime) {
                long differentTime = 0;

                // A service time of 0 counts as no answer and stores an offset of 0. Service 1005
                // with local 1000 gives an offset of 5.
                if (serviceTime != 0) {
                    differentTime = serviceTime - System.currentTimeMillis() / 1000;
                }
                setDiffTime(differentTime);
            }

        });
        // The offset and update time change only if the client calls the listener.
        mServiceTimeManager.SyncRequestServiceTime();
    }
}
