package com.dorsadex.odf2.core.task;

import com.dorsadex.odf2.core.OdfFrameworkException;
import com.dorsadex.odf2.core.task.output.SingleResult;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the framework's task input: the named variables a task is run with.
 */
public class TaskInput {

    private final Map<String, String> variables;

    public TaskInput(Map<String, String> variables) {
        this.variables = new LinkedHashMap<>(variables);
    }

    public String getRequiredVariable(String name) {
        String value = variables.get(name);
        if (value == null) {
            throw new OdfFrameworkException(String.format("Required task input variable '%s' is missing", name));
        }
        return value;
    }

    /**
     * A new result holding the input's variables as its first columns.
     */
    public SingleResult asResult() {
        SingleResult result = new SingleResult();
        variables.forEach(result::setColumn);
        return result;
    }
}
