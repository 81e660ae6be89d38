package com.sf.flat.dl;

public interface ITaskListener {
    void onSuccess(String taskId, String path);

    void onFailed(String taskId, int code, String msg);

    void onProgress(String taskId, int percent);
}
