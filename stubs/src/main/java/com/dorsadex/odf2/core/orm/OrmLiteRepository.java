package com.dorsadex.odf2.core.orm;

import com.dorsadex.odf2.core.OdfFrameworkException;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Collection;
import java.util.UUID;

/**
 * Stand-in for the framework's repository base: a DAO keyed by the entity's UUID, with the
 * SQLException of each call wrapped in OdfFrameworkException.
 */
public class OrmLiteRepository<T> {

    protected final Dao<T, UUID> dao;
    protected final Class<T> entityClass;

    public OrmLiteRepository(ConnectionSource connectionSource, Class<T> entityClass) throws SQLException {
        this.dao = DaoManager.createDao(connectionSource, entityClass);
        this.entityClass = entityClass;
    }

    public T create(T entity) {
        try {
            dao.create(entity);
            return entity;
        } catch (SQLException e) {
            throw failure("create", e);
        }
    }

    public void createAll(Collection<T> entities) {
        try {
            dao.create(entities);
        } catch (SQLException e) {
            throw failure("create", e);
        }
    }

    public T update(T entity) {
        try {
            dao.update(entity);
            return entity;
        } catch (SQLException e) {
            throw failure("update", e);
        }
    }

    public void delete(T entity) {
        try {
            dao.delete(entity);
        } catch (SQLException e) {
            throw failure("delete", e);
        }
    }

    public T createOrUpdate(T entity) {
        try {
            dao.createOrUpdate(entity);
            return entity;
        } catch (SQLException e) {
            throw failure("create or update", e);
        }
    }

    private OdfFrameworkException failure(String operation, SQLException e) {
        return new OdfFrameworkException(String.format("Unable to %s '%s' entity", operation, entityClass), e);
    }
}
