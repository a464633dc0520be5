/*
 * Immutable record of one page event. Its package-private constructor means only code in
 * xcrash.utils can make one; PageUtils creates them with an order counting up from 1.
 */
package xcrash.utils;

/**
 * One page event: its order number, lifecycle step, time (ms) and activity class name.
 */
public class PageInfoBean {
    private final int order;
    private final String step;
    private final long time;
    private final String name;

    PageInfoBean(int order, String step, long time, String name) {
        this.order = order;
        this.step = step;
        this.time = time;
        this.name = name;
    }

    public int getOrder() {
        return order;
    }

    public String getStep() {
        return step;
    }

    public long getTime() {
        return time;
    }

    public String getName() {
        return name;
    }
}
