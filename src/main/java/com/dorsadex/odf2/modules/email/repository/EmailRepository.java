/*
 * Repository for Email built on TransactionalEntityRepository, adding refresh, which reloads an
 * instance already held in memory from the database. Like the sibling repositories, it rethrows
 * SQLException as the unchecked OdfFrameworkException.
 */
package com.dorsadex.odf2.modules.email.repository;

import com.j256.ormlite.support.ConnectionSource;
import com.dorsadex.odf2.core.OdfFrameworkException;
import com.dorsadex.odf2.modules.email.model.Email;
import com.dorsadex.odf2.transaction.repository.TransactionalEntityRepository;

import java.sql.SQLException;

public class EmailRepository extends TransactionalEntityRepository<Email> {

    public EmailRepository(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Email.class);
    }

    public void refresh(Email email) {
        try {
            // OrmLite's refresh overwrites the fields of the given object in place from its stored
            // row, found by its id. Other references to the same instance therefore see the new
            // values too.
            dao.refresh(email);
        } catch (SQLException e) {
            throw new OdfFrameworkException(
                    String.format("Unable to refresh '%s' entity with uuid='%s'", Email.class, email.getUuid()), e);
        }
    }
}
