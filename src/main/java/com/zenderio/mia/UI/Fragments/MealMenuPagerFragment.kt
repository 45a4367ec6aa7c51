/*
 * Loads the meal menu from the backend and shows it as a swipeable pager with one MealMenuFragment
 * page and one tab per menu date. onViewCreated shows the progress view and starts loadData. The
 * Retrofit callback clears the loading flag, copies the menu-wide currency onto each meal, and
 * passes the data to displayData. displayData then either builds the adapter and opens today's tab
 * or shows the empty state. Both a failed request and an empty result offer a retry that calls
 * loadData again.
 */
package com.zenderio.mia.UI.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.zenderio.mia.Data.GlobalParameters
import com.zenderio.mia.Models.BackendResponse
import com.zenderio.mia.Models.ObjectModelMealMenu
import com.zenderio.mia.Net.Network
import com.zenderio.mia.R
import com.zenderio.mia.UI.Elements.ContentLoadingProgress
import com.zenderio.mia.UI.Elements.EmptyStateHolder
import com.zenderio.toolkit.kotlin.UI.elements.BaseTabLayout
import com.zenderio.toolkit.kotlin.Utils.extensions.isToday
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MealMenuPagerFragment: GlobalFragment() {

    companion object {
        fun newInstance() = MealMenuPagerFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return setView(R.layout.layout_meal_menu_pager, inflater, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<BaseTabLayout>(R.id.tabs).setTypeface(GlobalParameters.FONT_PATH_H1)

        showProgress()
        loadData()
    }

    private fun loadData() {
        setLoading(true)
        Network.API.getMealMenu().enqueue(object : Callback<BackendResponse<ObjectModelMealMenu>> {
            override fun onResponse(call: Call<BackendResponse<ObjectModelMealMenu>>, response: Response<BackendResponse<ObjectModelMealMenu>>) {
                hideProgress()
                // The flag is cleared before displayData runs, because displayData only builds the
                // pager when isLoading() is false.
                setLoading(false)
                val data = response.body()?.data
                // Each page gets only its own menu, so the response-level currency is copied onto
                // every meal of every menu. A null body or null lists skip this step.
                data?.menus?.forEach { it.meals?.forEach { meal -> meal.currency = data.currency } }
                displayData(data)
            }

            override fun onFailure(call: Call<BackendResponse<ObjectModelMealMenu>>, t: Throwable) {
                // The retry shows the progress view again before reloading. If the view is already
                // gone, no prompt is shown.
                view?.findViewById<ContentLoadingProgress>(R.id.contentLoadingProgress)?.showTryAgain {
                    showProgress()
                    loadData()
                }
            }
        })
    }

    private fun displayData(menu : ObjectModelMealMenu?) {
        // A response that arrives after the fragment has left its activity is dropped.
        if(activity == null) return

        if(!isLoading()) {
            setListAdapter(menu)
            trackScreen()
        } else {
            view?.findViewById<EmptyStateHolder>(R.id.emptyState)?.hide()
            showProgress()
        }
    }

    private fun setListAdapter(meals: ObjectModelMealMenu?) {
        // The pages belong to this fragment's own manager, so they go and come back with its view.
        val fragmentManager = childFragmentManager
        val menus = meals?.menus

        if(meals != null && menus != null && menus.isNotEmpty()) {
            // Pages are created by position, and only the visible one is resumed. The adapter
            // reads meals.menus on each call instead of the local list.
            view?.findViewById<ViewPager>(R.id.vpMenuPager)?.adapter = object : FragmentStatePagerAdapter(fragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                override fun getItem(i: Int) = MealMenuFragment.newInstance(meals?.menus?.get(i))
                override fun getCount() = meals?.menus?.size ?: 0
                // Tab titles come from each menu's formatted date, and a missing entry gives an
                // empty title.
                override fun getPageTitle(i: Int) = meals?.menus?.get(i)?.let { it.getFormattedDate(false) } ?: ""
            }

            // The tabs are bound after the adapter is set, so they take their count and titles
            // from it.
            view?.findViewById<BaseTabLayout>(R.id.tabs)?.setupWithViewPager(view?.findViewById(R.id.vpMenuPager))

            // First menu dated today, or -1 when there is none
            var todayDateIndex = -1
            // return@forEachIndexed ends only the current iteration, so the -1 check is what keeps
            // the first match. For example, menus for yesterday, today and tomorrow give index 1.
            menus.forEachIndexed { index, objectModelMealMenuList ->
                if(todayDateIndex == -1 && objectModelMealMenuList.getDateObject()?.isToday() == true) {
                    todayDateIndex = index
                    return@forEachIndexed
                }
            }

            view?.findViewById<ViewPager>(R.id.vpMenuPager)?.let {
                it.currentItem = if (todayDateIndex < menus.size) todayDateIndex else 0
            }
        } else {
            // Null, missing or empty menus show the empty state, whose retry reloads without
            // calling showProgress.
            view?.findViewById<EmptyStateHolder>(R.id.emptyState)?.show{
                loadData()
            }
        }
    }

    /**
     * Both helpers find the progress view through view, so they do nothing once the view is
     * destroyed.
     */
    fun showProgress() {
        view?.findViewById<ContentLoadingProgress>(R.id.contentLoadingProgress)?.show()
    }

    fun hideProgress() {
        view?.findViewById<ContentLoadingProgress>(R.id.contentLoadingProgress)?.hide()
    }

    private fun trackScreen() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
