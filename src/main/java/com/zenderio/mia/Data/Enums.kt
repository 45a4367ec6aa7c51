/*
 * Groups the app's fixed value sets as enums nested in the Enums holder, tying each entry to
 * Android resource ids, JSON strings or backend route names. Entries that carry string or color
 * resources turn them into text through AppClass.appContext when read, so that context must be set
 * before those getters run. Enums read by Gson use @SerializedName so that JSON values such as
 * "paragraph" or "post" become entries. ModuleFeaturesType is the hub: its companion turns
 * notification types and menu items into module types, and PushNotificationType.fromModule maps
 * module types back. Most lookups by string return a fallback entry (DEFAULT, UNKNOWN or NONE)
 * rather than throwing.
 */
package com.zenderio.mia.Data

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.zenderio.mia.Application.AppClass
import com.zenderio.mia.R
import com.zenderio.toolkit.kotlin.Utils.extensions.getApplicationContext
import com.zenderio.toolkit.kotlin.Utils.extensions.valid

/**
 * Has no members of its own and serves as a namespace, so callers write Enums.ModuleFeaturesType
 * and so on.
 */
class Enums {

    /**
     * Each entry holds the drawable for its button; ModuleFeaturesType.fromUserActionMenu covers
     * every entry with no else branch, so a new entry will not compile until it gets a mapping
     * there.
     */
    enum class ActionMenuItemType(@DrawableRes val iconRes: Int) {
        ACTION_ITEM_SUBMIT_STORY(R.drawable.write_article_button),
        ACTION_ITEM_PROFILE(R.drawable.profile_button),
        ACTION_ITEM_CALENDAR(R.drawable.calendar_button),
        ACTION_ITEM_BOOKMARKS(R.drawable.favorite_button),
        ACTION_ITEM_PUSH_NOTIFICATIONS(R.drawable.notifications_button);
    }

    /**
     * Reports which button closed an alert dialog, or that it closed some other way.
     */
    enum class AlertDialogButton{
        BUTTON_POSITIVE,
        BUTTON_NEUTRAL,
        BUTTON_NEGATIVE,
        DIALOG_DISMISS; //will be used if the dialog has disappeared without pressing a button
    }

    /**
     * Each entry stores string resource ids for the title, message and positive button, plus an
     * optional negative button; entries built with three arguments, such as DIALOG_ERROR_GENERAL
     * with only an OK button, get a null negativeButtonRes, while DIALOG_DELETE_COMMENT offers
     * delete and cancel.
     */
    enum class AlertDialogCode(@StringRes private val titleRes: Int, @StringRes private val textRes: Int, @StringRes private val positiveButtonRes: Int, @StringRes private val negativeButtonRes: Int? = null) {
        DIALOG_ACCEPT_AGB(R.string.alert_accept_agb_title, R.string.alert_accept_agb_message, R.string.button_ok),
        DIALOG_ACCEPT_PRIVACY(R.string.alert_accept_privacy_title, R.string.alert_accept_privacy_message, R.string.button_ok),
        DIALOG_CONTEST(R.string.alert_contest_title, R.string.alert_contest_message, R.string.button_ok),
        DIALOG_DELETE_COMMENT(R.string.alert_delete_comment_title, R.string.alert_delete_comment_message, R.string.button_delete, R.string.button_cancel),
        DIALOG_ERROR_GENERAL(R.string.alert_error_general_title, R.string.alert_error_general_message, R.string.button_ok),
        DIALOG_ERROR_TRY_AGAIN(R.string.alert_error_try_again_title, R.string.alert_error_try_again_message, R.string.button_try_again, R.string.button_cancel),
        DIALOG_FORGOT_LOGIN_CODE(R.string.alert_forgot_login_code_title, R.string.alert_forgot_login_code_message, R.string.button_ok),
        DIALOG_LOGIN_MISSING(R.string.alert_login_missing_title, R.string.alert_login_missing_message, R.string.button_ok),
        DIALOG_LOGIN_WRONG_CODE(R.string.alert_login_wrong_code_title, R.string.alert_login_wrong_code_message, R.string.button_ok),
        DIALOG_LOGOUT(R.string.alert_logout_title, R.string.alert_logout_message, R.string.profile_menu_logout, R.string.button_cancel),
        DIALOG_NO_INTERNET(R.string.alert_no_internet_title, R.string.alert_no_internet_message, R.string.button_ok),
        DIALOG_RESET_PROFILE(R.string.alert_reset_profile_title, R.string.alert_reset_profile_message, R.string.profile_menu_deleteProfile, R.string.button_cancel),
        DIALOG_SUBMIT_ARTICLE(R.string.alert_submit_article_title, R.string.alert_submit_article_message, R.string.button_ok),
        DIALOG_USE_COUPON(R.string.alert_use_coupon_title, R.string.alert_use_coupon_message, R.string.voucher_button_redeem, R.string.button_cancel);

