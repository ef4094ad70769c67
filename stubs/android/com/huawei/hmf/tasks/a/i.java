// Stand-in for Huawei HMF tasks (com.huawei.hmf.tasks), the asynchronous results of the HMS APIs:
// the task implementation (the name the tree's calls use). Completes once; listeners added
// before or after completion each run once, on their executor.
package com.huawei.hmf.tasks.a;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public final class i<TResult> extends Task<TResult> {
    private final List<Runnable> pending = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    public void complete(TResult result, Exception exception) {
        List<Runnable> toRun;
        synchronized (this) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            this.result = result;
            this.exception = exception;
            toRun = new ArrayList<>(pending);
            pending.clear();
            notifyAll();
        }
        for (Runnable runnable : toRun) {
            runnable.run();
        }
    }

    public synchronized void await() throws InterruptedException {
        while (!complete) {
            wait();
        }
    }

    private void whenComplete(Runnable runnable) {
        synchronized (this) {
            if (!complete) {
                pending.add(runnable);
                return;
            }
        }
        runnable.run();
    }

    /** Adds a failure listener with its executor. */
    public i<TResult> a(f entry) {
        whenComplete(() -> {
            if (exception != null) {
                entry.executor.execute(() -> entry.listener.onFailure(exception));
            }
        });
        return this;
    }

    @Override
    public synchronized boolean isComplete() {
        return complete;
    }

    @Override
    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    @Override
    public synchronized TResult getResult() {
        return result;
    }

    @Override
    public synchronized Exception getException() {
        return exception;
    }

    @Override
    public Task<TResult> addOnSuccessListener(Executor executor, OnSuccessListener<TResult> listener) {
        whenComplete(() -> {
            if (exception == null) {
                executor.execute(() -> listener.onSuccess(result));
            }
        });
        return this;
    }

    @Override
    public Task<TResult> addOnFailureListener(Executor executor, OnFailureListener listener) {
        return a(new f(executor, listener));
    }
}
