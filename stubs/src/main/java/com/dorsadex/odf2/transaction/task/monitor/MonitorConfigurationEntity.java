package com.dorsadex.odf2.transaction.task.monitor;

import com.dorsadex.odf2.core.orm.OdfEntity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Stand-in for the framework's stored monitor settings; durations are ISO-8601 text such as
 * "PT5M".
 */
@DatabaseTable(tableName = "odf_monitor_configuration")
public class MonitorConfigurationEntity extends OdfEntity {

    public static final String MONITOR_CLASS_COLUMN = "monitor_class";

    @DatabaseField(columnName = MONITOR_CLASS_COLUMN, canBeNull = false, unique = true)
    private String monitorClass;

    @DatabaseField(columnName = "max_loops")
    private Integer maxLoops;

    @DatabaseField(columnName = "max_running_time")
    private String maxRunningTime;

    @DatabaseField(columnName = "polling_interval")
    private String pollingInterval;

    public MonitorConfigurationEntity() {
    }

    public MonitorConfigurationEntity(String monitorClass) {
        this.monitorClass = monitorClass;
    }

    public String getMonitorClass() {
        return monitorClass;
    }

    public Integer getMaxLoops() {
        return maxLoops;
    }

    public void setMaxLoops(Integer maxLoops) {
        this.maxLoops = maxLoops;
    }

    public String getMaxRunningTime() {
        return maxRunningTime;
    }

    public void setMaxRunningTime(String maxRunningTime) {
        this.maxRunningTime = maxRunningTime;
    }

    public String getPollingInterval() {
        return pollingInterval;
    }

    public void setPollingInterval(String pollingInterval) {
        this.pollingInterval = pollingInterval;
    }
}
