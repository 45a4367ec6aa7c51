/*
 * Gson-mapped survey entry for the article list. The JSON key subtitle fills the inherited
 * titleTop field, and each new instance is tagged with the survey category and a color.
 */
package com.zenderio.mia.Models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.zenderio.mia.Application.AppClass
import com.zenderio.mia.Data.Enums
import com.zenderio.mia.Data.GlobalParameters

/**
 * Questions and contest are nested models parsed from the same JSON object. Every field is
 * nullable, so missing keys stay null.
 */
data class ObjectModelSurvey(
    @Expose @SerializedName("subtitle") override var titleTop:String? = null,
    @Expose @SerializedName("body") var body:String? = null,
    @Expose @SerializedName("start_date") var startDate:String? = null,
    @Expose @SerializedName("end_date") var endDate:String? = null,
    @Expose @SerializedName("questions") var questions:List<ObjectModelQuestion>? = null,
    @Expose @SerializedName("contest") var contest:ObjectModelQuizContestData? = null,
    ):ObjectModelArticleListItem(){
    init {
        // Color comes from the survey menu entry, or the default color if there is none
        val categoryType = Enums.ModuleFeaturesType.SURVEY
        this.categoryType = categoryType
        // The color is read when the object is built, so later changes to settingsData do not
        // recolor existing surveys.
        this.categoryColor = AppClass.settingsData?.getMenu(categoryType)?.categoryColor ?: GlobalParameters.COLOR_MIA_DEFAULT
    }
}
