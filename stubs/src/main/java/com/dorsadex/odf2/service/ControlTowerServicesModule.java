package com.dorsadex.odf2.service;

import com.dorsadex.odf2.core.cdi.OdfModule;
import com.dorsadex.odf2.core.settings.JsonBasedConfiguration;
import com.dorsadex.odf2.core.time.OdfTime;
import com.dorsadex.odf2.service.s3.S3Service;
import com.dorsadex.odf2.service.vault.SecretsVaultService;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.support.ConnectionSource;

import java.nio.file.Path;
import java.sql.SQLException;

import javax.inject.Singleton;

import org.codejargon.feather.Provides;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the framework's services module: the configuration file it is given, the database
 * at "database.url", S3 over the local folder "s3.root", the vault over the configuration, a
 * logger and the clock.
 */
public class ControlTowerServicesModule implements OdfModule {

    public static final String DATABASE_URL_PROPERTY = "database.url";
    public static final String S3_ROOT_PROPERTY = "s3.root";

    private final Path configurationFile;

    public ControlTowerServicesModule(Path configurationFile) {
        this.configurationFile = configurationFile;
    }

    @Provides
    @Singleton
    public JsonBasedConfiguration configuration() {
        return new JsonBasedConfiguration(configurationFile);
    }

    @Provides
    @Singleton
    public ConnectionSource connectionSource(JsonBasedConfiguration configuration) throws SQLException {
        return new JdbcConnectionSource(configuration.getRequiredProperty(DATABASE_URL_PROPERTY));
    }

    @Provides
    @Singleton
    public S3Service s3Service(JsonBasedConfiguration configuration) {
        return new S3Service(Path.of(configuration.getRequiredProperty(S3_ROOT_PROPERTY)));
    }

    @Provides
    @Singleton
    public SecretsVaultService secretsVaultService(JsonBasedConfiguration configuration) {
        return new SecretsVaultService(configuration);
    }

    @Provides
    public Logger logger() {
        return LoggerFactory.getLogger("com.dorsadex.odf2");
    }

    @Provides
    @Singleton
    public OdfTime odfTime() {
        return new OdfTime();
    }
}
