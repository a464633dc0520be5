/*
 * Plain mutable holder for one logcat line. Each setter stores its value as given with no check,
 * so any text field may be null and shops defaults to 0.
 */
package xcrash.utils;

/**
 * One logcat line in a report: its number, time, pid:tid, level name and message.
 */
public class LocatBean {
    private int shops;
    private String time;
    /**
     * Holds pid and tid together as one text value, e.g. "1234:1250", not parsed into numbers.
     */
    private String thread_info;
    private String level;
    private String details;

    public int getShops() {
        return shops;
    }

    public void setShops(int shops) {
        this.shops = shops;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getThread_info() {
        return thread_info;
    }

    public void setThread_info(String thread_info) {
        this.thread_info = thread_info;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }
}
