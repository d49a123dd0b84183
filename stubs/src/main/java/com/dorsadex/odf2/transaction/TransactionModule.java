package com.dorsadex.odf2.transaction;

import com.dorsadex.odf2.core.cdi.OdfModule;
import com.dorsadex.odf2.transaction.repository.TransactionRepository;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import javax.inject.Singleton;

import org.codejargon.feather.Provides;

/**
 * Stand-in for the framework's transaction module.
 */
public class TransactionModule implements OdfModule {

    @Provides
    @Singleton
    public TransactionRepository transactionRepository(ConnectionSource connectionSource) throws SQLException {
        return new TransactionRepository(connectionSource);
    }
}
