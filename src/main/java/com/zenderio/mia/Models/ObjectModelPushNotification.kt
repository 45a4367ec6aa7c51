package com.zenderio.mia.Models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.zenderio.mia.Data.Enums.ModuleFeaturesType
import com.zenderio.mia.Data.Enums.PushNotificationType

data class ObjectModelPushNotification constructor(
    @Expose
    @SerializedName("notifiable_id")
    private var notifiableId: String? = null,

    @Expose
    @SerializedName("notifiable_type")
    private var notificationType: PushNotificationType? = null,
    var moduleType: ModuleFeaturesType? = null
) : GlobalModel() {

    /**
     * ID is redirected to notifiableId, so reading or writing ID touches the notified item's id,
     * not the notification's own id.
     */
    override var ID: String?
        get() = notifiableId
        set(notifiableId) {
            this.notifiableId = notifiableId
        }

    /**
     * The notification's own id is still kept in the parent's ID field, reached only through this
     * property.
     */
    var notificationID: String?
        get() = super.ID
        set(notificationID) {
            super.ID = notificationID
        }
}
