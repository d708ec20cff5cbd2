/*
 * Gives view models one failure stream that subclasses publish to, plus helpers that save any
 * value as JSON text under a key and read it back as raw text.
 */
package com.dalvator.common.core.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.dalvator.common.data.Failure
import com.dalvator.common.extensions.KV
import com.dalvator.common.extensions.toJson

/**
 * Base ViewModel class with default Failure handling.
 * @see ViewModel
 * @see Failure
 */
abstract class BaseViewModel : ViewModel() {

    var failure: MutableLiveData<Failure> = MutableLiveData()

    /**
     * Assigning value directly requires the main thread, as LiveData.setValue does.
     */
    protected open fun handleFailure(failure: Failure) { this.failure.value = failure }

    //存本地数据
    fun saveDataToLocal(key: String, value: Any){
        KV.set(key, value.toJson())
    }
    //读数据
    fun loadDataFromLocal(key: String): String{
        // Callers get the stored text unparsed and must turn it back into their own type.
        return KV.get(key, "")
    }
}
