/*
 * Keeps the business name and outcome of the last request VolleySingleton saw succeed or fail. It
 * is null until the first such request.
 */
package com.android.volley;

/**
 * 最近一次完成的请求的结果
 */
public class RequestStatusRecord {

    /**
     * Volatile so a reader on any thread sees the newest entry. The whole object is replaced, so
     * name and flag always belong together, and when requests finish at the same time the last
     * write wins.
     */
    private static volatile RecentStatus recent;

    public static RecentStatus getRecentRequestInfo() {
        return recent;
    }

    static void record(String bizName, boolean success) {
        recent = new RecentStatus(bizName, success);
    }

    public static class RecentStatus {
        private final String bizName;
        private final boolean requestSuccess;

        RecentStatus(String bizName, boolean requestSuccess) {
            this.bizName = bizName;
            this.requestSuccess = requestSuccess;
        }

        public String getBizName() {
            return bizName;
        }

        public boolean getRequestSuccess() {
            return requestSuccess;
        }
    }
}
