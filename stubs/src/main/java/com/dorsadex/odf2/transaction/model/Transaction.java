package com.dorsadex.odf2.transaction.model;

import com.dorsadex.odf2.core.orm.OdfEntity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Stand-in for the framework's transaction: one unit of work of a bot, with its status and,
 * once something failed, an error status.
 */
@DatabaseTable(tableName = "odf_transaction")
public class Transaction extends OdfEntity {

    @DatabaseField(columnName = "status")
    private String status;

    @DatabaseField(columnName = "error_status")
    private String errorStatus;

    public Transaction() {
    }

    public Transaction(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public String getErrorStatus() {
        return errorStatus;
    }

    public void setErrorStatus(String errorStatus) {
        this.errorStatus = errorStatus;
    }

    @Override
    public String toString() {
        return String.format("Transaction{uuid=%s, status='%s', errorStatus='%s'}", getUuid(), status, errorStatus);
    }
}
