package com.zenderio.mia.UI.Fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zenderio.mia.Models.BackendResponse
import com.zenderio.mia.Models.ObjectModelPushCategory
import com.zenderio.mia.Net.Network
import com.zenderio.mia.R
import com.zenderio.mia.UI.Elements.PushCategoryItemHolder
import com.zenderio.toolkit.kotlin.UI.RecyclerView.AbstractAdapterDelegate
import com.zenderio.toolkit.kotlin.UI.RecyclerView.ToolkitDelegationAdapter
import com.onesignal.OneSignal

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PushCategoriesFragment : GlobalFragment() {

    /** The loaded categories, bound again to a view made anew (back from the back stack). */
    private var categories: List<ObjectModelPushCategory>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return setView(
            R.layout.layout_push_categories,
            inflater,
            container
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.rvPushCategories)?.apply {
            layoutManager = LinearLayoutManager(
                this@PushCategoriesFragment.context, LinearLayoutManager.VERTICAL, false
            )
        }

        requireView().findViewById<RecyclerView>(R.id.rvPushCategories)
            ?.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        categories?.let { dataLoaded(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Started in onCreate rather than onViewCreated so the tag request runs once per fragment,
        // not on every view recreation; onViewCreated binds what it loaded.
        loadOneSignalData()
    }

    private fun loadOneSignalData() {
        // Load user push notification state
        OneSignal.getTags { tags ->
            if (tags != null) {
                Log.d("tags", tags.toString())
            }
            val disabledTags = mutableListOf<String>()
            // names() is null when no tags are set
            for (i in 0 until (tags?.names()?.length() ?: 0)) {
                disabledTags.add(tags.names().getString(i))
            }
            // Runs inside the OneSignal callback, so categories load only after tags are known.
            loadData(disabledTags)
        }
    }

    private fun loadData(disabledTags: List<String>) {
        Network.API.getPushCategories().enqueue(object : Callback<BackendResponse<List<ObjectModelPushCategory>>> {
            override fun onResponse(
                call: Call<BackendResponse<List<ObjectModelPushCategory>>>,
                response: Response<BackendResponse<List<ObjectModelPushCategory>>>
            ) {
                // Check tags to set
                response.body()?.data?.forEach { pushCategory ->
                    pushCategory.isEnabled = !disabledTags.contains(pushCategory.optOutTag)
                }

                // A null body gives the adapter a null list rather than skipping the update.
                dataLoaded(response.body()?.data)
                Log.d("test", "success")
            }

            // Failures are only logged, so the list stays empty.
            override fun onFailure(call: Call<BackendResponse<List<ObjectModelPushCategory>>>, t: Throwable) {
                Log.d("test", "fail")
            }
        })
    }

    private fun dataLoaded(list: List<ObjectModelPushCategory>?) {
        categories = list
        // Uses the nullable view because the response can arrive after the view is destroyed; then
        // the next view binds the kept result.
        view?.findViewById<RecyclerView>(R.id.rvPushCategories)?.adapter =
            ToolkitDelegationAdapter(
                list?.toMutableList()
            ).addDelegate(
                AbstractAdapterDelegate(
                    { context -> PushCategoryItemHolder(context) },
                    { model -> model is ObjectModelPushCategory }
                )
            )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
