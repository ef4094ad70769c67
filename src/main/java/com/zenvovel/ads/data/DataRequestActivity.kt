/*
 * Hosts a DataRequestDialog in an activity and finishes the activity once the dialog reports it is
 * done. The companion can launch it plainly or for a result. When checkShown is true, both skip
 * the launch if the dialog's stored flag is already set. Both return the Boolean from the
 * startActivity extensions.
 */
package com.zenvovel.ads.data

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import com.zenvovel.ads.extensions.startActivity
import com.zenvovel.ads.extensions.startActivityForResult

/**
 * An activity responsible to show the user a [DataRequestDialog].
 */
@Keep
class DataRequestActivity
    : AppCompatActivity(), DataRequestDialog.Listener {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The activity registers as listener before show, so any dismissal of the dialog reaches
        // onDataRequestFinished.
        DataRequestDialog(this).apply {
            listener = this@DataRequestActivity
        }.show()
    }

    /* Data Request Callbacks */

    override fun onDataRequestFinished() {
        // The activity lives only as long as the dialog and sets no result of its own before
        // finishing.
        finish()
    }

    /* Companion */

    companion object {
        private fun createIntent(context: Context) =
            Intent(context, DataRequestActivity::class.java)

        // Returns false without starting when [checkShown] is set and the request was already completed
        @JvmStatic
        @JvmOverloads
        fun start(context: Context, checkShown: Boolean = true): Boolean {
            // The flag is written only after a valid submission, so a cancelled dialog does not
            // block later starts.
            if (checkShown && DataRequestDialog.isShown(context)) {
                return false
            }

            return createIntent(context).startActivity(context)
        }

        @JvmStatic
        @JvmOverloads
        fun startForResult(activity: Activity, requestCode: Int, checkShown: Boolean = true): Boolean {
            if (checkShown && DataRequestDialog.isShown(activity)) {
                return false
            }

            return createIntent(activity).startActivityForResult(activity, requestCode)
        }
    }
}
