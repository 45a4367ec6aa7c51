/*
 * Shows a meal menu as a vertical list: one date header row followed by one row per meal. The menu
 * is handed in through newInstance(), which stores it both in a field and in the arguments, and
 * onCreate() falls back to the arguments when the field is empty. Once the view exists, the list
 * is set up and filled. If the fragment has no activity, nothing is done; if isLoading is set, a
 * loading indicator is shown instead.
 */
package com.zenderio.mia.UI.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.zenderio.mia.Models.ObjectModelMealMenuHeader
import com.zenderio.mia.Models.ObjectModelMealMenuItem
import com.zenderio.mia.Models.ObjectModelMealMenuList
import com.zenderio.mia.R
import com.zenderio.mia.UI.Elements.ContentLoadingProgress
import com.zenderio.mia.UI.Elements.MealMenuHeader
import com.zenderio.mia.UI.Elements.MealMenuListItem
import com.zenderio.toolkit.kotlin.UI.BaseClasses.ItemViewType
import com.zenderio.toolkit.kotlin.UI.RecyclerView.AbstractAdapterDelegate
import com.zenderio.toolkit.kotlin.UI.RecyclerView.ToolkitDelegationAdapter

class MealMenuFragment : GlobalFragment() {

    internal lateinit var adapter : ToolkitDelegationAdapter
    internal lateinit var layoutManager: LinearLayoutManager

    /**
     * Stays null if neither the setter nor the arguments supplied a menu.
     */
    private var menuItems: ObjectModelMealMenuList? = null
    fun setMenuItems(menuItems: ObjectModelMealMenuList?) {
        this.menuItems = menuItems
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Retained across configuration changes so menuItems survives rotation; a page the system
        // makes anew reads it from the arguments newInstance wrote.
        retainInstance = true
        // The arguments are read only when the field is empty, so a value kept by the retained
        // instance wins over them.
        if (menuItems == null) menuItems = arguments?.getSerializable("menuItems") as ObjectModelMealMenuList?
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return setView(R.layout.layout_article_list, inflater, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL,false)

        requireView().findViewById<RecyclerView>(R.id.rvArticleList).layoutManager = layoutManager
        // Tells RecyclerView that its own size does not change when the adapter's contents change.
        requireView().findViewById<RecyclerView>(R.id.rvArticleList).setHasFixedSize(true)
        requireView().findViewById<SwipeRefreshLayout>(R.id.pullToRefresh).isEnabled = false

        displayData()
    }

    private fun displayData() {
        // Returns without touching the view when the fragment is not attached to an activity.
        if (activity == null) {
            return
        }

        // isLoading is inherited from GlobalFragment; while it is set no adapter is attached and
        // only the progress indicator is shown.
        if (!isLoading) {
            setListAdapter()
            trackScreen()
        } else {
            requireView().findViewById<ContentLoadingProgress>(R.id.contentLoadingProgress)?.show()
        }
    }

    private fun setListAdapter() {
        // first section holds the date header, second the meals
        val mealMenu = arrayOf<List<ItemViewType>?>(
            mutableListOf(ObjectModelMealMenuHeader(menuItems?.getFormattedDate(true))),
            menuItems?.meals
        )
        // The two delegates pick each row's view by the item's type: meal items get
        // MealMenuListItem, and the header item gets MealMenuHeader.
        adapter = ToolkitDelegationAdapter(*mealMenu)
            .addDelegate(AbstractAdapterDelegate({ MealMenuListItem(it) }, { it is ObjectModelMealMenuItem }))
            .addDelegate(AbstractAdapterDelegate({ MealMenuHeader(it) }, { it is ObjectModelMealMenuHeader }))
        requireView().findViewById<RecyclerView>(R.id.rvArticleList).adapter = adapter
    }


    private fun trackScreen(){
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Use this instead of the constructor; the menu list is set here and kept in the
         * arguments too.
         */
        fun newInstance(list: ObjectModelMealMenuList?): MealMenuFragment {
            val fragment = MealMenuFragment()
            fragment.setMenuItems(list)
            // Also kept in the arguments so that a fragment the system recreates can read the menu
            // back in onCreate().
            fragment.arguments = Bundle().apply { putSerializable("menuItems", list) }
            return fragment
        }
    }
}
