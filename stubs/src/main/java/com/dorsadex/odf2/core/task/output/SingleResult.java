package com.dorsadex.odf2.core.task.output;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the framework's one-row result: named columns in the order they were set.
 */
public class SingleResult implements TaskRunnerOutput {

    private final Map<String, String> columns = new LinkedHashMap<>();

    public void setColumn(String name, String value) {
        columns.put(name, value);
    }

    public SingleResult withColumn(String name, String value) {
        setColumn(name, value);
        return this;
    }

    public Map<String, String> getColumns() {
        return columns;
    }

    @Override
    public String toString() {
        return columns.toString();
    }
}
