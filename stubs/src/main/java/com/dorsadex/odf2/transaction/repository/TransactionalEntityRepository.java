package com.dorsadex.odf2.transaction.repository;

import com.dorsadex.odf2.core.OdfFrameworkException;
import com.dorsadex.odf2.core.orm.OrmLiteRepository;
import com.dorsadex.odf2.transaction.model.OdfTransactionalEntity;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the framework's repository of entities that belong to a transaction.
 */
public class TransactionalEntityRepository<T extends OdfTransactionalEntity> extends OrmLiteRepository<T> {

    public TransactionalEntityRepository(ConnectionSource connectionSource, Class<T> entityClass) throws SQLException {
        super(connectionSource, entityClass);
    }

    public List<T> findByTransactionId(UUID transactionId) {
        try {
            return dao.queryBuilder().where().eq(OdfTransactionalEntity.TRANSACTION_COLUMN, transactionId).query();
        } catch (SQLException e) {
            throw new OdfFrameworkException(String.format("Unable to find '%s' entities for transaction with uuid='%s'",
                    entityClass, transactionId), e);
        }
    }

    public T findFirstByTransactionId(UUID transactionId) {
        return findByTransactionId(transactionId).stream()
                .findFirst()
                .orElseThrow(() -> new OdfFrameworkException(String.format(
                        "Unable to find '%s' entity for transaction with uuid='%s'", entityClass, transactionId)));
    }
}
