package com.dorsadex.odf2.transaction.model;

import com.dorsadex.odf2.core.orm.OdfEntity;
import com.j256.ormlite.field.DatabaseField;

/**
 * Stand-in for the framework's base of entities that belong to a transaction.
 */
public abstract class OdfTransactionalEntity extends OdfEntity {

    public static final String TRANSACTION_COLUMN = "transaction_uuid";

    @DatabaseField(columnName = TRANSACTION_COLUMN, foreign = true)
    private Transaction transaction;

    protected OdfTransactionalEntity() {
    }

    protected OdfTransactionalEntity(Transaction transaction) {
        this.transaction = transaction;
    }

    public Transaction getTransaction() {
        return transaction;
    }

    public void setTransaction(Transaction transaction) {
        this.transaction = transaction;
    }
}
