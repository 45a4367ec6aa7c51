/*
 * A toolbar that inflates its own layout holding a logo, a search icon, a hamburger icon and two
 * dividers, and passes clicks on these to a Listeners.OnToolbarItemClickListener. The
 * parallaxStyle attribute, read before the layout is built, hides all three icons and clears the
 * background. The toolbar keeps the menu-open and search-visible states in fields that the click
 * handlers and setters read and update, with the hamburger icon switching between menu and close.
 * While attached to a window it is subscribed to EventBus, so a posted ObjectModelSettings reloads
 * the logo through Picasso.
 */
package com.zenderio.mia.UI.Elements

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.Toolbar
import com.zenderio.mia.Models.ObjectModelSettings
import com.zenderio.mia.R
import com.zenderio.mia.Utils.Listeners
import com.zenderio.mia.Utils.config
import com.squareup.picasso.Picasso
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MainToolbar @JvmOverloads constructor(context: Context, attrs: AttributeSet?) : Toolbar(context, attrs) {


  /**
   * mMenuOpen mirrors the hamburger icon state; mSearchVisible holds the last value passed to
   * setSearchVisible.
   */
  private var mMenuOpen: Boolean = false
  private var mOnToolbarItemClickListener: Listeners.OnToolbarItemClickListener? = null
  private var mSearchVisible = false
  private var parallaxStyle = false


  init {
    //initialize UI
    if (attrs != null) {
      // parallaxStyle has to be read here, before setLayout, because setLayout uses it to choose
      // what is visible.
      context.obtainStyledAttributes(attrs, R.styleable.MainToolbar, 0, 0).let {
        parallaxStyle = it.getBoolean(R.styleable.MainToolbar_parallaxStyle, false)
        it.recycle()
      }
    }

    setLayout()


  }


  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    // Registering on attach and unregistering on detach keeps the subscription only for as long as
    // the view is on screen.
    EventBus.getDefault().register(this)
  }

  override fun onDetachedFromWindow() {
    EventBus.getDefault().unregister(this)
    super.onDetachedFromWindow()
  }


  /**
   * EventBus calls this for each posted ObjectModelSettings. A null settings object is ignored;
   * otherwise the logo reloads from config.companyLogo when that is not null.
   */
  @Subscribe
  fun logoValid(settings: ObjectModelSettings?) {
    if (settings != null) {
      if (config.companyLogo != null)
        Picasso.get().load(config.companyLogo).into(findViewById<ImageView>(R.id.ivDmLogo))
    }
  }

  private fun setLayout() {
    LayoutInflater.from(context).inflate(R.layout.main_toolbar, this, true)
    setContentInsetsAbsolute(0, 0)

    setHamburgerVisible(!parallaxStyle)
    setSearchVisible(!parallaxStyle)
    setDmLogoVisible(!parallaxStyle)
    setDividersVisible(false)
    // Resource id 0 removes the background.
    if (parallaxStyle) setBackgroundResource(0)

    if (config.companyLogo != null) {
      Picasso.get().load(config.companyLogo).into(findViewById<ImageView>(R.id.ivDmLogo))
    }

    findViewById<ImageView>(R.id.ivDmLogo)?.setOnClickListener {
      // Clicks do nothing until setOnToolbarItemClickListener has been called.
      if (mOnToolbarItemClickListener != null) {
        // A logo click closes the menu: the icon goes back to the menu icon, search visibility
        // stays as it was, and then the listener is told.
        mMenuOpen = false
        this.setLayoutOnMenuVisible(mMenuOpen, mSearchVisible)
        mOnToolbarItemClickListener?.onDmLogoClicked()
      }
    }

    findViewById<ImageView>(R.id.ivSearch)?.setOnClickListener {
      if (mOnToolbarItemClickListener != null) {
        // This re-applies the current menu and search state unchanged before notifying the
        // listener.
        this.setLayoutOnMenuVisible(mMenuOpen, mSearchVisible)
        mOnToolbarItemClickListener?.onSearchClicked()
      }
    }

    findViewById<ImageView>(R.id.ivHamburger)?.setOnClickListener {
      if (mOnToolbarItemClickListener != null) {
        // Toggles the menu. For example, closed to open hides search, shows the close icon and
        // calls onHamburgerClick(true).
        mMenuOpen = !mMenuOpen
        this.setMenuOpen(mMenuOpen)
        mOnToolbarItemClickListener?.onHamburgerClick(mMenuOpen)
      }
    }
  }

  fun setLayoutOnMenuVisible(visible: Boolean, searchVisible: Boolean) {
    mMenuOpen = visible
    setSearchVisible(searchVisible)
    setHamburgerIcon(visible)
  }

  fun setDividersColor(@ColorInt color: Int) {
    findViewById<View>(R.id.dividerMenu1)?.setBackgroundColor(color)
    findViewById<View>(R.id.dividerMenu2)?.setBackgroundColor(color)
  }

  fun setDividersColorResource(@ColorRes color: Int) {
    findViewById<View>(R.id.dividerMenu1)?.setBackgroundResource(color)
    findViewById<View>(R.id.dividerMenu2)?.setBackgroundResource(color)
  }

  fun setSearchVisible(searchVisible: Boolean) {
    mSearchVisible = searchVisible
    findViewById<ImageView>(R.id.ivSearch)?.visibility = if (searchVisible) View.VISIBLE else View.GONE
    // Each call also hides divider 1, so that divider appears only through a later
    // setDivider1Visible(true) or setDividersVisible(true).
    setDivider1Visible(false)
  }


  fun setHamburgerVisible(visible: Boolean) {
    findViewById<ImageView>(R.id.ivHamburger)?.visibility = if (visible) View.VISIBLE else View.GONE
    // Each call hides divider 2 in the same way.
    setDivider2Visible(false)
  }

  fun setDmLogoVisible(visible: Boolean) {
    findViewById<ImageView>(R.id.ivDmLogo)?.visibility = if (visible) View.VISIBLE else View.GONE
  }

  fun setHamburgerIcon(open: Boolean) {
    findViewById<ImageView>(R.id.ivHamburger)?.setImageResource(if (open) R.drawable.icon_close else R.drawable.icon_menu)
  }

  fun setDivider1Visible(visible: Boolean) {
    findViewById<View>(R.id.dividerMenu1)?.visibility = if (visible) View.VISIBLE else View.GONE
  }

  fun setDivider2Visible(visible: Boolean) {
    findViewById<View>(R.id.dividerMenu2)?.visibility = if (visible) View.VISIBLE else View.GONE
  }

  fun setDividersVisible(visible: Boolean) {
    findViewById<View>(R.id.dividerMenu1)?.visibility = if (visible) View.VISIBLE else View.GONE
    findViewById<View>(R.id.dividerMenu2)?.visibility = if (visible) View.VISIBLE else View.GONE
  }

  fun setHamburgerResource(@DrawableRes image: Int) {
    findViewById<ImageView>(R.id.ivHamburger)?.setImageResource(image)
  }

  fun setDmLogoResource(@DrawableRes image: Int) {
    findViewById<ImageView>(R.id.ivDmLogo)?.setImageResource(image)
  }

  /**
   * Opening the menu hides search, and closing it shows search again.
   */
  private fun setMenuOpen(menuOpen: Boolean) {
    mMenuOpen = menuOpen
    setSearchVisible(!menuOpen)
    setHamburgerIcon(menuOpen)
  }

  fun setOnToolbarItemClickListener(toolbarItemClickListener: Listeners.OnToolbarItemClickListener) {
    mOnToolbarItemClickListener = toolbarItemClickListener
  }
}
