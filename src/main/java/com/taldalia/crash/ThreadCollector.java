/*
 * Formats a thread's identity as newline-separated key=value text for crash reports.
 */
package com.taldalia.crash;

public class ThreadCollector {

    // 线程的 id、名称、优先级与线程组
    public static String collect(Thread thread) {
        // A null thread gives the fixed marker N/A rather than an empty string.
        if (thread == null) {
            return "N/A";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("id=").append(thread.getId()).append('\n');
        sb.append("name=").append(thread.getName()).append('\n');
        sb.append("priority=").append(thread.getPriority()).append('\n');
        // The group is null once the thread has terminated, so the groupName line is then left
        // out.
        if (thread.getThreadGroup() != null) {
            sb.append("groupName=").append(thread.getThreadGroup().getName()).append('\n');
        }
        return sb.toString();
    }
}
