/*
 * Maps an API category record through Gson and derives app-side values from it. The category type
 * drives most of those values: it picks the module type, what ID returns and whether config is
 * read. The count and color are kept in private raw fields and reached through wrapper properties
 * that clamp or convert them. Two extra constructors build categories locally.
 */
package com.zenderio.mia.Models

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.zenderio.mia.Application.AppClass
import com.zenderio.mia.Data.Enums.CategoryType
import com.zenderio.mia.Data.Enums.ModuleFeaturesType
import com.zenderio.mia.Data.GlobalParameters

class ObjectModelCategory() : GlobalModel() {

    // API variables

    @Expose @SerializedName("name") var categoryKey: String? = null
    @Expose @SerializedName("type") var categoryType: CategoryType? = null
    @Expose @SerializedName("color") private var mCategoryColor: String? = null
    @Expose @SerializedName("segment") var segment: String? = null

    @Expose @SerializedName("display_name") var categoryDisplayName: String? = null

    @Expose @SerializedName("article_count") private var mArticleCount: Int? = 0

    @Expose @SerializedName("is_menu_displayable") var displayedInMenu: Boolean? = false
    @Expose @SerializedName("is_app_displayable") var displayedInApp: Boolean? = false

    @Expose @SerializedName("tags") var tags: List<Map<String, String>>? = null
    @Expose @SerializedName("module_config") var moduleConfig: String? = null

    // Inner values

    var articleCount: Int
        get() = mArticleCount ?: 0
        set(value) {

            // Negative counts are clamped, so -3 is stored as 0 while 12 stays 12.
            mArticleCount = when {

                value < 0 -> 0
                else -> value
            }
        }

    // JSON getters & setters

    // The assigned value is kept in the parent's field, which the API fills too; reads depend on
    // the category type
    override var ID: String?
        get() = when {

            (categoryType == CategoryType.ARTICLE) -> super.ID

            (categoryType == CategoryType.MODULE) -> moduleType.moduleRoute

            else -> null
        }
        set(value) { super.ID = value }

    /**
     * Computed once on first read and then cached, so later changes to categoryType or categoryKey
     * do not change it. A null or unlisted type gives UNKNOWN.
     */
    val moduleType: ModuleFeaturesType by lazy {

        when(categoryType) {

            CategoryType.MODULE -> ModuleFeaturesType.type(categoryKey)

            CategoryType.ARTICLE -> ModuleFeaturesType.ARTICLES_MENU

            else -> ModuleFeaturesType.UNKNOWN
        }
    }

    var categoryColor: Int
        get() = parseColor(mCategoryColor)
        set(value) { mCategoryColor = parseColor(value) }

    val config: String?
        get() = when(moduleType) {

            ModuleFeaturesType.CHAT -> {

                try {
                    // A null moduleConfig makes Gson return null, so the chain yields null.
                    // Malformed JSON, a non-object root or a non-primitive app_id throws and is
                    // caught below.
                    val config = Gson().fromJson(moduleConfig, JsonElement::class.java)
                    val configJsonObject = config?.asJsonObject
                    val identifier = configJsonObject?.get("app_id")

                    identifier?.asJsonPrimitive?.asString
                } catch (e: Exception) {
                    null
                }
            }

            else -> null
        }

    // Initialization

    constructor (ID: String? = null, key: String? = null,
                 displayName: String? = null, color: String? = null,
                 type: CategoryType? = null, articlesCount: Int? = null,
                 menu: Boolean? = false, app: Boolean? = false): this() {

        // Goes through the overridden setter, so the value is stored in the parent's field
        // whatever the type.
        this.ID = ID

        categoryKey = key
        categoryDisplayName = displayName
        mCategoryColor = color
        categoryType = type
        // A null passed here reads back as 0 through articleCount.
        mArticleCount = articlesCount
        displayedInMenu = menu
        displayedInApp = app
    }

    constructor (module: ModuleFeaturesType,
                 ID: String? = null): this() {

        this.ID = ID

        categoryKey = module.moduleName
        categoryType = when(module) {
            ModuleFeaturesType.ARTICLES_MENU -> CategoryType.ARTICLE
            else -> CategoryType.MODULE
        }
        // Uses the matching menu entry's color from the app settings, or the default color when
        // either is missing.
        categoryColor = AppClass.settingsData?.getMenu(module)?.categoryColor ?: GlobalParameters.COLOR_MIA_DEFAULT
    }

    // Methods

    fun isArticleList(): Boolean = moduleType.isArticleList()
}
