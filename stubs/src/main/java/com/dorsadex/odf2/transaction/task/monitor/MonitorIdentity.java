package com.dorsadex.odf2.transaction.task.monitor;

/**
 * Stand-in for the framework's key of a monitor's stored configuration.
 */
public interface MonitorIdentity {

    String getMonitorConfigurationId(String monitorId);
}
