package com.dorsadex.odf2.transaction.task.monitor;

import com.dorsadex.odf2.core.cdi.OdfModule;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import javax.inject.Singleton;

import org.codejargon.feather.Provides;

/**
 * Stand-in for the framework's monitor module.
 */
public class MonitorModule implements OdfModule {

    @Provides
    @Singleton
    public MonitorConfigurationRepository monitorConfigurationRepository(ConnectionSource connectionSource)
            throws SQLException {
        return new MonitorConfigurationRepository(connectionSource);
    }
}
