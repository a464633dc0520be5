/*
 * Eager singleton in which every method is synchronized over two pieces of state: the open tags
 * with their begin times, and the array of finished timings. begin and the end calls move a tag
 * from the first to the second. take, which the upload uses, empties the finished array.
 */
package monitor;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Times the game's tagged events (beginWithTag / endWithTag). Finished timings go out with the next
 * upload.
 */
public class TimingTracker {

    private static final TimingTracker INSTANCE = new TimingTracker();

    /** Open tags with their begin time, in the order begun. */
    private final LinkedHashMap<String, Long> open = new LinkedHashMap<>();

    private JSONArray finished = new JSONArray();

    public static TimingTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void begin(String tag) {
        // Removing first moves a re-begun tag to the end of the order, so end() treats it as the
        // latest; its old begin time is dropped.
        open.remove(tag);
        open.put(tag, System.currentTimeMillis());
    }

    /** Ends the tag begun last. */
    public synchronized void end() {
        // The keys are copied so the last one can be picked: begin a, then b, and end() ends b.
        List<String> tags = new ArrayList<>(open.keySet());
        if (!tags.isEmpty()) {
            end(tags.get(tags.size() - 1));
        }
    }

    public synchronized void end(String tag) {
        Long begin = open.remove(tag);
        // Ending a tag that was never begun, or has already ended, does nothing.
        if (begin == null) {
            return;
        }
        try {
            JSONObject timing = new JSONObject();
            timing.put("tag", tag);
            timing.put("begin", begin);
            timing.put("duration", System.currentTimeMillis() - begin);
            finished.put(timing);
        } catch (Exception e) {
        }
    }

    /** Ends every open tag. */
    public synchronized void finish() {
        // Iterates over a copy because end removes from the map, which would break a live
        // iteration.
        for (String tag : new ArrayList<>(open.keySet())) {
            end(tag);
        }
    }

    /** The finished timings not sent yet, as a JSON array; the upload takes them. */
    synchronized String take() {
        String taken = finished.toString();
        finished = new JSONArray();
        return taken;
    }
}
