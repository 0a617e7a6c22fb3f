/*
 * The two activity lifecycle moments that LifecycleManager passes to its observers.
 */
package com.landaren.combo.framework

enum class ActivityStatus {
    ON_CREATE,
    ON_DESTROY
}
