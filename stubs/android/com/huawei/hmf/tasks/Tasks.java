// Stand-in for Huawei HMF tasks (com.huawei.hmf.tasks), the asynchronous results of the HMS APIs:
// waiting for a task off the main thread.
package com.huawei.hmf.tasks;

import com.huawei.hmf.tasks.a.i;

import java.util.concurrent.ExecutionException;

public final class Tasks {
    private Tasks() { }

    public static <TResult> TResult await(Task<TResult> task) throws ExecutionException, InterruptedException {
        ((i<TResult>) task).await();
        if (!task.isSuccessful()) {
            throw new ExecutionException(task.getException());
        }
        return task.getResult();
    }
}
