/*
 * Restyles clock text after each edit and writes it into binding.realClock. When the text contains
 * one of the AM/PM labels, the label and everything after it get the downsize span and the
 * character just before it gets the zero-size span. Text without a label is copied unchanged.
 */
package com.tordato.countryradios.screens.player

import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.RelativeSizeSpan
import com.tordato.countryradios.databinding.IncludeClockModeBinding

/**
 * Does text-to-string update and applies ampm styling span
 */
class ClockModeTextWatcher(
    private val binding: IncludeClockModeBinding,
    private val amPmLabels: List<String>,
    private val zeroSizeSpan: RelativeSizeSpan,
    private val downsizeSpan: RelativeSizeSpan,
) : TextWatcher {
    /**
     * Example: "10:45 PM" with labels [AM, PM]. PM is found at index 6, so the space at 5 gets
     * zeroSizeSpan and indices 6 to 8 get downsizeSpan. A null editable sets the text to null.
     */
    override fun afterTextChanged(editable: Editable?) {
        val realClock = binding.realClock

        // Apply spans when AM/PM text was set
        val displayClockText = editable?.let { inputStr ->
            val ampmStrIndex = inputStr.findAnyOf(amPmLabels)?.first ?: -1
            if (ampmStrIndex != -1) {
                SpannableString(inputStr).apply {
                    // Skipped when the label starts the text, since the start index would be -1.
                    if (ampmStrIndex > 0) {
                        setSpan(
                            /* what = */ zeroSizeSpan,
                            /* start = */ ampmStrIndex - 1,
                            /* end = */ ampmStrIndex,
                            /* flags = */ Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                    setSpan(
                        /* what = */ downsizeSpan,
                        /* start = */ ampmStrIndex,
                        /* end = */ length,
                        /* flags = */ Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            } else inputStr
        }

        realClock.text = displayClockText
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
