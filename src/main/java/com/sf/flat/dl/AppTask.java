package com.sf.flat.dl;

public abstract class AppTask {
    protected String taskId;
    protected ITaskListener taskListener;

    public AppTask(String taskId, ITaskListener taskListener) {
        this.taskId = taskId;
        this.taskListener = taskListener;
    }

    public abstract void start();

    public abstract void cancel();
}
