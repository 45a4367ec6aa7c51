/*
 * Merges two LiveData sources into one value of type S. Each time either source emits, that
 * source's cached value is updated and combine is called with the latest pair.
 */
package com.zenderio.mia.UI.chat

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

class CombinedLiveData<T, K, S>(
    source1: LiveData<T>,
    source2: LiveData<K>,
    private val combine: (data1: T?, data2: K?) -> S
) :
    MediatorLiveData<S>() {
    /**
     * Stays null until the source emits, so combine must accept a missing side, e.g. combine(a,
     * null) on the first emission.
     */
    private var data1: T? = null
    private var data2: K? = null

    init {
        // Observe the first source
        addSource(source1) { value1 ->
            data1 = value1
            value = combine(data1, data2)
        }

        // Observe the second source
        addSource(source2) { value2 ->
            data2 = value2
            value = combine(data1, data2)
        }
    }
}
