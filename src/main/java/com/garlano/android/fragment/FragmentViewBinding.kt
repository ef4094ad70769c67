/*
 * Holds a fragment's view binding as a delegated property: it is set by assignment, read back
 * while the view lives, and cleared when the view is destroyed.
 */
package com.garlano.android.fragment

import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class FragmentViewBinding<T : ViewBinding>(
    fragment: Fragment
) : ReadWriteProperty<Fragment, T> {

    private var binding: T? = null

    init {
        fragment.observeOnDestroyView {
            binding = null
        }
    }

    /**
     * Reading before assignment or after view teardown throws.
     */
    override fun getValue(thisRef: Fragment, property: KProperty<*>): T = binding
        ?: error("FragmentViewBinding must only be used while the view isn't destroyed")

    override fun setValue(thisRef: Fragment, property: KProperty<*>, value: T) {
        binding = value
    }
}
