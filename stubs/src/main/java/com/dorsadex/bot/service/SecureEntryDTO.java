package com.dorsadex.bot.service;

/**
 * Stand-in for the secrets vault's entry: a key (e.g. a user or client id) and its secret value.
 */
public class SecureEntryDTO {

    private final String key;
    private final String value;

    public SecureEntryDTO(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
