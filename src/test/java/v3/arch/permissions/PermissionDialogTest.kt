/*
 * Robolectric tests of what a permission request shows after a denial: the rationale dialog for
 * denials the system lets the app explain, and the toast and app-settings dialog for permanent
 * denials. They also cover the options that limit, skip or retry these. Each test starts a request
 * through request, lets SystemPart answer it and presses dialog buttons with click. Callbacks land
 * in events, and kinds strips their arguments so that assertions compare only callback names.
 */
package v3.arch.permissions

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.provider.Settings
import arch.talent.permissions.PermissionClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PermissionDialogTest {
    private val camera = Manifest.permission.CAMERA
    private val events = mutableListOf<String>()

    /**
     * configure runs on the chain after record, so each test layers its options onto the recording
     * callbacks. The RequestActivity comes from SystemPart.requestActivity, which fails if the
     * request started no activity.
     */
    private fun request(configure: SessionBuilder.() -> Unit): RequestActivity {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        PermissionClient().newChain(activity).requestPermissions(camera).record(events).apply(configure).request()
        return SystemPart.requestActivity()
    }

    /**
     * Gives the latest dialog Robolectric saw since the last reset, or null when none was shown;
     * the nullable cast lets assertNull check that no dialog appeared.
     */
    private fun dialog() = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog?

    private fun click(button: Int) {
        dialog()!!.getButton(button).performClick()
        // Running the main looper's pending tasks lets the click's callbacks and any follow-up
        // request happen before the next assertion.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * For example, "accepted 1" becomes "accepted", and "finished PermissionResult(...)" becomes
     * "finished".
     */
    private fun kinds() = events.map { it.substringBefore(" ") }

    @Test
    fun rationaleAcceptedAsksAgain() {
        val request = request { rationaleBundle(title = "T", rationale = "R", positive = "Yes", negative = "No") }
        SystemPart.answer(request, grant = listOf(), explainable = listOf(camera))
        assertEquals("T", shadowOf(dialog()).title)
        assertEquals("R", shadowOf(dialog()).message)
        assertEquals("Yes", dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).text)
        click(DialogInterface.BUTTON_POSITIVE)
        // After acceptance only the accepted event, with rationale count 1, has arrived; the
        // outcome waits for the second system answer.
        assertEquals(listOf("accepted 1"), events)
        SystemPart.answer(request, grant = listOf(camera))
        assertEquals(listOf("accepted", "granted", "finished"), kinds())
    }

    @Test
    fun rationaleRefusedDeliversDenial() {
        // With no options the rationale dialog still appears, because the negative button below is
        // there to click.
        val request = request { }
        SystemPart.answer(request, grant = listOf(), explainable = listOf(camera))
        click(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(listOf("refused", "denied", "finished"), kinds())
    }

    @Test
    fun permanentlyDeniedNoticeAndSettingsPage() {
        val request = request { appSettingsBundle(title = "Settings?") }
        // With no explainable list the denial cannot be explained, so it is handled as a permanent
        // one: a toast first, then the settings dialog.
        SystemPart.answer(request, grant = listOf())
        assertEquals("Permission denied permanently: $camera", ShadowToast.getTextOfLatestToast())
        assertEquals("Settings?", shadowOf(dialog()).title)
        click(DialogInterface.BUTTON_POSITIVE)
        val settings = shadowOf(request).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:words.puzzle.wordgame.free.connect", settings.dataString)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(camera)
        // The user comes back with RESULT_CANCELED, yet camera was granted meanwhile, so the
        // outcome follows the re-checked permission, not the result code.
        shadowOf(request).receiveResult(settings, Activity.RESULT_CANCELED, null)
        assertEquals(listOf("granted", "finished"), kinds())
    }

    @Test
    fun rationaleCountLimit() {
        val request = request { tips(1) }
        SystemPart.answer(request, grant = listOf(), explainable = listOf(camera))
        click(DialogInterface.BUTTON_POSITIVE)
        // Resetting forgets the first dialog, so the assertNull below sees only what the second
        // answer shows.
        ShadowAlertDialog.reset()
        SystemPart.answer(request, grant = listOf(), explainable = listOf(camera))
        assertNull(dialog())
        // tips(1) allows one rationale: the second explainable denial goes straight to denied
        // without a dialog.
        assertEquals(listOf("accepted", "denied", "finished"), kinds())
    }

    @Test
    fun strategyRefusalAndRationaleOffSkipTheDialog() {
        var asked = ""
        // On this explainable denial the strategy is called with expectIf 1 and seconds 0;
        // returning false denies without showing a dialog.
        SystemPart.answer(request { rationalStrategy { _, expectIf, seconds -> asked = "$expectIf $seconds"; false } },
            grant = listOf(), explainable = listOf(camera))
        assertEquals("1 0", asked)
        SystemPart.answer(request { rationaleAuto(false) }, grant = listOf(), explainable = listOf(camera))
        assertNull(dialog())
        assertEquals(listOf("denied", "finished", "denied", "finished"), kinds())
    }

    @Test
    fun closedTipsKeepTheToastWithoutDialog() {
        // closePermanentlyDeniedTips drops the settings dialog but keeps the toast.
        SystemPart.answer(request { closePermanentlyDeniedTips() }, grant = listOf())
        assertEquals("Permission denied permanently: $camera", ShadowToast.getTextOfLatestToast())
        assertNull(dialog())
        assertEquals(listOf("denied", "finished"), kinds())
    }

    @Test
    fun retriesAskTheSamePermissionsAgain() {
        // maxRetryCount(1) makes the first denial trigger a silent second request with no
        // callbacks; only the second denial ends the session.
        val request = request { maxRetryCount(1).rationaleAuto(false) }
        SystemPart.answer(request, grant = listOf(), explainable = listOf(camera))
        assertEquals(listOf<String>(), events)
        assertEquals(listOf(camera), shadowOf(request).lastRequestedPermission.requestedPermissions.toList())
        SystemPart.answer(request, grant = listOf(), explainable = listOf(camera))
        assertEquals(listOf("denied", "finished"), kinds())
    }
}
