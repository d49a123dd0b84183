-- Stand-in for the framework's own tables: transactions and stored monitor settings.
CREATE TABLE IF NOT EXISTS odf_transaction (
    uuid VARCHAR(36) PRIMARY KEY,
    status VARCHAR(64),
    error_status VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS odf_monitor_configuration (
    uuid VARCHAR(36) PRIMARY KEY,
    monitor_class VARCHAR(512) NOT NULL UNIQUE,
    max_loops INTEGER,
    max_running_time VARCHAR(64),
    polling_interval VARCHAR(64)
);
