/*
 * Shows a full-screen, non-cancelable error dialog whose error code, tip text and close behaviour
 * come from the fragment arguments. onCreateDialog builds the themed dialog, onCreateView styles
 * its window and fills in the tip, and onViewCreated reports the show event, wires the button,
 * applies fonts and keeps the window unfocusable until it appears. The button either posts to the
 * activity-scoped VMContainer to close the cashier or just dismisses the dialog.
 * setBarFullTransparent is re-applied on show, resume and button click so the system bars stay
 * hidden.
 */
package com.landaren.sdk.payplatform.cashier.view

import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import com.landaren.sdk.payplatform.cashier.CashierConfig
import com.landaren.sdk.payplatform.cashier.viewmodel.VMContainer
import com.landaren.sdk.payplatform.lasion.databinding.FragmentLaisonPayNetErrorBinding
import com.landaren.sdk.payplatform.report.EventTrack
import com.landaren.sdk.payplatform.utils.FontUtils
import com.landaren.sdk.payplatform.utils.LasionLog

/**
 * 请求失败时的错误提示弹窗
 */
internal class DialogNetErrorTip() :
    DialogFragment() {

    /**
     * The values are kept in the arguments, so a recreated activity restores the dialog with them.
     */
    constructor(errorCode: String, tips: String, needCloseCashier: Boolean = true) : this() {
        arguments = Bundle().apply {
            putString("errorCode", errorCode)
            putString("tips", tips)
            putBoolean("needCloseCashier", needCloseCashier)
        }
    }

    /**
     * Each getter reads the arguments again on every access; a missing string key yields an empty
     * string, and requireArguments throws if the fragment was created without arguments.
     */
    private val errorCode: String get() = requireArguments().getString("errorCode", "")
    private val tips: String get() = requireArguments().getString("tips", "")
    /**
     * A missing key reads as false, so the button only dismisses the dialog.
     */
    private val needCloseCashier get() = requireArguments().getBoolean("needCloseCashier")

    /**
     * Scoped to the host activity, so this is the same VMContainer instance the activity's other
     * fragments receive.
     */
    private val containerVM by activityViewModels<VMContainer>()

    private lateinit var binding: FragmentLaisonPayNetErrorBinding

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireContext(), android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        LasionLog.d("onCreateView")
        binding = FragmentLaisonPayNetErrorBinding.inflate(inflater, container, false)

        // DialogFragment creates the dialog before onCreateView runs, so the window can be
        // configured here.
        dialog?.apply {
            setBarFullTransparent()
            window?.setBackgroundDrawableResource(android.R.color.transparent)
            val attr = window?.attributes
            attr?.dimAmount = 0.2f
            window?.attributes = attr
            // Back presses and outside taps are ignored, so the button is the only way out.
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }

        // An empty tip keeps the layout's default text.
        if (tips.isNotEmpty()) {
            binding.netErrorTip.text = tips
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LasionLog.d("onViewCreated")
        EventTrack.reportErrorTipShow(errorCode)
        binding.getItButton.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                LasionLog.d("getItButton onSingleClick")
                if (needCloseCashier) {
                    // The dialog is not dismissed on this path; postValue delivers the value to
                    // observers later on the main thread.
                    containerVM.closeActivity.postValue(true)
                } else {
                    dismiss()
                }
                setBarFullTransparent()
                EventTrack.reportErrorKnow(errorCode)
            }
        })

        val font = FontUtils.createTypeface(binding.root.context)
        font?.let {
            FontUtils.applyFont(binding.root, it)
        }
        // The italic button style is used only as a fallback when no custom typeface could be
        // created.
        if (font == null && CashierConfig.buttonTextItalic) {
            FontUtils.changeButtonStyle(binding.root)
        }

        // Keep the window unfocusable until it is shown so the system bars stay hidden
        dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        // Focus returns once the dialog is visible so the button can receive input, and the bar
        // flags are applied again.
        dialog?.setOnShowListener {
            dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            setBarFullTransparent()
        }
    }

    override fun onResume() {
        super.onResume()
        setBarFullTransparent()
    }

    private fun setBarFullTransparent() {
        LasionLog.v("setStatusBarFullTransparent")
        // Combines immersive-sticky mode with the hide-navigation and fullscreen flags, so both
        // bars stay hidden and a swipe reveals them only temporarily.
        dialog?.window?.decorView?.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        // From API 28 on, short-edges mode lets the window extend into a display cutout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val window = dialog?.window
            val attr = window?.attributes
            attr?.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            // The attributes are assigned back so the window applies the changed cutout mode.
            window?.attributes = attr
        }
    }
}
