/*
 * Asks the user whether to rate the app and passes the answer, true for yes and false for no, to
 * the host Activity. The host must implement Listener. The listener is set in onAttach and cleared
 * in onDetach, and the click handlers call it null-safely.
 */
package com.tordato.countryradios.screens.rater

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.garlano.android.fragment.viewBinding
import com.tordato.countryradios.databinding.FragmentRaterRateBinding
import com.tordato.radios.tr.R

class RaterRateFragment : Fragment() {
    interface Listener {
        fun onRateResult(rate: Boolean)
    }

    var listener: Listener? = null

    private var binding by viewBinding<FragmentRaterRateBinding>()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Listener) {
            listener = context
        } else {
            // Thrown during attach, so a host without Listener crashes right away.
            throw RuntimeException("Context must be of type RateListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentRaterRateBinding.inflate(inflater, parent, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Both buttons call the same callback and differ only in the Boolean they pass.
        binding.tvRaterYes.setOnClickListener {
            listener?.onRateResult(true)
        }
        binding.tvRaterNo.setOnClickListener {
            listener?.onRateResult(false)
        }
    }
}