        /**
         * Read from the app context on each use, like ProfileMenuItemType's text; a button
         * without a resource is null, so AlertDialogHolder leaves it out. No dialog has a neutral
         * button.
         */
        val title: String? get() = AppClass.appContext.resources.getString(titleRes)
        val text: String? get() = AppClass.appContext.resources.getString(textRes)
        val positiveButton: String? get() = AppClass.appContext.resources.getString(positiveButtonRes)
        val negativeButton: String? get() = negativeButtonRes?.let { AppClass.appContext.resources.getString(it) }
        val neutralButton: String? = null
    }

    /**
     * Gson maps the JSON strings "paragraph", "gallery", "link" and "post_file" to these entries,
     * so renaming an entry leaves the wire format unchanged, but editing a SerializedName value
     * changes which JSON string matches.
     */
    enum class ArticleItemType{
        @Expose
        @SerializedName("paragraph")
        ARTICLE_ITEM_TEXT,
        @Expose
        @SerializedName("gallery")
        ARTICLE_ITEM_GALLERY,
        @Expose
        @SerializedName("link")
        ARTICLE_ITEM_DEEPLINK,
        @Expose
        @SerializedName("post_file")
        ARTICLE_ITEM_POST_FILE;
    }

    /**
     * Names the three social buttons on an article; the entries carry no data.
     */
    enum class ArticleSocialButtons{
        BUTTON_LIKES,
        BUTTON_COMMENTS,
        BUTTON_BOOKMARKS;
    }

    /**
     * The JSON value "category" decodes to ARTICLE and "module" to MODULE; the Kotlin names differ
     * from the wire values.
     */
    enum class CategoryType{
        @Expose
        @SerializedName("category")
        ARTICLE,
        @Expose
        @SerializedName("module")
        MODULE;
    }

    /**
     * Each entry links a backend id string to a launcher alias string resource, a launcher icon
     * and a notification icon; DEFAULT has an empty id and is the fallback of fromId.
     */
    enum class CompanyLauncherData(val id: String, @StringRes private val launcherClassIdRes: Int, @DrawableRes val iconRes: Int, @DrawableRes val notificationIconRes: Int){
        DEFAULT("", R.string.launcher_activity_default, R.mipmap.ic_launcher,R.drawable.mia_default_notification_icon),
        KlinikumWelsGrieskirchen("318c196e-2a19-40cb-aa81-9d370f52b05a", R.string.launcher_activity_klinikum_wels, R.mipmap.ic_launcher_kwg_round, R.drawable.klinikum_wels_notification_icon),
        SalzburgStadt("03770b81-8c46-40c9-b76c-db817d10a774", R.string.launcher_activity_salzburg_stadt, R.mipmap.ic_launcher_salzburg_stadt_round,R.drawable.stadt_salzburg_notification_icon),
        PVA("2f4f4484-9df5-4488-9d46-b2615418a588", R.string.launcher_activity_pva, R.mipmap.ic_launcher_pva_round,R.drawable.pva_notification_icon),
        Hilfswerk("039293da-2406-45be-8023-0c70446b0fba", R.string.launcher_activity_hilfswerk, R.mipmap.ic_launcher_hilfswerk_round,R.drawable.hilfswerk_notification_icon);

