package com.zenderio.mia.Utils;

/**
 * Secondary toolbar / sidebar actions for interaction between components
 * and their callbacks.
 */

public interface Listeners$OnToolbarItemClickListener {

    /**
     * Click event caused by the hamburger item click
     */

    void onHamburgerClick(boolean visible);

    /**
     * Click event caused by the search item click
     */

    void onSearchClicked();

    /**
     * Click event caused by the DM logo click
     */

    void onDmLogoClicked();
}
