// Stand-in for Huawei HMF tasks (com.huawei.hmf.tasks), the asynchronous results of the HMS APIs.
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception exception);
}
