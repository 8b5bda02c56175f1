/*
 * Turns activity results and runtime permission requests into plain callbacks. startForResult
 * stores its listener under requestCode and launches. The launcher callback only records
 * resultCode and data. The listener runs later, when the host activity's lifecycle reaches
 * ON_RESUME, which this fragment observes from onAttach until onDetach. getPermissions stores its
 * listener under perRequestCode, and the permission launcher removes it and calls it with the
 * combined grant result.
 */
package com.brarato.ext

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.brarato.base.widget.dialog.TipDialog

class ForResultFragment : Fragment(), LifecycleEventObserver {

    private var requestCode: Int = 0
    private var data: Intent? = null
    private var resultCode = 0

    /**
     * Listeners keyed by request number; each entry is removed before it is invoked, so it runs at
     * most once.
     */
    private val resultMap = linkedMapOf<Int, ((Int, Intent?) -> Unit)>()

    private var perRequestCode: Int = 0
    private val permissionMap = linkedMapOf<Int, ((Boolean) -> Unit)>()

    /**
     * Registered as a field initializer so it exists before the fragment is created, as
     * registerForActivityResult requires; it only stores the outcome for onActivityResume.
     */
    private val startActivityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        resultCode = it.resultCode
        data = it.data
    }

    private val permissionActivityLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        val pop = permissionMap.remove(perRequestCode)
        var allGranted = true
        // ANDs every grant flag: one denial gives false, and an empty result map leaves it true.
        it.forEach { allGranted = allGranted and it.value }
        pop?.invoke(allGranted)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this fragment, with its maps and launchers, across activity recreation.
        retainInstance = true
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity?.lifecycle?.addObserver(this)
    }

    fun startForResult(intent: Intent, listener: ((resultCode: Int, data: Intent?) -> Unit)) {
        requestCode = resultMap.size + 1
        resultMap[requestCode] = listener
        startActivityLauncher.launch(intent)
    }

    private fun onActivityResume() {
        // Runs on every resume of the activity; with no entry under requestCode, remove returns
        // null and nothing is called.
        val pop: ((Int, Intent?) -> Unit)? = resultMap.remove(requestCode)
        pop?.invoke(resultCode, data)
    }

    fun getPermissions(permissions: Array<out String>, purpose: String, listener: ((Boolean) -> Unit)) {
        val context = requireContext()
        if (context.hasGrant(*permissions)) return listener.invoke(true)
        val activity = requireActivity()
        if (activity.hasAsked(*permissions)) return listener.invoke(false)
        val mutableList = mutableListOf<String>()
        for (permission in permissions) {
            mutableList.add(permission)
        }
        TipDialog(requireContext()).show(
            title = "权限使用说明",
            content = purpose,
            left = "取消",
            right = "请求权限"
        ) {
            // Code and listener are stored only inside the dialog callback, so nothing is stored
            // unless that callback runs.
            perRequestCode = permissionMap.size + 1
            permissionMap[perRequestCode] = listener
            permissionActivityLauncher.launch(mutableList.toTypedArray())
        }
    }

    override fun onDetach() {
        super.onDetach()
        activity?.lifecycle?.removeObserver(this)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_RESUME) onActivityResume()
    }
}
