package com.brareno.core.internal.model;

/**
 * A local push alarm kept in the preferences so that it can be set again after a restart.
 */
public class AlarmSavedData {

    private int alarmId;
    private long timeMillis;
    private long aliveTime;
    private String jsonMessage;

    public int getAlarmId() {
        return alarmId;
    }

    public long getTimeMillis() {
        return timeMillis;
    }

    public long getAliveTime() {
        return aliveTime;
    }

    public String getJsonMessage() {
        return jsonMessage;
    }

    public AlarmSavedData(int alarmId, long timeMillis, long aliveTime, String jsonMessage) {
        this.alarmId = alarmId;
        this.timeMillis = timeMillis;
        this.aliveTime = aliveTime;
        this.jsonMessage = jsonMessage;
    }
}
