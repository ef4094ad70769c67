package com.zenvovel.ads.work

import android.annotation.SuppressLint
import android.content.Context

import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture

import com.google.common.util.concurrent.ListenableFuture

@SuppressLint("RestrictedApi")
abstract class ZenvovelListenableWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : ListenableWorker(appContext, workerParams) {

    private val future by lazy { SettableFuture.create<Result>() }

    abstract fun doWork(): Boolean

    /**
     * Set the result for this asynchronous [ListenableWorker]. This result will be propagated
     * back to [WorkManager] as the result of the [ListenableWorker].
     *
     * @param result The [Result] that should be supplied to WorkManager.
     */
    fun setResult(
        result: Result
    ) {
        future?.set(result)
    }

    /**
     * Only a throw completes the future here; otherwise doWork or later code must call setResult,
     * or the work never finishes.
     */
    override fun startWork(): ListenableFuture<Result> {
        try {
            // The returned Boolean is ignored; success is reported only through setResult.
            doWork()
        } catch (t: Throwable) {
            future.set(Result.Failure())
        }

        return future
    }
}
