/*
 * Wraps another RecyclerView adapter and plays entry animations on item views as they are bound.
 * Creating, binding, counting, view types and ids are all delegated to the wrapped adapter.
 * Observers are registered on both adapters, so notifications from the inner one reach the
 * RecyclerView. Subclasses supply the animators for each view; the base applies its interpolator
 * and optional duration, then starts them together or, when chained, one after another.
 */
package com.zenderio.toolkit.kotlin.animation.recyclerview

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.TimeInterpolator
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import androidx.recyclerview.widget.RecyclerView

abstract class RvAnimationAdapter(
        private val mAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object

    /**
     * Highest adapter position animated so far; starting at -1 lets position 0 animate on its
     * first bind.
     */
    private var mLastPosition = -1

    /**
     * Null keeps each animator's own duration, whereas the interpolator always replaces the
     * animator's own.
     */
    private var mDuration: Long? = null
    private var mInterpolator: TimeInterpolator = LinearInterpolator()

    /**
     * With isFirstOnly, only positions beyond mLastPosition animate: after scrolling to 5,
     * rebinding 3 resets the view instead. isChained makes each animator wait for the previous one
     * to end.
     */
    var isFirstOnly = true
    var isChained = false

    protected abstract fun getAnimators(view: View): Array<Animator>

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // 调用真正的Adapter，完成另外的职责
        mAdapter.onBindViewHolder(holder, position)
        val adapterPosition = holder.adapterPosition
        // 每一次显示都会调用这个方法
        if (!isFirstOnly || adapterPosition > mLastPosition) {
            var previousAnimator: Animator? = null
            for (animator in getAnimators(holder.itemView)) {
                mDuration?.let { animator.duration = it }
                animator.interpolator = mInterpolator
                if (previousAnimator != null) {
                    // One-shot listener: when the previous animator ends, it detaches itself and
                    // starts this one, so with animators A, B and C, B starts after A ends and C
                    // after B.
                    previousAnimator.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            animation.removeListener(this)
                            animator.start()
                        }
                    })
                } else {
                    animator.start()
                }
                if (isChained) {
                    previousAnimator = animator
                }
            }
            mLastPosition = adapterPosition
        } else {
            // Already shown items are not animated again; restore their default visual state.
            with(holder.itemView) {
                alpha = 1f
                scaleY = 1f
                scaleX = 1f
                translationX = 0f
                translationY = 0f
                translationZ = 0f
                rotation = 0f
                rotationY = 0f
                rotationX = 0f
                pivotY = (measuredHeight / 2).toFloat()
                pivotX = (measuredWidth / 2).toFloat()
                animate().interpolator = null
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return mAdapter.onCreateViewHolder(parent, viewType)
    }

    override fun registerAdapterDataObserver(observer: RecyclerView.AdapterDataObserver) {
        super.registerAdapterDataObserver(observer)
        mAdapter.registerAdapterDataObserver(observer)
    }

    override fun unregisterAdapterDataObserver(observer: RecyclerView.AdapterDataObserver) {
        super.unregisterAdapterDataObserver(observer)
        mAdapter.unregisterAdapterDataObserver(observer)
    }

    override fun getItemCount(): Int {
        return mAdapter.itemCount
    }

    override fun getItemViewType(position: Int): Int {
        return mAdapter.getItemViewType(position)
    }

    override fun getItemId(position: Int): Long {
        return mAdapter.getItemId(position)
    }
}
