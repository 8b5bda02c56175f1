/*
 * Shows full-screen guide overlays built from one inflated layout that holds an image and two text
 * buttons. Each public entry point gets the view from getView, which tints the right button with
 * ThemeCache.primary, and passes it to showPopupWindow. It then fills in the image and labels and
 * attaches click handlers to the returned window. The activity variants appear only after a 500 ms
 * delay, so the handlers are in place before the window is visible; the fragment variant is shown
 * at once. The left button only dismisses, while the right button dismisses and may run a
 * callback.
 */
package com.brarato.utils

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import com.brarato.R
import com.brarato.base.cache.ThemeCache
import com.brarato.base.utils.ext.matchParent
import com.brarato.ext.setVisible

class GuideHelper {

    /**
     * Single-button variant. It returns the PopupWindow so the caller can dismiss it, even before
     * the delayed show has happened.
     */
    fun showSingle(
        activity: Activity, @DrawableRes resId: Int,
        btnText: String = "我知道了", paddingTop: Int = 0,
        rightClickListener: (() -> Unit)? = null,

        ): PopupWindow {

        val popupView = getView(activity)
        val anchor = activity.window.decorView
        val pw = showPopupWindow(popupView, anchor, false)

        val img = popupView.findViewById<ImageView>(R.id.img)
        val leftTextView = popupView.findViewById<TextView>(R.id.leftTxt)
        val rightTextView = popupView.findViewById<TextView>(R.id.rightTxt)
        // Only the top padding is applied, which pushes the guide image down by paddingTop pixels.
        img.setPadding(0, paddingTop, 0, 0)
        img.setImageResource(resId)
        // Hides the left button so only the right one is left.
        leftTextView.setVisible(false)
        rightTextView.text = btnText

        rightTextView.setOnClickListener {
            // Here dismissal comes before the callback, the reverse of the right button in show.
            pw.dismiss()
            rightClickListener?.invoke()
        }

        return pw

    }

    /**
     * Two-button variant anchored on the activity's decor view. It returns nothing, so the caller
     * cannot dismiss the window itself.
     */
    fun show(
        activity: Activity, @DrawableRes resId: Int, leftText: String,
        rightText: String, method: (() -> Unit)? = null
    ) {
        val view = getView(activity)
        val anchor = activity.window.decorView

        val pw = showPopupWindow(view, anchor, false)
        val img = view.findViewById<ImageView>(R.id.img)
        val leftTextView = view.findViewById<TextView>(R.id.leftTxt)
        val rightTextView = view.findViewById<TextView>(R.id.rightTxt)
        img.setImageResource(resId)
        leftTextView.text = leftText
        rightTextView.text = rightText

        leftTextView.setOnClickListener { pw.dismiss() }

        // The callback runs first and the window is dismissed after it.
        rightTextView.setOnClickListener {
            method?.invoke()
            pw.dismiss()
        }

    }

    /**
     * Does nothing if the fragment has no activity. requireView throws if the fragment has no
     * view.
     */
    fun show(
        fragment: Fragment, @DrawableRes resId: Int, leftText: String, rightText: String,
        method: (() -> Unit)? = null
    ) {
        val activity = fragment.activity
        activity?.apply {
            val view = getView(this)
            val anchor = fragment.requireView()
            // Shown immediately, but only if the fragment's view is already attached to a window;
            // otherwise the popup is never shown.
            val pw = showPopupWindow(view, anchor, true)
            val img = view.findViewById<ImageView>(R.id.img)
            val leftTextView = view.findViewById<TextView>(R.id.leftTxt)
            val rightTextView = view.findViewById<TextView>(R.id.rightTxt)
            img.setImageResource(resId)
            leftTextView.text = leftText
            rightTextView.text = rightText

            leftTextView.setOnClickListener { pw.dismiss() }

            rightTextView.setOnClickListener {
                method?.invoke()
                pw.dismiss()
            }
        }

    }

    /**
     * Inflated with a null root, so the popup's size comes from the PopupWindow rather than from a
     * parent.
     */
    private fun getView(context: Context): View {
        val popupView =
            LayoutInflater.from(context).inflate(R.layout.popupwindow_guide, null)
        val rightTxt = popupView.findViewById<TextView>(R.id.rightTxt)
        rightTxt.setTextColor(ThemeCache.primary)
        return popupView
    }

    /**
     * Creates a focusable match_parent window with no animation and returns it before it is shown.
     * With immediately false, it posts the show to the main looper 500 ms later and checks the
     * anchor's window token only then, so a closed activity just skips it.
     */
    private fun showPopupWindow(
        popupView: View, anchor: View, immediately: Boolean
    ): PopupWindow {
        val pw =
            PopupWindow(popupView, matchParent(), matchParent(), true)
        // A value of 0 turns off the window's enter and exit animations.
        pw.animationStyle = 0
        if (!immediately) {
            Handler(Looper.getMainLooper()).postDelayed({
                if (anchor.windowToken != null) {
                    // Gravity.START with offsets of 0,0 combined with match_parent size makes the
                    // overlay cover the whole anchor window.
                    pw.showAtLocation(anchor, Gravity.START, 0, 0)
                }
            }, 500)
        } else if (anchor.windowToken != null) {
            pw.showAtLocation(anchor, Gravity.START, 0, 0)
        }
        return pw
    }
}
