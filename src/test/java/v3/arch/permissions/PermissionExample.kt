/*
 * The permission example: an Activity asks for two permissions through PermissionClient, and the
 * example plays the system's part, granting one and denying the other.
 */
package v3.arch.permissions

import android.Manifest
import android.app.Activity
import arch.talent.permissions.PermissionClient
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/**
 * These tests assert nothing; they print each step so the callback order can be read from the
 * output.
 */
@RunWith(RobolectricTestRunner::class)
class PermissionExample {
    private val camera = Manifest.permission.CAMERA
    private val microphone = Manifest.permission.RECORD_AUDIO

    @Test
    fun grantOneDenyOther() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Turning off the permanent-denial notice and tips means the unexplainable microphone
        // denial goes straight to the denial callback, without a toast or settings dialog.
        PermissionClient().newChain(activity)
            .requestPermissions(camera, microphone)
            .noticeOnDeniedPermanently(false)
            .closePermanentlyDeniedTips()
            .onGranted { id, granted, fromRequest -> println("onGranted($id, $granted, $fromRequest)") }
            .onDenied { id, granted, denied -> println("onDenied($id, granted=$granted, denied=$denied)") }
            .onFinished { result -> println("onFinished($result)") }
            .request()
        val request = SystemPart.requestActivity()
        println("system grants $camera, denies $microphone")
        // Microphone is neither granted nor explainable, so onDenied should report camera as
        // granted and microphone as denied, followed by onFinished.
        SystemPart.answer(request, grant = listOf(camera))
    }

    @Test
    fun rationaleThenSecondRequest() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        PermissionClient().newChain(activity)
            .requestPermissions(camera)
            .rationalArguments { title = "Camera"; description = "Photos need the camera." }
            .onRationaleAccepted { println("onRationaleAccepted(count=${it.rationaleCount})") }
            .onGranted { id, granted, fromRequest -> println("onGranted($id, $granted, $fromRequest)") }
            .request()
        val request = SystemPart.requestActivity()
        println("system denies $camera, which may be explained")
        // Because camera is explainable, the rationale dialog is shown instead of an immediate
        // denial.
        SystemPart.answer(request, grant = listOf(), explainable = listOf(camera))
        // Accepting prints onRationaleAccepted with count 1 and makes the same RequestActivity ask
        // again.
        clickPositive("rationale dialog")
        println("second request for ${shadowOf(request).lastRequestedPermission.requestedPermissions.toList()}; system grants it")
        SystemPart.answer(request, grant = listOf(camera))
    }

    @Test
    fun permanentlyDeniedThenSettings() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        PermissionClient().newChain(activity)
            .requestPermissions(microphone)
            .permanentlyDeniedArguments { title = "Microphone off"; positive = "Settings" }
            .onDenied { id, granted, denied -> println("onDenied($id, granted=$granted, denied=$denied)") }
            .request()
        val request = SystemPart.requestActivity()
        println("system denies $microphone for good")
        // Without an explainable entry this is a permanent denial, so a toast appears and then the
        // settings dialog.
        SystemPart.answer(request, grant = listOf())
        println("Toast: ${ShadowToast.getTextOfLatestToast()}")
        clickPositive("settings dialog")
        // The positive button opened the app-details settings page for a result; the page is never
        // actually shown under Robolectric.
        val settings = shadowOf(request).nextStartedActivityForResult.intent
        println("started: ${settings.action} ${settings.data}; user returns unchanged")
        // Returning with the permission still denied leads to the re-check and prints onDenied.
        shadowOf(request).receiveResult(settings, Activity.RESULT_CANCELED, null)
    }

    /**
     * Pressing the positive button only works when a dialog is showing; with none, the cast to
     * AlertDialog fails.
     */
    private fun clickPositive(name: String) {
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        val shadow = shadowOf(dialog)
        println("$name: title=${shadow.title}, message=${shadow.message}; positive clicked")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The click posts its work to the main looper; idling runs it before the test goes on.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
