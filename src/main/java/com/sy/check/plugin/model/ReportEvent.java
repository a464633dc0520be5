/*
 * Mutable event record holding ids, a name, CPU and memory rates as floats, start and end times
 * and an extra string; the constructor copies all seven arguments unchecked.
 */
package com.sy.check.plugin.model;

public final class ReportEvent {
    public String eventId;
    public String eventName;
    public float cpuRate;
    public float memoryRate;
    public long startTime;
    public long endTime;
    public String extra;

    public ReportEvent(String eventId, String eventName, float cpuRate, float memoryRate, long startTime, long endTime, String extra) {
        this.eventId = eventId;
        this.eventName = eventName;
        this.cpuRate = cpuRate;
        this.memoryRate = memoryRate;
        this.startTime = startTime;
        this.endTime = endTime;
        this.extra = extra;
    }
}
