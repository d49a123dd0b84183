package com.dorsadex.odf2.transaction.task;

import com.dorsadex.odf2.core.task.output.SingleResult;
import com.dorsadex.odf2.transaction.model.Transaction;
import com.dorsadex.odf2.transaction.task.monitor.MonitorIdentity;

import java.util.Collection;

/**
 * Stand-in for the framework's monitor task: the host loops over queryTransactions, handing each
 * loop's record to afterCreatingLoopRecord first, and runs the per-transaction tasks for what it
 * returns.
 */
public interface AdHocMonitorTask {

    MonitorIdentity getMonitorIdentity();

    void afterCreatingLoopRecord(SingleResult loopRecord);

    default void afterConstruction() {
    }

    Collection<Transaction> queryTransactions();
}
