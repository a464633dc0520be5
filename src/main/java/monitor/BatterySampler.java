/*
 * Eager singleton. Each call to sample reads the last battery broadcast and stores a JSON string,
 * which getBatteryData hands out. The field is volatile, so another thread reading it sees the
 * newest string.
 */
package monitor;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.sy.perfermence.utils.ContextHelper;

import org.json.JSONObject;

/**
 * The battery's state from the sticky battery broadcast: level in percent, temperature in °C,
 * voltage in mV and whether it charges. Empty until the first sample.
 */
public class BatterySampler {

    private static final BatterySampler INSTANCE = new BatterySampler();

    private volatile String batteryData = "";

    public static BatterySampler getInstance() {
        return INSTANCE;
    }

    public void sample() {
        try {
            // A null receiver registers nothing; the call only returns the last sticky battery
            // intent, or null when there is none.
            Intent intent = ContextHelper.getContext().registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (intent == null) {
                return;
            }
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
            JSONObject data = new JSONObject();
            // Scaled to percent: level 45 of scale 50 gives 90; a scale of zero or less leaves the
            // raw level.
            data.put("level", scale > 0 ? level * 100 / scale : level);
            // The broadcast gives tenths of a degree, so 312 becomes 31.2.
            data.put("temperature", intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f);
            data.put("voltage", intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0));
            // A full battery counts as charging as well.
            data.put("charging", status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL);
            // Replaced only after the whole JSON is built; any exception on the way leaves the
            // previous sample in place.
            batteryData = data.toString();
        } catch (Exception e) {
        }
    }

    public String getBatteryData() {
        return batteryData;
    }
}
