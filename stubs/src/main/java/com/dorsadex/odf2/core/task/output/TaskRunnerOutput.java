package com.dorsadex.odf2.core.task.output;

/**
 * Stand-in for the framework's type of what a task returns.
 */
public interface TaskRunnerOutput {
}
