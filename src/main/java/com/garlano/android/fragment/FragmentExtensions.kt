/*
 * Runs a block whenever a fragment's view is torn down, and builds binding delegates that use this
 * hook to forget their binding.
 */
package com.garlano.android.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding

fun Fragment.observeOnDestroyView(block: () -> Unit) = lifecycle.addObserver(object : DefaultLifecycleObserver {

    override fun onCreate(owner: LifecycleOwner) {
        // Runs the block each time the current view lifecycle gets destroyed
        viewLifecycleOwnerLiveData.observe(this@observeOnDestroyView) { viewOwner ->
            viewOwner?.lifecycle?.addObserver(object : DefaultLifecycleObserver {
                override fun onDestroy(owner: LifecycleOwner) = block()
            })
        }
    }

    // Removing itself when the fragment dies ends the hook.
    override fun onDestroy(owner: LifecycleOwner) {
        lifecycle.removeObserver(this)
    }
})

inline fun <reified T : ViewBinding> Fragment.viewBinding(): FragmentViewBinding<T> =
    FragmentViewBinding(this)
