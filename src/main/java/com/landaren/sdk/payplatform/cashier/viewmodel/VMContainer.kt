/*
 * A ViewModel, so the flag survives configuration changes; closeActivity holds no value until one
 * is set.
 */
package com.landaren.sdk.payplatform.cashier.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Shared by the cashier activity and its fragments; true in [closeActivity] asks the activity
 * to close.
 */
class VMContainer : ViewModel() {
    val closeActivity = MutableLiveData<Boolean>()
}
