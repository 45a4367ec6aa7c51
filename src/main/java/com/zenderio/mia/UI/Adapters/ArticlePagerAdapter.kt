/*
 * Supplies one ArticleParallaxFragment per article to a state-saving pager, building each on first
 * request and reusing it from the fragments map afterwards. The map lets pageSelected reach pages
 * built earlier, while getItem covers the other order by marking a new fragment selected at once.
 * A null list gives zero pages.
 */
package com.zenderio.mia.UI.Adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.zenderio.mia.Models.ModuleDataPass
import com.zenderio.mia.Models.ObjectModelArticleListItem
import com.zenderio.mia.UI.Fragments.ArticleParallaxFragment
import com.zenderio.mia.Utils.Listeners.IActivityPage
import com.zenderio.mia.Utils.Listeners.OnArticlePagerFragmentListener

class ArticlePagerAdapter(private val mFragmentManager: FragmentManager,
                          private val list: List<ObjectModelArticleListItem>?,
                          private val listener: OnArticlePagerFragmentListener?,
                          private val articlePageListener: IActivityPage?,
                          private val dataPass: ModuleDataPass?): FragmentStatePagerAdapter(mFragmentManager) {

    // Fragments already created, keyed by page position
    private val fragments = HashMap<Int, ArticleParallaxFragment>()

    override fun getItem(i: Int): Fragment {
        // The list is read before the cache check, so a position past its end throws even if it is
        // cached.
        val articleItem = list?.get(i)

        if (fragments.containsKey(i))
            return fragments[i]!!

        val fragment = ArticleParallaxFragment.newInstance(articleItem, mFragmentManager, listener)
        fragment.setDataPass(dataPass)

        // pageSelected(i) only reaches fragments already in the map, so a page built while current
        // must be told here.
        articlePageListener?.let {
            if (it.currentPage() == i)
                fragment.pageSelected()
        }

        fragments[i] = fragment
        return fragment
    }

    fun pageSelected(i: Int) {
        if (fragments.containsKey(i))
            fragments[i]?.pageSelected()
    }

    override fun getCount(): Int {
        return list?.size ?: 0
    }
}
