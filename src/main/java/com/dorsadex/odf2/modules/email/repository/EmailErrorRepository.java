/*
 * Repository for EmailErrorEntity that adds nothing to the inherited
 * TransactionalEntityRepository; it only binds the entity class to the connection source.
 */
package com.dorsadex.odf2.modules.email.repository;

import com.j256.ormlite.support.ConnectionSource;
import com.dorsadex.odf2.modules.email.model.EmailErrorEntity;
import com.dorsadex.odf2.transaction.repository.TransactionalEntityRepository;

import java.sql.SQLException;

public class EmailErrorRepository extends TransactionalEntityRepository<EmailErrorEntity>{

    public EmailErrorRepository(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, EmailErrorEntity.class);
    }
}
