/*
 * The shared client, the default dialog factory and strategy, and the session queues by target.
 */
package v3.arch.permissions

import android.app.Activity
import android.app.AlertDialog
import arch.talent.permissions.PermissionClient
import words.puzzle.wordgame.free.connect.R

interface UIFactory {
    fun onRationale(activity: Activity, responder: UIResponder, chain: Chain)
    fun onPermanentlyDenied(activity: Activity, responder: UIResponder, chain: Chain)
}

/**
 * The default strategy shows the rationale whenever at least one denied permission can still be
 * explained; it ignores the chain and the answer time.
 */
class Profiles(
    var uiFactory: UIFactory = DefaultUIFactory,
    var rationaleUIStrategy: RationalUIStrategy = RationalUIStrategy { _, expectIf, _ -> expectIf > 0 }
)

object DefaultUIFactory : UIFactory {
    override fun onRationale(activity: Activity, responder: UIResponder, chain: Chain) =
        show(activity, responder, chain.rationaleArguments, R.string.permission_rationale_title, R.string.permission_rationale_message)

    override fun onPermanentlyDenied(activity: Activity, responder: UIResponder, chain: Chain) =
        show(activity, responder, chain.deniedPermArguments, R.string.permission_settings_title, R.string.permission_settings_message)

    // Arguments override each text. A null Arguments or a null field falls back to the app's
    // string resources, or to the platform's OK and Cancel, and theme 0 takes the activity's
    // default dialog theme. The dialog is not cancelable, so only its two buttons answer the
    // responder.
    private fun show(activity: Activity, responder: UIResponder, args: Arguments?, title: Int, message: Int) {
        AlertDialog.Builder(activity, args?.theme ?: 0)
            .setTitle(args?.title ?: activity.getString(title))
            .setMessage(args?.description ?: activity.getString(message))
            .setPositiveButton(args?.positive ?: activity.getString(android.R.string.ok)) { _, _ -> responder.onResponse(true) }
            .setNegativeButton(args?.negative ?: activity.getString(android.R.string.cancel)) { _, _ -> responder.onResponse(false) }
            .setCancelable(false)
            .show()
    }
}

object Runtime {
    val client = PermissionClient()
    val defaultProfiles = Profiles()

    /**
     * One FIFO queue per target; ClientTarget data classes compare by their wrapped activity or
     * context, so two requests made through the same kind of target on one activity share a queue.
     */
    private val sessions = mutableMapOf<ClientTarget, ArrayDeque<Session>>()

    /**
     * Queues the session behind the target's earlier ones; only the first of each target runs.
     */
    fun schedule(target: ClientTarget, session: Session) {
        val queue = sessions.getOrPut(target) { ArrayDeque() }
        queue.addLast(session)
        // A later session waits until finish removes the one ahead of it. For example, with two
        // requests from one activity, the second starts only after the first delivers.
        if (queue.size == 1) session.start()
    }

    /**
     * Looks only at the head of each queue, because only heads have started. An id that matches no
     * head gives null, and RequestActivity then closes itself in onCreate.
     */
    internal fun current(id: Int): Session? =
        sessions.values.firstNotNullOfOrNull { queue -> queue.first().takeIf { it.chain.current == id } }

    internal fun finish(session: Session) {
        val queue = sessions[session.target] ?: return
        queue.remove(session)
        // An emptied queue is dropped so that the map stops holding its target; otherwise the next
        // session in the queue starts.
        if (queue.isEmpty()) sessions.remove(session.target) else queue.first().start()
    }
}
