/*
 * Tracks loading state for the main screen. load either posts TIME_OVER, or posts LOADING followed
 * by ERROR or LOADED once the repository replies, and it posts the ProxyData result to its own
 * LiveData before LOADED. The repository field must be assigned before load is called. The request
 * is tagged so that onCleared can cancel it.
 */
package com.galvavo.serviceproxy.screens.main

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.galvavo.serviceproxy.model.ProxyData
import com.galvavo.serviceproxy.model.Status
import com.galvavo.serviceproxy.repository.DataRepository
import com.galvavo.serviceproxy.repository.ResultCallback

class MainViewModel : ViewModel() {
    var repository: DataRepository? = null

    val status = MutableLiveData<Status>()
    val proxyConfigLiveData = MutableLiveData<ProxyData>()

    fun load() {
        // repository!! throws if the field was not set before this call.
        if(repository!!.countSeconds == 0){
            status.postValue(Status.TIME_OVER)
        } else {
            status.postValue(Status.LOADING)
            repository!!.getVpnData("", object : ResultCallback {
                override fun onError() {
                    status.postValue(Status.ERROR)
                }

                override fun onSuccess(proxyData: ProxyData) {
                    // The config is posted before LOADED, so observers that react to the status
                    // can already read the data.
                    proxyConfigLiveData.postValue(proxyData)
                    status.postValue(Status.LOADED)
                }
            }, TAG)
        }
    }

    companion object {
        private val TAG: String = MainViewModel::class.java.simpleName
    }

    override fun onCleared() {
        // Passes the same TAG that was given to getVpnData.
        repository?.cancelRequest(TAG)
    }
}
