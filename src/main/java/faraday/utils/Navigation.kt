package faraday.utils

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.brarato.ext.fillArgs
import com.brarato.ext.getRoute
import java.util.concurrent.atomic.AtomicInteger

/** Request codes shared by the native pages, so each request maps back to its own callback. */
val nextCode = AtomicInteger(1)

/** Hands the pairs back to the page that opened this one. */
fun Activity.pop(vararg pairs: Pair<String, Any?>) = setResult(Activity.RESULT_OK, Intent().fillArgs(*pairs))

/** Starts the intent; the listener gets its result code and data when this activity resumes. */
fun Activity.pushForResult(intent: Intent, listener: (resultCode: Int, data: Intent?) -> Unit) =
    (this as FragmentActivity).getRoute().startForResult(intent, listener)
