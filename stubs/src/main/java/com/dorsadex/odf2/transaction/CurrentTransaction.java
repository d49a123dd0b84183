package com.dorsadex.odf2.transaction;

import com.dorsadex.odf2.core.OdfFrameworkException;
import com.dorsadex.odf2.transaction.model.Transaction;

import java.util.Optional;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * Stand-in for the framework's current transaction: the one a per-transaction task runs for, or
 * none.
 */
public class CurrentTransaction {

    private final Transaction transaction;

    public CurrentTransaction(Transaction transaction) {
        this.transaction = transaction;
    }

    public boolean isPresent() {
        return transaction != null;
    }

    /**
     * Empty when there is no transaction or its error status is blank.
     */
    public Optional<String> getErrorStatus() {
        return Optional.ofNullable(transaction)
                .map(Transaction::getErrorStatus)
                .filter(StringUtils::isNotBlank);
    }

    public boolean hasNoErrorStatus() {
        return getErrorStatus().isEmpty();
    }

    public UUID getRequiredId() {
        if (transaction == null) {
            throw new OdfFrameworkException("No current transaction");
        }
        return transaction.getUuid();
    }

    public TransactionResult toTaskOutput() {
        TransactionResult result = new TransactionResult();
        if (transaction != null) {
            result.setColumn("transaction_uuid", String.valueOf(transaction.getUuid()));
        }
        return result;
    }
}
