/*
 * Gives reports a device id through one eagerly made shared instance: the OAID read from
 * ApplicationInformationUtils, or an empty string.
 */
package xcrash.report;

import com.fendavel.tools.ApplicationInformationUtils;

/**
 * The device id reports carry: the device's OAID as the SDK's device-info part holds it, "" while
 * there is none.
 */
public class DeviceIdProvider {
    private static final DeviceIdProvider instance = new DeviceIdProvider();

    private DeviceIdProvider() {
    }

    public static DeviceIdProvider getInstance() {
        return instance;
    }

    /**
     * Never returns null: a null OAID and any exception while reading it both become "".
     */
    public String getDeviceId() {
        try {
            String oaid = ApplicationInformationUtils.getInstance().getOaid();
            return oaid == null ? "" : oaid;
        } catch (Exception e) {
            return "";
        }
    }
}
