/*
 * Keeps a bounded, thread-safe list of page events. setPageInfo appends each event with the next
 * order number and drops the oldest once there are more than 20. The readers take the same lock.
 */
package xcrash.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The page events of this run, oldest first (the last 20 are kept), and the page last seen.
 */
public class PageUtils {
    private static final int MAX_PAGES = 20;
    private static final PageUtils instance = new PageUtils();
    private final List<PageInfoBean> pageInfos = new ArrayList<>();
    /**
     * Never reset, so numbers keep rising after trimming: after 25 events the list holds orders 6
     * to 25.
     */
    private int order = 0;

    private PageUtils() {
    }

    public static PageUtils getInstance() {
        return instance;
    }

    public synchronized void setPageInfo(String step, String activityClassName) {
        pageInfos.add(new PageInfoBean(++order, step, System.currentTimeMillis(), activityClassName));
        if (pageInfos.size() > MAX_PAGES) {
            pageInfos.remove(0);
        }
    }

    public synchronized List<PageInfoBean> getPageInfos() {
        // Returns a copy, so callers can iterate it while new events arrive.
        return new ArrayList<>(pageInfos);
    }

    public synchronized String getCurrentActivityName(Context context) {
        return pageInfos.isEmpty() ? "" : pageInfos.get(pageInfos.size() - 1).getName();
    }
}
