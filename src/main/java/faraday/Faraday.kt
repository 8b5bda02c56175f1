package faraday

import android.content.Context
import android.content.Intent
import com.brarato.ext.fillArgs
import com.brarato.ext.push
import faraday.activity.FlutterContainerActivity
import unnamed.FlutterRoute

/** Opens a Flutter page on the route. */
fun Context.pushFlutter(route: FlutterRoute) =
    push(Intent(this, FlutterContainerActivity::class.java).fillArgs("route" to route.name, "arguments" to route.arguments))
