/*
 * Walks the user through the permissions an alarm needs: notification permission on Android 13 and
 * later, then exact-alarm permission, and finally sends a success event and dismisses itself. The
 * CTA button and a granted notification result both enter requestAllPermissions, which handles
 * only the first missing permission and returns. onResume re-checks both permissions whenever the
 * dialog comes back to the foreground, for example after a settings screen. The view binding is
 * held only between onCreateView and onDestroyView.
 */
package com.tordato.countryradios.screens.permissions

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import com.garlano.ituner.utils.UserAlarmUseCase
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.tordato.countryradios.databinding.DialogRequestAlarmPermissionsBinding
import com.tordato.radios.tr.R

class RequestAlarmPermissionsDialog : DialogFragment() {
    /**
     * Non-null only between onCreateView and onDestroyView; it is cleared there so the fragment
     * keeps no reference to destroyed views.
     */
    private var binding: DialogRequestAlarmPermissionsBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.SettingsDayNightDialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        super.onCreateDialog(savedInstanceState).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflated with attachToRoot false because the fragment attaches the returned root itself.
        val binding = DialogRequestAlarmPermissionsBinding.bind(
            layoutInflater.inflate(R.layout.dialog_request_alarm_permissions, container, false)
        )
        this.binding = binding

        return binding.root
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The request code is not checked, so any result that contains POST_NOTIFICATIONS is
            // handled; indexOf gives -1 when the permission is absent, and takeIf then skips the
            // block.
            permissions.indexOf(Manifest.permission.POST_NOTIFICATIONS).takeIf { it != -1 }?.also { idx ->
                if (grantResults[idx] == PackageManager.PERMISSION_GRANTED) {
                    // Re-entering the chain moves on to the exact-alarm step now that
                    // notifications are allowed.
                    requestAllPermissions()
                } else {
                    // On denial, opens this package's app details settings; when the user returns,
                    // onResume re-checks the permissions.
                    val intent = Intent(
                        /* action = */ Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        /* uri = */ Uri.fromParts(/* scheme = */ "package", /* ssp = */ requireContext().packageName, /* fragment = */ null)
                    )
                    startActivity(intent)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs on first display and on every return from a settings screen, so the dialog closes
        // as soon as both permissions are present, without another button press.
        if (UserAlarmUseCase.hasAlarmAndNotificationPermissions(requireContext())) {
            EventsHelper.sendEvent(requireContext(), "com.garlano.ui.events.ALARM_PERMISSIONS_SUCCESS")
            dismiss()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // binding was set in onCreateView, which runs before this.
        binding!!.alarmCta.setOnClickListener {
            requestAllPermissions()
        }
    }

    /**
     * Example on API 34 with notifications on but no exact-alarm permission: the first branch is
     * skipped, the exact-alarm request runs and the method returns; onResume later dismisses if
     * the permission was granted.
     */
    fun requestAllPermissions() {
        val activity = requireActivity()

        // NOTIFICATIONS: 33 and over
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            !UserAlarmUseCase.hasNotificationsEnabled(activity)
        ) {
            // The result arrives in onRequestPermissionsResult, which ignores this code.
            requestPermissions(/* permissions = */ arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                /* requestCode = */ 291
            )
            return
        }

        // EXACT ALARM
        if (!UserAlarmUseCase.canSetExactAlarmsOrTimers(activity)) {
            UserAlarmUseCase.requestExactAlarmPermission(
                requireActivity(), "com.tordato.radios.tr"
            )
            return
        }

        // SUCCESS TRACK AND EXIT
        EventsHelper.sendEvent(requireContext(), "com.garlano.ui.events.ALARM_PERMISSIONS_SUCCESS")
        dismiss()
    }
}
