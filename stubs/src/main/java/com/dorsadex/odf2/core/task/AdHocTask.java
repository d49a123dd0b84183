package com.dorsadex.odf2.core.task;

import com.dorsadex.odf2.core.task.output.TaskRunnerOutput;

/**
 * Stand-in for the framework's task: the host calls afterConstruction, then run when shouldRun.
 */
public interface AdHocTask {

    TaskRunnerOutput run(TaskInput taskInput);

    default void afterConstruction() {
    }

    default boolean shouldRun() {
        return true;
    }
}