        // Package name without the test suffix, followed by the launcher alias name
        val launcherClassName : String = "${"com.zenderio.mia".replace(".test", "")}${getApplicationContext().getString(launcherClassIdRes)}"

        companion object{

            /**
             * Returns the company with the given id, or DEFAULT if there is none
             */
            fun fromId(id: String?): CompanyLauncherData{
                // Ids that fail valid() return DEFAULT without scanning the entries.
                if (!id.valid()) return DEFAULT
                // Finds the first entry whose id equals the given one exactly, case included; an
                // id that no entry holds falls back to DEFAULT.
                return values().firstOrNull {
                    it.id == id
                } ?: DEFAULT
            }
        }
    }

    /**
     * Gson reads "image" and "video" into these entries.
     */
    enum class GalleryItemType{
        @Expose
        @SerializedName("image")
        IMAGE,
        @Expose
        @SerializedName("video")
        VIDEO;
    }

    /**
     * Records where a screen was opened from; the entries carry no data.
     */
    enum class LaunchedFromType{
        NOTIFICATION,
        MAIN_MENU,
        PROFILE_MENU,
        OTHER;
    }

    /**
     * fileFormat is the file extension for the entry, compared without regard to case.
     */
    enum class MediaItemType(val fileFormat: String){
        MEDIA_ITEM_PDF("pdf");

        companion object{
            /**
             * Returns null for a null url or when no entry's extension matches.
             */
            fun getMediaTypeFromUrl(url: String?): MediaItemType?{
                if(url != null){
                    // Takes the text after the last dot, or the whole string when there is none;
                    // "report.PDF" gives "PDF" and matches MEDIA_ITEM_PDF, while "report.pdf?x=1"
                    // gives "pdf?x=1" and matches nothing.
                    val fileType = url.substringAfterLast(".")

                    for(entry in values()){
                        if(entry.fileFormat.equals(fileType, true)) return entry
                    }

                }else return null
                return null
            }
        }
    }

    /**
     * moduleName is what type() matches, moduleRoute is the route string, and backendTypeValue is
     * set only for SURVEY ("survey") and QUIZ ("quiz") and is null for the rest.
     */
    enum class ModuleFeaturesType(var moduleName: String, var moduleRoute: String, val backendTypeValue: String? = null) {
        VOUCHER("Vouchers", "vouchers"),
        CONTEST( "Contests", "contests"),
        SURVEY("Surveys", "survey", "survey"),
        QUIZ("Quizzes", "quizzes", "quiz"),
        MOST_READ_ARTICLES("Most Read Articles", "most-read-articles"),
        NOTIFICATIONS( "Push Notifications", "push-notifications"),
        PUSH_CATEGORIES( "Benachrichtigungen", "push-categories"),
        EVENTS("Events", "events"),
        LIKES("Likes", "likes"),
        COMMENTS("Comments", "comments"),
        LOCATIONS( "Locations", "locations"),
        CHAT("Chat", "chat"),
        ARTICLES_HOME("MIA_TYPE_ARTICLES_HOME", "articles-home"),
        ARTICLES_MENU("MIA_TYPE_ARTICLES_MENU", "articles-menu"),
        ARTICLES_CONTENT("MIA_TYPE_ARTICLES_CONTENT","articles-CONTENT"),
        FAVORITES("MIA_TYPE_FAVORITES", "favorites"),
        PROFILE("MIA_TYPE_PROFILE","profile"),
        SUBMIT_ARTICLE("MIA_TYPE_SUBMIT_ARTICLE","submit-topic"),
        PHONEBOOK("Phone book","contacts"),
        MEAL_MENU("Lunch plan",  "menus"),
        UNKNOWN("MIA_TYPE_UNKNOWN","UNKNOWN_ROUTE");

