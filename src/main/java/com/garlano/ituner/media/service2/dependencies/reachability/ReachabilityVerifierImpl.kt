/*
 * Checks network reachability on an io thread and reports the result to a listener. The app's own
 * network check runs first. Only when that passes are two public hostnames resolved, and either
 * one succeeding is enough. Any error or timeout becomes false. The result is posted back to the
 * caller's looper when it has one.
 */
package com.garlano.ituner.media.service2.dependencies.reachability

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.garlano.ituner.MyApplication
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.net.InetAddress
import java.util.concurrent.TimeUnit

class ReachabilityVerifierImpl(val context: Context) : ReachabilityVerifier {

  override fun verify(listener: ReachabilityListener) {
    // This must be captured here, on the calling thread, before subscribeOn moves the work to an
    // io thread.
    val callerLooper = Looper.myLooper()
    reachApplication()
        .subscribeOn(Schedulers.io())
        .flatMap { appReachable: Boolean -> if (appReachable) reachRemote() else Single.just(false) }
        .onErrorReturnItem(false)
        .subscribe { isReachable: Boolean ->
          val deliver = Runnable {
            if (isReachable) {
              listener.onNetworkReachable()
            } else {
              listener.onNetworkUnreachable()
            }
          }
          // On a thread without a looper, the listener runs on the Rx thread that delivered the
          // result.
          if (callerLooper != null) Handler(callerLooper).post(deliver) else deliver.run()
        }
  }

  private fun reachApplication(): Single<Boolean> {
    // Evaluated once, when this method is called, not again on each subscription.
    return Single.just(MyApplication.getInstance().isNetworkAvailable())
  }

  // Reachable as soon as either remote host resolves
  private fun reachRemote(): Single<Boolean> {
    return Single
        .merge(reachGoogle(), reachBaidu())
        .subscribeOn(Schedulers.io())
        .any { it == true }
        .timeout(VERIFICATION_TIMEOUT_SECONDS, TimeUnit.SECONDS)
  }

  private fun reachGoogle(): Single<Boolean> {
    return Single.fromCallable {
      try {
        InetAddress.getByName("google.com").hostName.isNotEmpty()
      } catch (e: Exception) {
        Log.e(TAG, e.javaClass.simpleName + ": " + e.message)
        // A failed lookup counts as unreachable instead of failing the merge.
        false
      }
    }
  }

  private fun reachBaidu(): Single<Boolean> {
    return Single.fromCallable {
      try {
        InetAddress.getByName("baidu.com").hostName.isNotEmpty()
      } catch (e: Exception) {
        Log.e(TAG, e.javaClass.simpleName + ": " + e.message)
        false
      }
    }
  }
}
