/*
 * Provides a MutableLiveData whose value is mirrored into SharedPreferences as JSON.
 * createInstance reads any stored JSON back for the given class, and postValue writes through to
 * storage before posting.
 */
package com.prinoren.task

import androidx.lifecycle.MutableLiveData
import com.prinoren.core.common.util.SharedPreferencesUtils
import com.prinoren.core.common.util.http.GsonUtil

// LiveData whose value is persisted as JSON in SharedPreferences, keyed by the class name
internal class SaveAbleLiveData<T> : MutableLiveData<T> {
    companion object{
        /**
         * Dots and dollar signs become underscores, so "a.b.Outer$Inner" maps to
         * "a_b_Outer_Inner".
         */
        private fun <T> getSaveKey(clazz: Class<T>):String{
            return clazz.name.replace(".","_").replace("$","_")
        }
        fun <T> createInstance(clazz: Class<T>):SaveAbleLiveData<T>{
            val jsonStr=SharedPreferencesUtils.getString(getSaveKey(clazz))
            // A blank string, or JSON that Gson turns into null, gives an instance with no initial
            // value.
            if(jsonStr.isNotBlank()){
                val data=GsonUtil.instance.fromJson<T>(jsonStr, clazz)
                if(data!=null){
                    return SaveAbleLiveData(clazz,data)
                }
            }
            return SaveAbleLiveData(clazz)
        }
    }
    val clazz:Class<T>
    private constructor(clazz: Class<T>) : super(){
        this.clazz=clazz
    }
    private constructor(clazz: Class<T>,value:T?) : super(value){
        this.clazz=clazz
        // A restored value is written back to storage straight away.
        saveData(value)
    }
    private fun saveData(value:T?){
        if(value!=null){
            SharedPreferencesUtils.setString(getSaveKey(clazz),GsonUtil.instance.toJson(value))
        }else{
            SharedPreferencesUtils.remove(getSaveKey(clazz))
        }
    }

    override fun postValue(value: T?) {
        // Storage is updated on the calling thread before the value is queued for observers.
        saveData(value)
        super.postValue(value)
    }
}
