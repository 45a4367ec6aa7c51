/*
 * Binds a push-notification category to a title and a switch. Turning the switch on deletes the
 * category's opt-out tag through OneSignal, and turning it off sends that tag with the value "1".
 */
package com.zenderio.mia.UI.Elements

import android.content.Context
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.zenderio.mia.Models.ObjectModelPushCategory
import com.zenderio.mia.R
import com.zenderio.toolkit.kotlin.UI.BaseClasses.SimpleConstraintListItem
import com.onesignal.OneSignal
import org.json.JSONObject

class PushCategoryItemHolder(context: Context?) : SimpleConstraintListItem<ObjectModelPushCategory>(context!!) {

    init {
        setConstraintView(R.layout.element_push_category_item)
    }

    override fun onDataReady(data: ObjectModelPushCategory) {
        findViewById<TextView?>(R.id.tvTitle)?.text = data.name
        // The old listener is removed before isChecked is set, so the switch state coming from the
        // data does not fire tag calls; a switch reused for another category would otherwise act
        // on the earlier category's tag.
        findViewById<SwitchCompat>(R.id.switchPushCategory).setOnCheckedChangeListener(null)
        // A null isEnabled counts as enabled, so the switch starts checked.
        findViewById<SwitchCompat?>(R.id.switchPushCategory)?.isChecked = data.isEnabled ?: true
        findViewById<SwitchCompat>(R.id.switchPushCategory).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) OneSignal.deleteTag(data.optOutTag)
            else OneSignal.sendTags(JSONObject().put(data.optOutTag, "1"))
        }
    }
}
