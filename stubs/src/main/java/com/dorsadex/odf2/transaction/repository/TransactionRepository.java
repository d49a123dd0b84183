package com.dorsadex.odf2.transaction.repository;

import com.dorsadex.odf2.core.orm.OrmLiteRepository;
import com.dorsadex.odf2.transaction.model.Transaction;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * Stand-in for the framework's transaction store.
 */
public class TransactionRepository extends OrmLiteRepository<Transaction> {

    public TransactionRepository(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Transaction.class);
    }

    public Transaction startNewTransaction(String status) {
        return create(new Transaction(status));
    }
}