        companion object{
            /**
             * Compares the value with each moduleName ignoring case, not with moduleRoute: "most
             * read articles" gives MOST_READ_ARTICLES, but the route "push-notifications" gives
             * UNKNOWN. A null value equals no name, so it also gives UNKNOWN.
             */
            fun type(value: String?): ModuleFeaturesType{
                for(i in values().indices){
                    if(values()[i].moduleName.equals(value, true)){
                        return values()[i]
                    }
                }
                return UNKNOWN
            }

            /**
             * Several notification types share a module: ARTICLE and EVENT both open
             * ARTICLES_CONTENT, SURVEY and QUESTIONNAIRE both open SURVEY, and NONE or null give
             * UNKNOWN. This is not the inverse of PushNotificationType.fromModule, since EVENTS
             * maps to EVENT there but EVENT comes back here as ARTICLES_CONTENT.
             */
            fun fromNotification(type: PushNotificationType?): ModuleFeaturesType{
                return when(type){
                    PushNotificationType.ARTICLE -> ARTICLES_CONTENT
                    PushNotificationType.VOUCHER -> VOUCHER
                    PushNotificationType.SURVEY, PushNotificationType.QUESTIONNAIRE -> SURVEY
                    PushNotificationType.CONTEST -> CONTEST
                    PushNotificationType.EVENT -> ARTICLES_CONTENT
                    PushNotificationType.QUIZ -> QUIZ

                    else -> UNKNOWN
                }
            }

            /**
             * Every ActionMenuItemType entry is listed, so the when needs no else branch.
             */
            fun fromUserActionMenu(item: ActionMenuItemType): ModuleFeaturesType{
                return when(item){
                    ActionMenuItemType.ACTION_ITEM_PUSH_NOTIFICATIONS -> NOTIFICATIONS
                    ActionMenuItemType.ACTION_ITEM_BOOKMARKS -> FAVORITES
                    ActionMenuItemType.ACTION_ITEM_CALENDAR -> EVENTS
                    ActionMenuItemType.ACTION_ITEM_PROFILE -> PROFILE
                    ActionMenuItemType.ACTION_ITEM_SUBMIT_STORY -> SUBMIT_ARTICLE
                }
            }

            /**
             * Only the notification, favorites and calendar items have a module; settings,
             * categories, terms, privacy, logout and both delete items give UNKNOWN.
             */
            fun fromProfileMenu(item: ProfileMenuItemType): ModuleFeaturesType{
                return when(item){
                    ProfileMenuItemType.MENU_NOTIFICATION -> NOTIFICATIONS
                    ProfileMenuItemType.MENU_FAVORITES -> FAVORITES
                    ProfileMenuItemType.MENU_CALENDAR -> EVENTS
                    else -> UNKNOWN
                }
            }
        }

        /**
         * True for the list-style modules, which include SURVEY, QUIZ, NOTIFICATIONS and
         * FAVORITES; ARTICLES_CONTENT and EVENTS return false.
         */
        fun isArticleList(): Boolean{
            return when(this){
                ARTICLES_HOME, ARTICLES_MENU, SURVEY, QUIZ, MOST_READ_ARTICLES, NOTIFICATIONS, FAVORITES -> true
                else -> false
            }
        }

        /**
         * True for SURVEY and QUIZ, the same two entries that carry a backendTypeValue.
         */
        fun isQuestionnaire(): Boolean{
            return when(this){
                SURVEY, QUIZ -> true
                else -> false
            }
        }
    }

    /**
     * Each entry pairs a dialog title with its positive button label; EDIT_FIRSTNAME uses "next"
     * while the last-name and phone steps use "ok".
     */
    enum class ProfileEditDialogType(@StringRes private val titleRes: Int, @StringRes private val buttonPositiveRes: Int){
        EDIT_FIRSTNAME(R.string.profile_input_firstname_title, R.string.button_next),
        EDIT_LASTNAME(R.string.profile_input_lastname_title, R.string.button_ok),
        EDIT_PHONE(R.string.profile_input_phone_title, R.string.button_ok);

        /**
         * Texts are read from the app context on each call, like ProfileMenuItemType's text.
         */
        fun getTitle(): String = AppClass.appContext.resources.getString(titleRes)
        fun getButtonPositive(): String = AppClass.appContext.resources.getString(buttonPositiveRes)

    }

