package com.qualator.framework.init;

/**
 * Stand-in for the plug-in framework's InitTask (the host, outside code): a start-up task that the host runs
 * at the moments its {@link #taskRuntime()} names (a set of {@link TaskRuntime} bit flags). By default a task
 * runs at application start only, in every process, with no minimal interval and nothing forced.
 * {@link InitTaskRunner} runs the tasks as the host does.
 */
public abstract class InitTask {

    /** The moments the host runs tasks at, as bit flags. */
    public enum TaskRuntime {
        /** the application starts */
        application(1),
        /** the app comes to the foreground */
        active(2),
        /** a page resumes */
        page_switch(4);

        private final int value;

        TaskRuntime(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    protected int taskRuntime() {
        return TaskRuntime.application.getValue();
    }

    /** Whether the task runs at this moment even though its minimal interval has not passed. */
    protected boolean forceExecute(TaskRuntime taskRuntime) {
        return false;
    }

    /** The least time in ms between two runs that are not forced. */
    protected long getMinInterval() {
        return 0;
    }

    protected boolean runInMainProcessOnly() {
        return false;
    }

    protected abstract void execute(TaskRuntime taskRuntime);
}
