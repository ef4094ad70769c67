package com.garlano.android

import java.lang.ref.WeakReference

/* returns a WeakReference of the passed value */
fun<T> weak(value: T): WeakReference<T> = WeakReference(value)
/**
 * Same as weak; both wrap the value without copying it.
 */
fun<T> getWeak(value: T): WeakReference<T> = WeakReference(value)
/* the receiver's form of getWeak: this.getWeak() */
@JvmName("getWeakOfReceiver")
fun<T> T.getWeak(): WeakReference<T> = WeakReference(this)

/* lambda function must receive value, won't compile otherwise
 * returns result of getting value from weak reference, executing
 * and returning the result of the lambda function */
fun<T, R> WeakReference<T>.safeLet(function: (T) -> R): R? {
    return get()?.let {
        // This return leaves safeLet itself, so the result is the lambda's value, or null once the
        // referent has been collected.
        return function(it)
    }
}

/* lambda function won't receive value
 * returns result of getting value from weak reference, executing
 * and returning the result of the lambda function */
fun<T, R> WeakReference<T>.safeRun(function: T.() -> R): R? {
    return get()?.run {
        // The lambda runs with the referent as receiver; null is returned once the referent has
        // been collected.
        return function()
    }
}

/* lambda function won't receive value
 * like {@link #safeRun} but does not return result, just run the
 * lambda function */
fun<T> WeakReference<T>.safeRun(function: T.() -> Unit) {
    get()?.run {
        // Nothing runs when get() yields null, so the lambda is skipped after collection.
        return function()
    }
}

/* lambda function won't receive value
 * returns result of getting value from weak reference, executing
 * and returning the result of the lambda function */
fun<T, R> WeakReference<T>.safeWith(function: T.() -> R): R? {
    // Like safeRun with a result; with(t) only changes how the receiver is bound.
    return get()?.let { t ->
        return with(t) { function() }
    }
}

/* lambda function must receive value, won't compile otherwise
 * returns original value or null if Weak Reference is not valid */
fun<T> WeakReference<T>.safeTakeIf(function: (T) -> Boolean): T? {
    get()?.let { t ->
        if (function(t)) {
            // The referent is returned only when the predicate accepts it.
            return t
        }
    }
    // Null covers both a collected referent and a rejected one, so callers cannot tell them apart.
    return null
}

/* lambda function must receive value, won't compile otherwise
 * returns original value or null if Weak Reference is not valid */
fun<T> WeakReference<T>.safeTakeUnless(function: (T) -> Boolean): T? {
    get()?.let { t ->
        if (!function(t)) {
            // The referent is returned only when the predicate rejects it.
            return t
        }
    }
    return null
}

/* executes unit nullable lambda responsible to set the embedded final object property
 * returns result of getting value from weak reference, executing */
fun<T> WeakReference<T>.safeAlso(function: (T) -> Unit): T? {
    // The referent is returned even when null, and the lambda runs only on a live value.
    return get().also {
        if(it != null) function(it)
    }
}

/* executes unit nullable lambda responsible to set the embedded final object property
 * returns result of getting value from weak reference, executing */
fun<T> WeakReference<T>.safeApply(function: T.() -> Unit): T? {
    return get().also {
        // Same as safeAlso, but the lambda runs with the referent as receiver.
        if(it != null) it.apply(function)
    }
}
