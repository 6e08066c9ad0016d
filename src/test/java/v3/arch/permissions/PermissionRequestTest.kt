/*
 * Robolectric tests of how a request is started and answered: the target a chain picks for
 * activities, fragments and plain contexts, and skipping requests that are already granted. They
 * also cover checks routed through a registered port, the argument rules and the flag arithmetic
 * of SessionBuilder. Requests begin through PermissionClient.newChain or a SessionBuilder,
 * SystemPart answers them, and record turns the callbacks into comparable lines in events.
 */
package v3.arch.permissions

import android.Manifest
import android.app.Activity
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import arch.talent.permissions.PermissionClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionRequestTest {
    private val camera = Manifest.permission.CAMERA
    private val microphone = Manifest.permission.RECORD_AUDIO
    /**
     * Read on each access, so every use sees the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val events = mutableListOf<String>()

    private fun activity() = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun activityRequestDeliversSystemAnswer() {
        PermissionClient().newChain(activity()).requestPermissions(camera, microphone).record(events).request()
        val request = SystemPart.requestActivity()
        // Both permissions go to the system in one call, in the order given.
        assertEquals(listOf(camera, microphone), shadowOf(request).lastRequestedPermission.requestedPermissions.toList())
        SystemPart.answer(request, grant = listOf(camera, microphone))
        // The id varies in its high byte, so the test reads that back from the first event and
        // requires a low byte of 0x30, the default flags. For example, id 0x1230 gives (0x1230 and
        // 0xFF00) or 0x30 = 0x1230, which matches.
        val id = 0x30 or (events[0].split(" ")[1].toInt() and 0xFF00)
        // finished carries a PermissionResult with the same id, both grants and an empty denial
        // list.
        assertEquals(listOf("granted $id [$camera, $microphone] true", "finished ${PermissionResult(id, listOf(camera, microphone), listOf())}"), events)
        // The RequestActivity finishes itself once it has delivered the answer.
        assertTrue(request.isFinishing)
    }

    @Test
    fun fragmentsAndFragmentActivitiesChooseTheirTargets() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // A plain Fragment reports no activity, so this one overrides getActivity to appear
        // attached to host.
        val attached = object : androidx.fragment.app.Fragment() {
            override fun getActivity() = host
        }
        val platform = android.app.Fragment()
        host.fragmentManager.beginTransaction().add(platform, "platform").commitNow()
        val client = PermissionClient()
        // A FragmentActivity passed as Context and an attached androidx fragment both target the
        // FragmentActivity, and a platform fragment targets its host Activity. Detached fragments
        // of either kind give no chain at all.
        assertEquals(FragmentActivityTarget(host), client.newChain(host as android.content.Context).target)
        assertEquals(FragmentActivityTarget(host), client.newChain(attached)!!.target)
        assertEquals(ActivityTarget(host), client.newChain(platform)!!.target)
        assertNull(client.newChain(androidx.fragment.app.Fragment()))
        assertNull(client.newChain(android.app.Fragment()))

        client.newChain(attached)!!.requestPermissions(camera).record(events).request()
        SystemPart.answer(SystemPart.requestActivity(), grant = listOf(camera))
        // events[0] is passed as the assertion message, so a failure shows the actual line.
        assertTrue(events[0], events[0].endsWith("[$camera] true"))
    }

    @Test
    fun plainContextAsksThroughItsOwnActivity() {
        // An application context is not an Activity, so the request launches RequestActivity in a
        // new task.
        SessionBuilder(app, arrayOf(microphone)).record(events).request()
        val started = shadowOf(app).peekNextStartedActivity()
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        SystemPart.answer(SystemPart.requestActivity(), grant = listOf(microphone))
        assertTrue(events[0], events[0].endsWith("[$microphone] true"))

        // Going through newChain with the application context also ends in launching
        // RequestActivity.
        PermissionClient().newChain(app.applicationContext).requestPermissions(camera).record(events).request()
        assertEquals(RequestActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun grantedAlreadySkipsTheRequest() {
        shadowOf(app).grantPermissions(camera)
        var ran = false
        // runOnGrantedAlready runs instead of the granted callback: events stays empty for this
        // chain, because the next assertion finds just one line.
        PermissionClient().newChain(activity()).requestPermissions(camera).record(events).runOnGrantedAlready { ran = true }.request()
        assertTrue(ran)
        PermissionClient().newChain(app).requestPermissions(camera).record(events).request()
        // Without runOnGrantedAlready an already granted request reports id 0 at once, and nothing
        // is started.
        assertEquals(listOf("granted 0 [$camera] true"), events)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun checksAnswerThroughTheMatchingPort() {
        shadowOf(app).grantPermissions(camera)
        // A request is needed when any listed permission is missing. The test.* names are checked
        // through TestPort, which counts only test.GRANTED as held.
        assertFalse(PermissionClient().shouldRequestPermission(app, camera))
        assertTrue(PermissionClient().shouldRequestPermission(app, camera, microphone))
        assertFalse(app.shouldAccessPermission(permissions = arrayOf("test.GRANTED")))
        assertTrue(app.shouldAccessPermission(permissions = arrayOf("test.GRANTED", "test.OTHER")))
    }

    @Test
    fun registeredPortChecksAndMarksItsRequests() {
        val client = PermissionClient()
        // TestPort is chosen only when it matches every permission; a mixed list falls back to
        // DefaultPortImpl.
        assertTrue(client.forMatchPort(app, arrayOf("test.A")) is TestPort)
        assertTrue(client.forMatchPort(app, arrayOf("test.A", camera)) is DefaultPortImpl)
        // TestPort's mark gives the id: 0x7700 or (0x80 and 0xFF) = 0x7780. The split follows the
        // port's check, not the system answer: test.GRANTED counts as granted and test.OTHER as
        // denied, even though the system granted test.OTHER.
        PermissionClient().newChain(activity()).requestPermissions("test.GRANTED", "test.OTHER").setFlags(0x80).record(events).request()
        SystemPart.answer(SystemPart.requestActivity(), grant = listOf("test.OTHER"))
        assertEquals("denied ${0x7780} [test.GRANTED] [test.OTHER]", events[0])
    }

    @Test
    fun requestRules() {
        // An empty permission list is rejected.
        assertThrows(IllegalArgumentException::class.java) { PermissionClient().newChain(app).requestPermissions().request() }
        val finished = activity().apply { finish() }
        // A finishing activity is rejected, unless ignoreExceptions is set; then nothing is
        // started.
        assertThrows(IllegalArgumentException::class.java) { PermissionClient().newChain(finished).requestPermissions(camera).request() }
        PermissionClient().newChain(finished).requestPermissions(camera).ignoreExceptions().request()
        assertNull(shadowOf(finished).nextStartedActivity)
        var offMain: Throwable? = null
        // A request off the main thread throws IllegalArgumentException. runCatching keeps the
        // exception inside the thread, and join makes offMain visible here.
        Thread { offMain = runCatching { SessionBuilder(app, arrayOf(camera)).request() }.exceptionOrNull() }.apply { start(); join() }
        assertTrue(offMain is IllegalArgumentException)

        val builder = SessionBuilder(app, arrayOf(camera))
        // Traced values: the default is 0x30, and tag(0x0F) gives 0x3A, not 0x3F. Turning
        // rationaleAuto and accessBelowApi23 off gives 0x18. The next chain gives 0x88, dropping
        // the added 0x100, and setFlags(0x7) keeps only 0x2. So the flags are not a plain OR of
        // the inputs.
        assertEquals(0x30, builder.flags())
        assertEquals(0x3A, builder.tag(0x0F).flags())
        builder.rationaleAuto(false)
        builder.accessBelowApi23(false)
        assertEquals(0x18, builder.flags())
        assertEquals(0x88, builder.closePermanentlyDeniedTips().addFlags(0x100).noticeOnDeniedPermanently(false).flags())
        assertEquals(0x2, builder.setFlags(0x7).flags())
    }
}
