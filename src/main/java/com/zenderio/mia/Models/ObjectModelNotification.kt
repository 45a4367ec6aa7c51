/*
 * Adapts a notification payload to the article-list item model so it can be listed like articles.
 * The base ID is redirected to the notified item, the notification's own id is reached through
 * notificationID, and category and colour derive from the notification type.
 */
package com.zenderio.mia.Models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.zenderio.mia.Application.AppClass
import com.zenderio.mia.Data.Enums
import com.zenderio.mia.Data.GlobalParameters

data class ObjectModelNotification(
  @Expose @SerializedName("subtitle") override var titleTop: String? = null,
  @Expose @SerializedName("notifiable_id") private var notifiableId: String? = null,
  @Expose @SerializedName("notifiable_type") private var notificationType: Enums.PushNotificationType? = null
) : ObjectModelArticleListItem() {

  // ID points to the notified item; the notification's own id stays in the base class
  override var ID: String?
    get() = notifiableId
    set(value) { notifiableId = value }

  /**
   * Goes through the base class's ID storage, bypassing the override above.
   */
  var notificationID: String?
    get() = super.ID
    set(value) { super.ID = value }

  /**
   * Converts both ways, so assigning a module type rewrites notificationType.
   */
  override var categoryType: Enums.ModuleFeaturesType
    get() = Enums.ModuleFeaturesType.fromNotification(notificationType)
    set(value) { notificationType = Enums.PushNotificationType.fromModule(value) }

  /**
   * Assignments are ignored; the colour comes from the settings menu for this category, or the
   * default colour when either is missing.
   */
  override var categoryColor: Int
    set(value) { }
    get() {
      return AppClass.settingsData?.getMenu(categoryType)?.categoryColor ?: GlobalParameters.COLOR_MIA_DEFAULT
    }

}
