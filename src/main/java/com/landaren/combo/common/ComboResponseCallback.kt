/*
 * Base for asynchronous answers from ComboNetClient. Besides the two result methods, it exposes
 * the type Gson parses the reply's data into.
 */
package com.landaren.combo.common

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/** Answer of ComboNetClient.enqueue; T is taken from the subclass's type argument. */
abstract class ComboResponseCallback<T> {
    abstract fun onSuccess(response: T?)

    abstract fun onFailure(errCode: Int, t: Throwable)

    open val responseType: Type
        get() {
            // Walks up from the runtime class to the class that extends ComboResponseCallback with
            // a type argument. For object : ComboResponseCallback<PayCheckOrderEntity>() it yields
            // PayCheckOrderEntity.
            var cls: Class<*> = javaClass
            while (true) {
                val type = cls.genericSuperclass
                if (type is ParameterizedType && type.rawType == ComboResponseCallback::class.java) {
                    // If that argument is itself a type variable, as in a generic subclass that
                    // passes its own T along, the result is that variable rather than a concrete
                    // class.
                    return type.actualTypeArguments[0]
                }
                cls = cls.superclass
            }
        }
}
