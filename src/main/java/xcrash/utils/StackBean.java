/*
 * Holds one thread's number, pid and name exactly as given, and its stack lines. setStacks turns
 * null into an empty array, so getStacks never returns null.
 */
package xcrash.utils;

/**
 * One thread's stack in a report. A bean never given stacks has none (an empty array).
 */
public class StackBean {
    private String thread_no;
    private String thread_pid;
    private String thread_name;
    private String[] stacks = new String[0];

    public String getThread_no() {
        return thread_no;
    }

    public void setThread_no(String thread_no) {
        this.thread_no = thread_no;
    }

    public String getThread_pid() {
        return thread_pid;
    }

    public void setThread_pid(String thread_pid) {
        this.thread_pid = thread_pid;
    }

    public String getThread_name() {
        return thread_name;
    }

    public void setThread_name(String thread_name) {
        this.thread_name = thread_name;
    }

    /**
     * Returns the stored array itself, not a copy, so changes to it show in the bean.
     */
    public String[] getStacks() {
        return stacks;
    }

    public void setStacks(String[] stacks) {
        this.stacks = stacks == null ? new String[0] : stacks;
    }
}
