/*
 * Registers the email module's components with a Feather injector. Each @Provides method builds
 * one component from dependencies the injector supplies, and @Singleton makes the injector reuse
 * that single instance for every later request. The repositories share the injected ORMLite
 * ConnectionSource, the client provider and the email service share SecretsVaultService, and the
 * unzip service takes S3Service. Those bindings must therefore be available in the same injector.
 * EmailFetchConfiguration is built from the JsonBasedConfiguration binding.
 */
package com.dorsadex.odf2.modules.email;

import com.j256.ormlite.support.ConnectionSource;
import com.dorsadex.odf2.core.cdi.OdfModule;
import com.dorsadex.odf2.core.cdi.Requires;
import com.dorsadex.odf2.core.settings.JsonBasedConfiguration;
import com.dorsadex.odf2.modules.email.repository.AttachmentRepository;
import com.dorsadex.odf2.modules.email.repository.EmailAddressRepository;
import com.dorsadex.odf2.modules.email.repository.EmailErrorRepository;
import com.dorsadex.odf2.modules.email.repository.EmailRepository;
import com.dorsadex.odf2.modules.email.service.EmailService;
import com.dorsadex.odf2.modules.email.service.EmailUnzipAttachementService;
import com.dorsadex.odf2.modules.email.task.EmailClientProvider;
import com.dorsadex.odf2.service.ControlTowerServicesModule;
import com.dorsadex.odf2.service.s3.S3Service;
import com.dorsadex.odf2.service.vault.SecretsVaultService;

import java.sql.SQLException;

import javax.inject.Singleton;

import org.codejargon.feather.Provides;
import org.slf4j.Logger;

@Requires(ControlTowerServicesModule.class)
public class EmailFetchModule implements OdfModule {

    /**
     * The public no-argument constructor lets the module be instantiated without arguments; the
     * module holds no state.
     */
    public EmailFetchModule() {

    }

    @Provides
    @Singleton
    public EmailFetchConfiguration emailFetchConfiguration(JsonBasedConfiguration configuration) {
        return new EmailFetchConfiguration(configuration);
    }

    @Provides
    @Singleton
    public EmailRepository emailRepository(ConnectionSource connectionSource) throws SQLException {
        return new EmailRepository(connectionSource);
    }

    @Provides
    @Singleton
    public EmailAddressRepository emailAddressRepository(ConnectionSource connectionSource) throws SQLException {
        return new EmailAddressRepository(connectionSource);
    }

    @Provides
    @Singleton
    public AttachmentRepository attachmentRepository(ConnectionSource connectionSource) throws SQLException {
        return new AttachmentRepository(connectionSource);
    }

    @Provides
    @Singleton
    public EmailErrorRepository emailErrorRepository(ConnectionSource connectionSource) throws SQLException {
        return new EmailErrorRepository(connectionSource);
    }

    @Provides
    @Singleton
    public EmailClientProvider emailClientProvider(SecretsVaultService secretsVaultService) {
        return new EmailClientProvider(secretsVaultService);
    }

    @Provides
    @Singleton
    public EmailUnzipAttachementService emailUnzipAttachementService(S3Service s3Service) {
        return new EmailUnzipAttachementService(s3Service);
    }

    @Provides
    @Singleton
    public EmailService emailService(Logger logger, SecretsVaultService secretsVaultService) {
        return new EmailService(logger, secretsVaultService);
    }
}
