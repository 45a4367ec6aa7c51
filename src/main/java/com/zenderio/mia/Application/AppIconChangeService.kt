/*
 * Chooses which launcher activity component is enabled, based on the configured company. It does
 * this whenever the service's task is removed or the service is destroyed. Both hooks call
 * setAppIcon and then stopSelf. setAppIcon first disables every CompanyLauncherData launcher and
 * then enables the one matching AppClass.config.companyId, but only when
 * ConfigurationManager.isMia() holds.
 */
package com.zenderio.mia.Application

import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.IBinder
import com.zenderio.mia.ConfigurationManager
import com.zenderio.mia.Data.Enums.CompanyLauncherData

class AppIconChangeService : Service() {
    override fun onTaskRemoved(rootIntent: Intent?) {
        setAppIconAndStopSelf()
    }

    override fun onDestroy() {
        setAppIconAndStopSelf()
        super.onDestroy()
    }

    private fun setAppIconAndStopSelf() {
        setAppIcon()
        stopSelf()
    }

    /**
     * Returning null means clients cannot bind; the service only reacts to lifecycle callbacks.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    private fun setAppIcon() {
        if (ConfigurationManager.isMia()) {
            // Disabling every entry before enabling one leaves the company's launcher as the only
            // enabled one among the listed entries.
            for (companyLauncherData in CompanyLauncherData.values()) {
                setLauncherActivityComponentSetting(this, companyLauncherData.launcherClassName, false)
            }
            setLauncherActivityComponentSetting(this, CompanyLauncherData.fromId(AppClass.config.companyId).launcherClassName, true)
        }
    }

    private fun setLauncherActivityComponentSetting(service: AppIconChangeService, className: String, enable: Boolean) {
        val newState = if (enable) {
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED
        } else {
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED
        }

        val packageManager = service.applicationContext.packageManager
        val componentName = ComponentName(service.applicationContext, className)
        // DONT_KILL_APP keeps the running process alive while the component state changes.
        packageManager.setComponentEnabledSetting(componentName, newState, PackageManager.DONT_KILL_APP)
    }
}
