package com.dorsadex.odf2.transaction.task.monitor;

import com.dorsadex.odf2.core.OdfFrameworkException;
import com.dorsadex.odf2.core.orm.OrmLiteRepository;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * Stand-in for the framework's store of monitor settings.
 */
public class MonitorConfigurationRepository extends OrmLiteRepository<MonitorConfigurationEntity> {

    public MonitorConfigurationRepository(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, MonitorConfigurationEntity.class);
    }

    /**
     * The stored settings of the monitor, or new unsaved ones for that id when none are stored.
     */
    public MonitorConfigurationEntity findByMonitorClass(String monitorClass) {
        try {
            MonitorConfigurationEntity stored = dao.queryBuilder().where()
                    .eq(MonitorConfigurationEntity.MONITOR_CLASS_COLUMN, monitorClass)
                    .queryForFirst();
            return stored != null ? stored : new MonitorConfigurationEntity(monitorClass);
        } catch (SQLException e) {
            throw new OdfFrameworkException(String.format("Unable to find '%s' entity by monitor class='%s'",
                    MonitorConfigurationEntity.class, monitorClass), e);
        }
    }
}