    /**
     * Each entry holds an icon, a label and the color of its count; MENU_NOTIFICATION and
     * MENU_DELETE_PROFILE_VIA use miaRedMain, and all the others use backgroundGrayStrong.
     */
    enum class ProfileMenuItemType(@DrawableRes val iconRes: Int, @StringRes val textRes: Int, @ColorRes val countColorRes: Int) {
        MENU_NOTIFICATION(R.drawable.notifications_button, R.string.profile_menu_notifications, R.color.miaRedMain),
        MENU_FAVORITES(R.drawable.favorite_button, R.string.profile_menu_favorites, R.color.backgroundGrayStrong),
        MENU_CALENDAR(R.drawable.calendar_button, R.string.profile_menu_calendar, R.color.backgroundGrayStrong),
        MENU_SETTINGS( R.drawable.icon_edit, R.string.profile_menu_edit, R.color.backgroundGrayStrong),
        MENU_CATEGORIES( R.drawable.notifications_button, R.string.profile_menu_push_categories, R.color.backgroundGrayStrong),
        MENU_TERMS(R.drawable.icon_terms, R.string.profile_menu_terms, R.color.backgroundGrayStrong),
        MENU_PRIVACY(R.drawable.icon_privacy, R.string.profile_menu_privacy, R.color.backgroundGrayStrong),
        MENU_LOGOUT(R.drawable.icon_logout, R.string.profile_menu_logout, R.color.backgroundGrayStrong),
        MENU_DELETE_PROFILE(R.drawable.delete_profile, R.string.profile_menu_deleteProfile, R.color.backgroundGrayStrong),
        MENU_DELETE_PROFILE_VIA(R.drawable.delete_profile, R.string.profile_menu_delete_profile_via, R.color.miaRedMain);

        fun getText(): String = AppClass.appContext.resources.getString(textRes)

        /**
         * Resolves the color resource to a color int through the app context on every access, so
         * it has the same context requirement as getText.
         */
        val countColor: Int get() = AppClass.appContext.resources.getColor(countColorRes)
    }

    enum class PushNotificationType(val nameID:String, @StringRes private val mName: Int) {
        @Expose
        @SerializedName("post")
        ARTICLE("post", R.string.notification_small_title_article),
        @Expose
        @SerializedName("voucher")
        VOUCHER("voucher", R.string.notification_small_title_offer),
        @Expose
        @SerializedName("quiz")
        QUIZ("quiz", R.string.notification_small_title_poll),
        @Expose
        @SerializedName("contest")
        CONTEST("contest",R.string.notification_small_title_offerContest),
        @Expose
        @SerializedName("survey")
        SURVEY("survey",R.string.notification_small_title_poll),
        @Expose
        @SerializedName("questionnaire")
        QUESTIONNAIRE("questionnaire",R.string.notification_small_title_poll),
        @Expose
        @SerializedName("event")
        EVENT("event", R.string.notification_small_title_article),
        /**
         * Has no SerializedName, so Gson never produces it from JSON; it is the fallback of both
         * lookups in the companion.
         */
        NONE("none_invalid", R.string.app_name);

        companion object {

            /**
             * Matches nameID ignoring case, so "Voucher" gives VOUCHER; null or an unlisted string
             * gives NONE.
             */
            fun getTypeForValue(nameID: String?): PushNotificationType {
                for (i in values().indices) {
                    if (values()[i].nameID.equals(nameID, true)) {
                        return values()[i]
                    }
                }
                return NONE
            }


            /**
             * Modules without a notification type, such as ARTICLES_HOME or PROFILE, and a null
             * type give NONE.
             */
            fun fromModule(type: ModuleFeaturesType?): PushNotificationType {
                return when (type) {
                    ModuleFeaturesType.ARTICLES_CONTENT -> ARTICLE
                    ModuleFeaturesType.VOUCHER -> VOUCHER
                    ModuleFeaturesType.SURVEY -> SURVEY
                    ModuleFeaturesType.CONTEST -> CONTEST
                    ModuleFeaturesType.QUIZ -> QUIZ
                    ModuleFeaturesType.EVENTS -> EVENT
                    else -> NONE
                }
            }
        }
    }
}
