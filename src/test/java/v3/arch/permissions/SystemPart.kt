/*
 * Plays the system's part for a request: starts the RequestActivity that the app's request
 * started and answers its permission request.
 */
package v3.arch.permissions

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

object SystemPart {
    private val app: Application get() = RuntimeEnvironment.getApplication()

    /** The RequestActivity that the last request started, created as the system would. */
    fun requestActivity(): RequestActivity {
        val intent: Intent = shadowOf(app).nextStartedActivity ?: error("no request was started")
        return Robolectric.buildActivity(RequestActivity::class.java, intent).setup().get()
    }

    /** Answers the activity's last request as its result; explainable denials may be asked about again. */
    fun answer(activity: Activity, grant: List<String>, explainable: List<String> = emptyList()) {
        val names = shadowOf(activity).lastRequestedPermission.requestedPermissions
        names.forEach {
            if (it in grant) shadowOf(app).grantPermissions(it) else shadowOf(app).denyPermissions(it)
            shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(it, it in explainable)
        }
        val results = names.map { if (it in grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
        val answer = Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results.toIntArray())
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, answer)
    }
}

/** Records what the callbacks receive, one line each. */
fun SessionBuilder.record(events: MutableList<String>): SessionBuilder =
    onGranted { id, granted, fromRequest -> events += "granted $id $granted $fromRequest" }
        .onDenied { id, granted, denied -> events += "denied $id $granted $denied" }
        .onFinished { events += "finished $it" }
        .onRationaleAccepted { events += "accepted ${it.rationaleCount}" }
        .onRationaleRefused { events += "refused ${it.rationaleCount}" }

/** A port that an app registers: it handles permissions named test.*, granting test.GRANTED. */
class TestPort : PermissionPort {
    override fun match(context: Context, permissions: Array<out String>, flag: Int) = permissions.all { it.startsWith("test.") }
    override fun check(context: Context, permission: String, flag: Int) = permission == "test.GRANTED"
    override fun mark(target: ClientTarget, permissions: Array<out String>, flag: Int) = 0x7700 or (flag and 0xFF)
}
