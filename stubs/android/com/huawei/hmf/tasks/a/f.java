// Stand-in for Huawei HMF tasks (com.huawei.hmf.tasks), the asynchronous results of the HMS APIs:
// a failure listener with the executor it runs on (the name the tree's calls use).
package com.huawei.hmf.tasks.a;

import com.huawei.hmf.tasks.OnFailureListener;

import java.util.concurrent.Executor;

public final class f {
    final Executor executor;
    final OnFailureListener listener;

    public f(Executor executor, OnFailureListener listener) {
        this.executor = executor;
        this.listener = listener;
    }
}
