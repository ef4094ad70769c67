// Stand-in for Huawei HMF tasks (com.huawei.hmf.tasks), the asynchronous results of the HMS APIs:
// the producer side of a task.
package com.huawei.hmf.tasks;

import com.huawei.hmf.tasks.a.i;

public class TaskCompletionSource<TResult> {
    private final i<TResult> task = new i<>();

    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(TResult result) {
        task.complete(result, null);
    }

    public void setException(Exception exception) {
        task.complete(null, exception);
    }
}
