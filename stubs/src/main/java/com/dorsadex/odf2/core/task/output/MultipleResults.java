package com.dorsadex.odf2.core.task.output;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the framework's result of several rows.
 */
public class MultipleResults implements TaskRunnerOutput {

    private final List<SingleResult> rows = new ArrayList<>();

    public void addRow(SingleResult row) {
        rows.add(row);
    }

    public List<SingleResult> getRows() {
        return rows;
    }

    @Override
    public String toString() {
        return rows.toString();
    }
}
