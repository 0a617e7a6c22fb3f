/*
 * Receives maps of strings only, one for each created order and one for each completed payment.
 */
package com.landaren.combo.interf

/** The attribution module: it is told of each created order and each paid one. */
interface IAttributionModuleInternal {
    fun reportOrder(data: Map<String, String>)

    fun reportPay(data: Map<String, String>)
}
