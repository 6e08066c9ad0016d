/*
 * Runs one request: RequestActivity asks the system, and the answer goes through the rationale,
 * retry and permanently-denied rules before the callbacks receive it.
 */
package v3.arch.permissions

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.provider.Settings
import android.widget.Toast
import words.puzzle.wordgame.free.connect.R

/**
 * One request's run, built with its port and callbacks and started by Runtime when it reaches the
 * head of its target's queue.
 */
class Session internal constructor(
    private val port: PermissionPort,
    internal val target: ClientTarget,
    val chain: Chain,
    private val grantedCall: ((Int, List<String>, Boolean) -> Unit)?,
    private val deniedCall: ((Int, List<String>, List<String>) -> Unit)?,
    private val finishCall: ((PermissionResult) -> Unit)?,
    private val allowRationaleCall: ((Chain) -> Unit)?,
    private val refuseRationaleCall: ((Chain) -> Unit)?,
    val block: (() -> Unit)?
) {
    /**
     * The low byte of the request id carries the flags from mark: 0x10 adds a toast, 0x20 allows
     * the rationale step, and 0x80 skips the settings dialog. For example, id 0x0390 gives flags
     * 0x90, which means toast on and settings dialog off.
     */
    private val flags = chain.current and 0xFF
    /**
     * Set on every ask, so seconds measures only the latest system prompt, retries included.
     */
    private var askedAt = 0L

    internal fun start() {
        val context = target.context
        val intent = Intent(context, RequestActivity::class.java).putExtra(RequestActivity.EXTRA_ID, chain.current)
        // Starting an activity from a Context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    internal fun ask(activity: Activity, permissions: Array<out String>) {
        askedAt = SystemClock.uptimeMillis()
        // The request code is chain.current, although RequestActivity finds the session by its
        // intent extra, not by this code.
        activity.requestPermissions(permissions, chain.current)
    }

    internal fun onResult(activity: Activity, fromSettings: Boolean) {
        // Truncated to whole seconds, so an answer after 2.9 s counts as 2.
        val seconds = ((SystemClock.uptimeMillis() - askedAt) / 1000).toInt()
        // Results are read back through the port instead of from grantResults, so a custom port
        // decides what counts as granted.
        val (granted, denied) = chain.permissions.partition { port.check(activity, it, flags) }
        // Denied permissions the system would still explain; the rest are treated below as
        // permanently denied.
        val explainable = denied.filter { activity.shouldShowRequestPermissionRationale(it) }
        when {
            // The branches are tried in order: all granted, rationale, retry, permanently denied,
            // and finally plain delivery of the denial.
            denied.isEmpty() -> deliver(activity, granted, denied)
            // Rationale needs flag 0x20, at least one explainable permission, fewer rationales so
            // far than maxRationaleCount, and the strategy's consent.
            flags and 0x20 != 0 && explainable.isNotEmpty() && chain.rationaleCount < chain.maxRationaleCount &&
                chain.rationaleStrategy.shouldShow(chain, explainable.size, seconds) ->
                Runtime.client.showRationalPage(activity, UIResponder { accepted ->
                    if (accepted) {
                        allowRationaleCall?.invoke(chain)
                        // Asks again only for the permissions still denied; the next result runs
                        // this whole check again.
                        ask(activity, denied.toTypedArray())
                    } else {
                        // A refusal ends the request with the current split and skips any retries
                        // left.
                        refuseRationaleCall?.invoke(chain)
                        deliver(activity, granted, denied)
                    }
                }, chain)
            chain.retryCount < chain.maxRetryCount -> {
                // The count lives on the chain, so retries stay bounded across rationale rounds;
                // with maxRetryCount 0 there is never a retry.
                chain.retryCount++
                ask(activity, denied.toTypedArray())
            }
            // Reached only when some denied permission can no longer be explained. A return from
            // settings skips this branch and delivers, so the settings dialog cannot come back in
            // a loop.
            !fromSettings && explainable.size < denied.size -> onPermanentlyDenied(activity, granted, denied, denied - explainable.toSet())
            else -> deliver(activity, granted, denied)
        }
    }

    private fun onPermanentlyDenied(activity: Activity, granted: List<String>, denied: List<String>, permanently: List<String>) {
        if (flags and 0x10 != 0)
            Toast.makeText(activity, activity.getString(R.string.permission_denied_permanently, permanently.joinToString()), Toast.LENGTH_LONG).show()
        // With 0x80 the request ends here without the settings dialog; if 0x10 is set, the toast
        // has already been shown.
        if (flags and 0x80 != 0) return deliver(activity, granted, denied)
        // Uses the shared default profile's factory, not one chosen per request.
        Runtime.defaultProfiles.uiFactory.onPermanentlyDenied(activity, { accepted ->
            if (accepted)
                // The result comes back to RequestActivity.onActivityResult, which checks again
                // with fromSettings true.
                activity.startActivityForResult(
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null)),
                    chain.current
                )
            else deliver(activity, granted, denied)
        }, chain)
    }

    private fun deliver(activity: Activity, granted: List<String>, denied: List<String>) {
        // grantedCall runs only on a full grant, always with fromRequest true; any denial goes to
        // deniedCall with both lists.
        if (denied.isEmpty()) grantedCall?.invoke(chain.current, granted, true)
        else deniedCall?.invoke(chain.current, granted, denied)
        // finishCall runs after either outcome.
        finishCall?.invoke(PermissionResult(chain.current, granted, denied))
        activity.finish()
        // Removing this session lets Runtime start the next one queued for the same target.
        Runtime.finish(this)
    }
}

/**
 * Translucent, declared in the project's AndroidManifest.xml: it asks for the session's
 * permissions and receives the system's answer, so no app forwards onRequestPermissionsResult.
 */
class RequestActivity : Activity() {
    /**
     * Looked up on every access, so it turns null once Runtime.finish has removed the session and
     * later callbacks are ignored. A missing extra reads as 0, which matches no positive request
     * id.
     */
    private val session: Session? get() = Runtime.current(intent.getIntExtra(EXTRA_ID, 0))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored instance does not ask again, since the pending system answer is delivered to
        // it.
        if (savedInstanceState != null) return
        // With no running session for this id, the screen closes at once.
        val session = session ?: return finish()
        session.ask(this, session.chain.permissions)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // requestCode and grantResults are ignored; onResult reads every permission of the chain
        // again.
        session?.onResult(this, false)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any activity result, including a cancelled one, counts as a return from settings.
        session?.onResult(this, true)
    }

    companion object {
        const val EXTRA_ID = "v3.arch.permissions.request"
    }
}
