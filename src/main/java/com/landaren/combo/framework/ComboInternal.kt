/*
 * Central lookup for optional internal modules. Callers get an interface or null and must check
 * before use, and attribution and passport resolve to fixed singleton objects.
 */
package com.landaren.combo.framework

import com.landaren.combo.attribution.AttributionRecorder
import com.landaren.combo.interf.IAttributionModuleInternal
import com.landaren.combo.interf.IPassportPlatformInternal
import com.landaren.platform.account.sdk.passport.PassportPlatform

/** The optional modules. No performance or share module ships, so those are null and callers skip them. */
object ComboInternal {
    /**
     * Returns the object itself, the same instance on every call.
     */
    @JvmStatic
    fun attributionInternal(): IAttributionModuleInternal? = AttributionRecorder

    @JvmStatic
    fun passportPlatformInternal(): IPassportPlatformInternal? = PassportPlatform

    @JvmStatic
    fun performanceModule(): IPerformanceModule? = null

    @JvmStatic
    fun shareInternal(): IShareModuleInternal? = null

    /**
     * Paired start and end marks for one action, matched by name and type.
     */
    interface IPerformanceModule {
        fun onActionStart(name: String, type: String)

        fun onActionEnd(name: String, type: String)
    }

    interface IShareModuleInternal {
        /** The share channels as a JSON array text. */
        fun usableShareChannel(): String?
    }
}
