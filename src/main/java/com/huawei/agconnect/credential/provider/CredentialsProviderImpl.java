/*
 * Supplies access tokens. getTokens hands each request to a static single-thread executor, which
 * returns the cached token while it is valid and otherwise fetches a new one synchronously through
 * Backend.call. Because that executor runs one task at a time, overlapping getTokens calls queue
 * up, and a later call sees a token that an earlier fetch already stored. The constructor first
 * loads any persisted token into the cache, and each successful fetch both replaces the in-memory
 * token and saves it through TokenStore.
 */
package com.huawei.agconnect.credential.provider;

import android.util.Log;

import com.huawei.agconnect.annotation.Singleton;
import com.huawei.agconnect.common.api.Backend;
import com.huawei.agconnect.core.service.auth.CredentialsProvider;
import com.huawei.agconnect.core.service.auth.Token;
import com.huawei.agconnect.exception.AGCServerException;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hmf.tasks.Tasks;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

@Singleton
public class CredentialsProviderImpl implements CredentialsProvider {
    private static final String TAG = "CredentialsProviderImpl";

    /**
     * Static, so every instance funnels its fetches through the same single worker thread.
     */
    public static Executor executor = Executors.newSingleThreadExecutor();

    public CachedToken cachedToken = new CachedToken();

    private void fetchToken(TaskCompletionSource<Token> tokenTaskCompletionSource) {
        Task<TokenResponse> task = Backend.call(TokenRequest.create(), 1, TokenResponse.class);
        try {
            // Blocks the worker thread until the call finishes; exceptions from waiting are only
            // logged, and the outcome is judged afterwards from the task's own state.
            Tasks.await(task);
        } catch (ExecutionException e) {
            Log.e(TAG, e.getMessage());
        } catch (InterruptedException e) {
            Log.e(TAG, e.getMessage());
        }
        // A failed call passes its exception to the caller unchanged.
        if (!task.isSuccessful()) {
            Exception exception = task.getException();
            tokenTaskCompletionSource.setException(exception);
            return;
        }

        TokenResponse tokenResponse = task.getResult();
        // A missing ret block counts as success; only a present ret with a non-zero code becomes
        // an AGCServerException with that code and message.
        if (tokenResponse.getRet() != null && tokenResponse.getRet().getCode() != 0) {
            AGCServerException cause = new AGCServerException(tokenResponse.getRet().getMessage(),
                    tokenResponse.getRet().getCode());
            tokenTaskCompletionSource.setException(cause);
            return;
        }

        // Builds the new token from the reply, whose expires_in CachedToken reads as seconds.
        cachedToken = new CachedToken(tokenResponse.getAccessToken(), tokenResponse.getExpiresIn());
        TokenStore.getInstance().saveToken(cachedToken);

        tokenTaskCompletionSource.setResult(cachedToken);
    }

    @Override
    public Task<Token> getTokens() {
        final TaskCompletionSource<Token> tokenSource = new TaskCompletionSource<>();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (cachedToken != null && cachedToken.isValid()) {
                    tokenSource.setResult(cachedToken);
                } else {
                    fetchToken(tokenSource);
                }
            }
        });
        return tokenSource.getTask();
    }

    public CredentialsProviderImpl() {
        // Loads the persisted token into the empty cache before any getTokens call can read it.
        TokenStore.getInstance().loadToken(cachedToken);
    }
}
