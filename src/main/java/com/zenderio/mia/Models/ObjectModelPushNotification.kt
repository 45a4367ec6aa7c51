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
     * iD is redirected to notifiableId, so reading or writing iD touches the notified item's id,
     * not the notification's own id.
     */
    override var iD: String?
        get() = notifiableId
        set(notifiableId) {
            this.notifiableId = notifiableId
        }

    /**
     * The notification's own id is still kept in the parent's iD field, reached only through this
     * property.
     */
    var notificationID: String?
        get() = super.iD
        set(notificationID) {
            super.iD = notificationID
        }
}
