package permission

import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import rationale.PermissionRationale
import java.util.concurrent.atomic.AtomicInteger

/**
 * Asks for runtime permissions through the activity-result API:
 * `PermissionBuilder.with(activity).permission(...).rationale(...).request { granted, allGranted -> }`.
 */
class PermissionBuilder private constructor(private val activity: FragmentActivity) {

    private val permissions = mutableListOf<String>()
    private var rationale: PermissionRationale? = null

    /** Adds [permissions] to the ones asked for. */
    fun permission(vararg permissions: String): PermissionBuilder {
        this.permissions.addAll(permissions)
        return this
    }

    /** Shows [rationale] before the system request, when a permission is not granted yet. */
    fun rationale(rationale: PermissionRationale): PermissionBuilder {
        this.rationale = rationale
        return this
    }

    /**
     * Asks for the permissions and calls [callback] with the granted ones and whether all of them
     * were granted. When all are granted already, it is called at once without asking. When the
     * user refuses the rationale, the system is not asked and allGranted is false.
     */
    fun request(callback: (permissions: List<String>, allGranted: Boolean) -> Unit) {
        val requested = permissions.distinct()
        if (requested.all { isGranted(it) }) {
            callback(requested, true)
            return
        }
        val shownRationale = rationale
        if (shownRationale == null) {
            launch(requested, callback)
        } else {
            shownRationale.show(
                activity,
                onAgree = { launch(requested, callback) },
                onRefuse = { callback(requested.filter { isGranted(it) }, false) }
            )
        }
    }

    private fun launch(
        requested: List<String>,
        callback: (permissions: List<String>, allGranted: Boolean) -> Unit
    ) {
        // Registered on the registry directly (not via registerForActivityResult), so a request can
        // start at any point of the lifecycle; the launcher is dropped after its one result.
        lateinit var launcher: ActivityResultLauncher<Array<String>>
        launcher = activity.activityResultRegistry.register(
            "permission_builder_" + nextKey.getAndIncrement(),
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            launcher.unregister()
            val granted = requested.filter { result[it] == true || isGranted(it) }
            callback(granted, granted.size == requested.size)
        }
        launcher.launch(requested.toTypedArray())
    }

    private fun isGranted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

    companion object {
        private val nextKey = AtomicInteger()

        /** Starts a request made from [activity]. */
        @JvmStatic
        fun with(activity: FragmentActivity): PermissionBuilder = PermissionBuilder(activity)
    }
}
