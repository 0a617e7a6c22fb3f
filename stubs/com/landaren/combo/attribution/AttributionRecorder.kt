// Stand-in for the attribution module (it reports orders and payments to an attribution service):
// it records each call it is given, in order, in [records] ("order" or "pay" with the data).
package com.landaren.combo.attribution

import com.landaren.combo.interf.IAttributionModuleInternal
import java.util.Collections

object AttributionRecorder : IAttributionModuleInternal {
    @JvmField
    val records: MutableList<Pair<String, Map<String, String>>> = Collections.synchronizedList(mutableListOf())

    override fun reportOrder(data: Map<String, String>) {
        records.add("order" to data)
    }

    override fun reportPay(data: Map<String, String>) {
        records.add("pay" to data)
    }
}
