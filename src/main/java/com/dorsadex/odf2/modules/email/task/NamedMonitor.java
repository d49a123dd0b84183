/*
 * Scopes a monitor configuration id to a name: monitorId "X" with name "box1" gives "X_box1".
 */
package com.dorsadex.odf2.modules.email.task;

import com.dorsadex.odf2.transaction.task.monitor.MonitorIdentity;

public class NamedMonitor implements MonitorIdentity {
    private final String name;

    public NamedMonitor(String name) {
        this.name = name;
    }

    @Override
    public String getMonitorConfigurationId(String monitorId) {
        return monitorId + "_" + name;
    }
}
