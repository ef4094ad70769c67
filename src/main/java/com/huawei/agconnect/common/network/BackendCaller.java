/*
 * Sends a request object to the backend over HTTPS and returns a task that completes with a typed
 * response or an AGC exception. execute takes the context stored in AppContextHolder and the
 * shared OkHttpClient from HttpClientHolder. It wraps that client in a new HttpsKit and sends the
 * request as a POST or GET. Two listeners on the resulting HttpsResult task then settle a
 * TaskCompletionSource: one for replies that came back, one for calls that threw. Both listeners
 * run on the immediate executor, so the returned task completes on whichever thread finishes the
 * HTTP task.
 */
package com.huawei.agconnect.common.network;

import android.content.Context;
import android.util.Log;

import com.huawei.agconnect.credential.provider.AppContextHolder;
import com.huawei.agconnect.exception.AGCNetworkException;
import com.huawei.agconnect.exception.AGCServerException;
import com.huawei.agconnect.https.Adapter;
import com.huawei.agconnect.https.HttpsException;
import com.huawei.agconnect.https.HttpsKit;
import com.huawei.agconnect.https.HttpsResult;
import com.huawei.agconnect.https.Method;
import com.huawei.agconnect.https.adapter.JsonAdapterFactory;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hmf.tasks.TaskExecutors;
import com.huawei.hmf.tasks.a.f;
import com.huawei.hmf.tasks.a.i;

import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;

public class BackendCaller {

    /**
     * One JSON adapter factory shared by every call; it serializes POST bodies and parses
     * non-String responses, and getAdapterFactory hands out this same instance.
     */
    public static final Adapter.Factory adapterFactory = new JsonAdapterFactory();

    public static <Req, Rsp> Task<Rsp> execute(Req backendReq, int method, Class<Rsp> responseClass) {

        final Context context = AppContextHolder.getInstance().getContext();
        final TaskCompletionSource<Rsp> taskCompletionSource = new TaskCompletionSource<>();
        OkHttpClient okHttpClient = HttpClientHolder.getClient(context);
        HttpsKit httpsKit = new HttpsKit.Builder().client(okHttpClient).build();

        Method<Req> httpsMethod;
        // Only the value 1 selects POST with a JSON body; any other value, such as 0 or 2, sends a
        // GET built from the request object alone.
        if (method == 1) {
            httpsMethod = new Method.Post<>(backendReq, adapterFactory);
        } else {
            httpsMethod = new Method.Get<>(backendReq);
        }

        Task<HttpsResult> task = httpsKit.create(context).execute(httpsMethod);

        task.addOnSuccessListener(TaskExecutors.INSTANCE.mImmediate, new OnSuccessListener<HttpsResult>() {
                    @Override
                    public void onSuccess(HttpsResult httpsResult) {
                        Rsp responseBean;
                        // A reply that arrived but is not a success becomes an AGCServerException
                        // carrying the server's error message and HTTP code, not a network error.
                        if (httpsResult.isSuccess()) {
                            // When the caller asks for String, the raw body is returned unparsed
                            // through an unchecked cast; any other class is parsed with the shared
                            // JSON factory.
                            if (String.class.equals(responseClass)) {
                                responseBean = (Rsp) httpsResult.getResponse();
                            } else {
                                responseBean = httpsResult.getResponse(responseClass, getAdapterFactory());
                            }
                            taskCompletionSource.setResult(responseBean);
                        } else {
                            AGCServerException agcServerException = new AGCServerException(httpsResult.getErrorMsg(),
                                    httpsResult.code());
                            taskCompletionSource.setException(agcServerException);
                        }
                    }
                });
        // Failure listener runs on the immediate executor
        Executor immediate = TaskExecutors.INSTANCE.mImmediate;
        ((i) task).a(new f(immediate, new OnFailureListener() {
            // Transport failures are split by code: an HttpsException gives an AGCNetworkException
            // with code 1 when hasRequest is true and 0 otherwise, and any other exception gives
            // an AGCServerException with code 2.
            @Override
            public void onFailure(Exception exception) {
                if (exception instanceof HttpsException) {
                    boolean connectOK = ((HttpsException) exception).hasRequest();
                    AGCNetworkException agcNetworkException = new AGCNetworkException(Log.getStackTraceString(exception),
                            connectOK ? 1 : 0);
                    taskCompletionSource.setException(agcNetworkException);
                } else {
                    AGCServerException agcServerException = new AGCServerException(Log.getStackTraceString(exception),
                            2);
                    taskCompletionSource.setException(agcServerException);
                }
            }
        }));

        // The returned task stays pending until one of the two listeners settles the completion
        // source.
        return taskCompletionSource.getTask();
    }

    public static Adapter.Factory getAdapterFactory() {
        return adapterFactory;
    }
}
