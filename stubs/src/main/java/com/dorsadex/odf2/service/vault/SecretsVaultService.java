package com.dorsadex.odf2.service.vault;

import com.dorsadex.bot.service.SecureEntryDTO;
import com.dorsadex.odf2.core.OdfFrameworkException;
import com.dorsadex.odf2.core.settings.JsonBasedConfiguration;

/**
 * Stand-in for the secrets vault, which can't be had here: an entry is read from the properties
 * "vault.&lt;alias&gt;.key" and "vault.&lt;alias&gt;.value" of the configuration.
 */
public class SecretsVaultService {

    private final JsonBasedConfiguration configuration;

    public SecretsVaultService(JsonBasedConfiguration configuration) {
        this.configuration = configuration;
    }

    public SecureEntryDTO getEntry(String alias) {
        String key = configuration.getProperty("vault." + alias + ".key")
                .orElseThrow(() -> new OdfFrameworkException(String.format("No vault entry with alias='%s'", alias)));
        return new SecureEntryDTO(key, configuration.getProperty("vault." + alias + ".value").orElse(null));
    }
}
