package com.dorsadex.odf2.core.orm;

import com.j256.ormlite.field.DatabaseField;

import java.util.UUID;

/**
 * Stand-in for the framework's base entity: a UUID id, generated when the row is created.
 */
public abstract class OdfEntity {

    public static final String UUID_COLUMN = "uuid";

    @DatabaseField(columnName = UUID_COLUMN, generatedId = true)
    private UUID uuid;

    public UUID getUuid() {
        return uuid;
    }
}
