package com.dorsadex.odf2.transaction;

import com.dorsadex.odf2.core.task.output.SingleResult;

/**
 * Stand-in for the framework's result of a per-transaction task.
 */
public class TransactionResult extends SingleResult {
}
