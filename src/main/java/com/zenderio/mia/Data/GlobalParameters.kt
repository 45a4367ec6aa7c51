/*
 * Holds app-wide colors and font paths read from Android resources through AppClass.appContext,
 * plus a company color that falls back to the default red.
 */
package com.zenderio.mia.Data

import com.zenderio.mia.Application.AppClass
import com.zenderio.mia.R

object GlobalParameters {

    /**
     * These vals are read once, on first access to the object, so AppClass.appContext must already
     * be set by then.
     */
    val COLOR_WHITE = AppClass.appContext.resources.getColor(R.color.textColorWhite)
    val COLOR_BLACK = AppClass.appContext.resources.getColor(R.color.textColorDark)
    val COLOR_GRAY = AppClass.appContext.resources.getColor(R.color.textColorGray)
    private val COLOR_PRIMARY_BLUE = AppClass.appContext.resources.getColor(R.color.miaBlueHighlight)
    val COLOR_MIA_DEFAULT_RED =
        AppClass.appContext.resources.getColor(R.color.miaRedMain)
    private val COLOR_BACKGROUND_DARK =
        AppClass.appContext.resources.getColor(R.color.backgroundDark)
    private val COLOR_BACKGROUND_WHITE =
        AppClass.appContext.resources.getColor(R.color.backgroundWhite)
    val COLOR_BLACK_SHADOW = AppClass.appContext.resources.getColor(R.color.itemShadeMore)

    /**
     * Each read checks the current settings, so a missing settings object, company or company
     * color yields COLOR_MIA_DEFAULT_RED.
     */
    val COLOR_MIA_DEFAULT : Int get() {
        val companyColor = AppClass.settingsData?.company?.companyColor
        return companyColor ?: COLOR_MIA_DEFAULT_RED
    }

    val FONT_PATH_REGULAR = AppClass.appContext.getString(R.string.fontPathCalibriRegular)
    val FONT_PATH_H1 = AppClass.appContext.getString(R.string.fontPathAleoBold)
    val FONT_PATH_H2 = AppClass.appContext.getString(R.string.fontPathCalibriBold)

}
