/*
 * Runs MainViewModel.load against the stub server, against a server that is down, and with no time
 * left, and checks the status each load ends in.
 */
package com.galvavo.serviceproxy

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.galvavo.serviceproxy.model.Status
import com.galvavo.serviceproxy.screens.main.MainViewModel
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    /**
     * The test owns this store, so clearing it clears the ViewModel the way the end of an activity
     * would.
     */
    private val store = ViewModelStore()
    private val viewModel = ViewModelProvider(store, ViewModelProvider.NewInstanceFactory()).get(MainViewModel::class.java)
        .also { it.repository = app.repository }

    @Test
    fun loadGivesTheServersProxy() {
        startStubServer()
        app.repository.countSeconds = 60
        viewModel.load()
        idleUntil { viewModel.status.value == Status.LOADED }
        val proxy = viewModel.proxyConfigLiveData.value!!
        // The proxy must match a line of stubs/proxies.txt, written as country, host and port.
        assertTrue(File("stubs/proxies.txt").readLines().contains("${proxy.country} ${proxy.host} ${proxy.port}"))
    }

    @Test
    fun loadFailsWhenTheServerIsDown() {
        app.repository.countSeconds = 60
        app.repository.serverUrl = "http://localhost:1/"
        viewModel.load()
        idleUntil { viewModel.status.value == Status.ERROR }
    }

    @Test
    fun loadWithNoTimeIsTimeOver() {
        app.repository.serverUrl = "http://localhost:1/"
        viewModel.load()
        idleUntil { viewModel.status.value != null }
        // The first status is TIME_OVER, not ERROR, even though the server is down, because
        // countSeconds was left at 0.
        assertEquals(Status.TIME_OVER, viewModel.status.value)
    }

    @Test
    fun clearingTheViewModelCancelsTheRequest() {
        startStubServer()
        app.repository.countSeconds = 60
        viewModel.load()
        store.clear()
        // Fifty rounds of 10 ms, about half a second, give a live request time to answer; the
        // status stays LOADING because clearing the store dropped the request.
        repeat(50) { idleUntil { true }; Thread.sleep(10) }
        assertEquals(Status.LOADING, viewModel.status.value)
    }
}
