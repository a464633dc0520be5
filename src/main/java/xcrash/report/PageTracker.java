/*
 * Forwards each page step and activity class name to the shared list in PageUtils through one
 * eagerly made instance, so reports see the events recorded here.
 */
package xcrash.report;

import xcrash.utils.PageUtils;

/**
 * Page events recorded through PageLifecycleTracker go to the one page store reports read,
 * PageUtils.
 */
public class PageTracker {
    private static final PageTracker instance = new PageTracker();

    private PageTracker() {
    }

    public static PageTracker getInstance() {
        return instance;
    }

    public void setPageInfo(String step, String activityClassName) {
        PageUtils.getInstance().setPageInfo(step, activityClassName);
    }
}
