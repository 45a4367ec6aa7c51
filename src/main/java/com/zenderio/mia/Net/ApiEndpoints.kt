/*
 * Declares the backend's HTTP calls for Retrofit, which turns each method into a Call that sends
 * nothing until the caller runs execute or enqueue on it. Most responses are parsed into a
 * BackendResponse envelope around a model type, but the two quiz submission calls are parsed
 * straight into their result models. Paths that start with a slash resolve from the host root, and
 * those without one resolve against the path of the base URL, so the two forms reach the same
 * place only when the base URL ends at the host. Paged lists take page and per-page query values.
 */
package com.zenderio.mia.Net

import com.google.gson.JsonObject
import com.zenderio.mia.Models.BackendResponse
import com.zenderio.mia.Models.EmptyModel
import com.zenderio.mia.Models.GlobalModel
import com.zenderio.mia.Models.ObjectModelArticle
import com.zenderio.mia.Models.ObjectModelArticleListItem
import com.zenderio.mia.Models.ObjectModelComment
import com.zenderio.mia.Models.ObjectModelCompanyLogin
import com.zenderio.mia.Models.ObjectModelContest
import com.zenderio.mia.Models.ObjectModelCounts
import com.zenderio.mia.Models.ObjectModelFavorites
import com.zenderio.mia.Models.ObjectModelLikes
import com.zenderio.mia.Models.ObjectModelMealMenu
import com.zenderio.mia.Models.ObjectModelMessage
import com.zenderio.mia.Models.ObjectModelNotification
import com.zenderio.mia.Models.ObjectModelPhonebook
import com.zenderio.mia.Models.ObjectModelPhonebookTimestamp
import com.zenderio.mia.Models.ObjectModelPushCategory
import com.zenderio.mia.Models.ObjectModelQuizContestParticipation
import com.zenderio.mia.Models.ObjectModelQuizQuestionResult
import com.zenderio.mia.Models.ObjectModelQuizResult
import com.zenderio.mia.Models.ObjectModelSearch
import com.zenderio.mia.Models.ObjectModelSettings
import com.zenderio.mia.Models.ObjectModelSurvey
import com.zenderio.mia.Models.ObjectModelTerms
import com.zenderio.mia.Models.ObjectModelTermsVia
import com.zenderio.mia.Models.ObjectModelToken
import com.zenderio.mia.Models.ObjectModelUserProfile
import com.zenderio.mia.Models.ObjectModelVoucher
import com.zenderio.mia.Models.SubmitArticleResponse
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Kotlin default arguments on these methods are filled in at the Kotlin call site, so a request
 * always carries page and per-page values even when the caller leaves them out.
 */
interface ApiEndpoints {
    @POST("device/api/v1/sessions")
    fun updateSession(): Call<BackendResponse<EmptyModel>>

    /**
     * Retrofit leaves a field out of the form body when its value is null, so a null userId is
     * simply not sent.
     */
    @FormUrlEncoded
    @POST("/device/api/v1/renew-token")
    fun refreshToken(@Field("user_id") userId: String?): Call<BackendResponse<ObjectModelToken>>

    /**
     * The empty-string defaults are still sent as present but empty fields, while user_id defaults
     * to null and is dropped, so login(code = "A1") posts code=A1 and an empty password with no
     * user_id.
     */
    @FormUrlEncoded
    @POST("/device/api/v1/login")
    fun login(
            @Field("code") code: String = "",
            @Field("password") password: String = "",
            @Field("user_id") user_id: String? = null
    ): Call<BackendResponse<ObjectModelToken>>

    /**
     * Posts to the same login path as login, but with sso_code and company_id in place of code and
     * password, and both are required.
     */
    @FormUrlEncoded
    @POST("/device/api/v1/login")
    fun ssoLogin(
        @Field("sso_code") ssoCode: String,
        @Field("company_id") companyId: String
    ): Call<BackendResponse<ObjectModelToken>>

    @POST("/device/api/v1/sign-out")
    fun logout(): Call<BackendResponse<GlobalModel>>

    @GET("/device/api/v1/companies/{company_id}")
    fun getCompanyInfo(
            @Path("company_id") companyId: String
    ): Call<BackendResponse<ObjectModelCompanyLogin>>

    /**
     * The fixed include_surveys and include_quizzes values stay in every request and Retrofit
     * appends the paging values after them, so page 2 ends in
     * ?include_surveys=1&include_quizzes=1&page=2&per-page=10.
     */
    @GET("/device/api/v1/posts/articles?include_surveys=1&include_quizzes=1")
    fun getHomeArticleList(
            @Query("page") page: Int = 1,
            @Query("per-page") perPage: Int = 10
    ): Call<BackendResponse<List<ObjectModelArticleListItem>>>

    /**
     * slug fills one path segment and Retrofit URL-encodes it, so a slash inside it is escaped
     * rather than adding a segment.
     */
    @GET("/device/api/v1/categories/{slug}/articles")
    fun getArticleList(
            @Path("slug") slug: String = "",
            @Query("page") page: Int = 1,
            @Query("per-page") perPage: Int = 10
    ): Call<BackendResponse<List<ObjectModelArticleListItem>>>

    @GET("/device/api/v1/posts/articles/most-read")
    fun getMostReadArticleList(
        @Query("page") page: Int = 1,
        @Query("per-page") perPage: Int = 10
    ): Call<BackendResponse<List<ObjectModelArticleListItem>>>

    /**
     * This overload has no defaults, so both paging values must be passed; the overload below adds
     * a what segment under the same events path and does default them.
     */
    @GET("/device/api/v1/posts/events")
    fun getEvents(
            @Query("page") page: Int,
            @Query("per-page") perPage: Int
    ): Call<BackendResponse<List<ObjectModelArticleListItem>>>

    @GET("/device/api/v1/posts/events/{what}")
    fun getEvents(
            @Path("what") what: String ,
            @Query("page") page: Int = 1,
            @Query("per-page") perPage: Int = 10
    ): Call<BackendResponse<List<ObjectModelArticleListItem>>>

    @GET("/device/api/v1/posts/favourites")
    fun getFavorites(
            @Query("page") page: Int = 1,
            @Query("per-page") perPage: Int = 10
    ): Call<BackendResponse<List<ObjectModelArticleListItem>>>

    @GET("/device/api/v1/notifications")
    fun getNotifications(
            @Query("page") page: Int = 1,
            @Query("per-page") perPage: Int = 10
    ): Call<BackendResponse<List<ObjectModelNotification>>>

    @GET("/device/api/v1/questionnaires/surveys")
    fun getSurveys(
        @Query("page") page: Int = 1,
        @Query("per-page") perPage: Int = 10
    ): Call<BackendResponse<List<ObjectModelSurvey>>>

    /**
     * Retrofit drops a query parameter whose value is null, so a null fromNotification requests
     * the survey with no from-notification parameter; getQuiz, getArticle, getContest and
     * getVoucher behave the same way.
     */
    @GET("/device/api/v1/questionnaires/surveys/{survey_id}")
    fun getSurvey(
        @Path("survey_id") surveyId: String,
        @Query("from-notification") fromNotification: String?
    ): Call<BackendResponse<ObjectModelSurvey>>

    /**
     * The JsonObject is written out by the converter as the raw JSON request body, keys unchanged.
     */
    @POST("/device/api/v1/questionnaires/surveys/{survey_id}/submit")
    fun postSurvey(
        @Path("survey_id") surveyId: String,
        @Body data: JsonObject
    ): Call<BackendResponse<GlobalModel>>

    @GET("/device/api/v1/questionnaires/quizzes")
    fun getQuizzes(
        @Query("page") page: Int = 1,
        @Query("per-page") perPage: Int = 10
    ): Call<BackendResponse<List<ObjectModelSurvey>>>

    @GET("/device/api/v1/questionnaires/quizzes/{quiz_id}")
    fun getQuiz(
        @Path("quiz_id") quizId: String,
        @Query("from-notification") fromNotification: String?
    ): Call<BackendResponse<ObjectModelSurvey>>

    /**
     * The result type is not wrapped in BackendResponse, so the converter maps the whole response
     * body directly onto ObjectModelQuizQuestionResult; postQuiz below does the same with
     * ObjectModelQuizResult.
     */
    @POST("/device/api/v1/questionnaires/quizzes/{quiz_id}/questions/{question_id}/check")
    fun postQuizAnswer(
            @Path("quiz_id") quizId: String,
            @Path("question_id") question_id: String,
            @Body data: JsonObject
    ): Call<ObjectModelQuizQuestionResult>

    @POST("/device/api/v1/questionnaires/quizzes/{quiz_id}/submit")
    fun postQuiz(
            @Path("quiz_id") quizId: String,
            @Body data: JsonObject
    ): Call<ObjectModelQuizResult>


    @GET("/device/api/v1/posts/{article_id}")
    fun getArticle(
            @Path("article_id") article_id: String,
            @Query("from-notification") from_notification: String?
    ): Call<BackendResponse<ObjectModelArticle>>

    /**
     * Sent as a GET with no body or query, so the article id in the path is the only input;
     * postFavorite below has the same shape against the favourites path.
     */
    @GET("/device/api/v1/posts/{article_id}/likes/toggle")
    fun postLike(@Path("article_id") article_id: String): Call<BackendResponse<ObjectModelLikes>>

    @GET("/device/api/v1/posts/{article_id}/favourites/toggle")
    fun postFavorite(@Path("article_id") articleId: String): Call<BackendResponse<ObjectModelFavorites>>

    @GET("/device/api/v1/posts/{article_id}/comments")
    fun getComments(
            @Path("article_id") article_id: String,
            @Query("page") page: Int = 1,
            @Query("per-page") perPage: Int = 10
    ): Call<BackendResponse<List<ObjectModelComment>>>

    @Multipart
    @POST("/device/api/v1/posts/{article_id}/comments")
    fun postComment(
        @Path("article_id") articleId: String,
        @PartMap parts : Map<String, @JvmSuppressWildcards RequestBody?>
    ): Call<BackendResponse<ObjectModelComment>>

    @FormUrlEncoded
    @PUT("/device/api/v1/posts/{article_id}/comments/{comment_id}")
    fun putEditComment(
            @Path("article_id") article_id: String,
            @Path("comment_id") commentId: String,
            @Field("body") body: String
    ): Call<BackendResponse<ObjectModelComment>>

    @DELETE("/device/api/v1/posts/{article_id}/comments/{comment_id}")
    fun deleteComment(
            @Path("article_id") article_id: String,
            @Path("comment_id") commentId: String
    ): Call<BackendResponse<ResponseBody>>

    @GET("/device/api/v1/categories")
    fun getPushCategories(): Call<BackendResponse<List<ObjectModelPushCategory>>>

    /**
     * The part names come entirely from the caller's map, so nothing here fixes which registration
     * fields are sent.
     */
    @Multipart
    @POST("/device/api/v1/devices/register")
    fun postRegisterDevice(
        @PartMap parts : Map<String, @JvmSuppressWildcards RequestBody?>
    ): Call<BackendResponse<EmptyModel>>

    @GET("device/api/v1/profile")
    fun getProfile(): Call<BackendResponse<ObjectModelUserProfile>>

    /**
     * This method, postProfileMultipart and postPrivacyPolicyAccept all POST to the same profile
     * path; they differ only in how the body is built and which model the envelope is parsed into.
     */
    @Multipart
    @POST("device/api/v1/profile")
    fun postViaProfileMultipart(@PartMap parts : Map<String, @JvmSuppressWildcards RequestBody?>): Call<BackendResponse<ObjectModelMessage>>

    @Multipart
    @POST("device/api/v1/profile")
    fun postProfileMultipart(@PartMap parts : Map<String, @JvmSuppressWildcards RequestBody?>): Call<BackendResponse<EmptyModel>>

    @FormUrlEncoded
    @POST("device/api/v1/profile/claim-email")
    fun postClaimEmail(@Field("email") email: String): Call<BackendResponse<ObjectModelMessage>>

    /**
     * The map is serialized by the converter into one JSON object, one key per entry, not sent as
     * form fields.
     */
    @POST("device/api/v1/profile")
    fun postPrivacyPolicyAccept(@Body body: Map<String, String>): Call<BackendResponse<ObjectModelUserProfile>>

    @PUT("device/api/v1/profile/reset")
    fun putResetProfile(): Call<BackendResponse<EmptyModel>>

    @DELETE("device/api/v1/profile")
    fun deleteProfile(): Call<BackendResponse<EmptyModel>>

    @Multipart
    @POST("/device/api/v1/suggest-topic")
    fun postTopic(@PartMap parts : Map<String, @JvmSuppressWildcards RequestBody?>): Call<BackendResponse<SubmitArticleResponse>>

    @GET("/device/api/v1/settings")
    fun getSettings(): Call<BackendResponse<ObjectModelSettings>>

    @GET("/device/api/v1/settings/counts")
    fun getSettingCounts(): Call<BackendResponse<ObjectModelCounts>>

    @GET("/device/api/v1/contests")
    fun getContests(): Call<BackendResponse<List<ObjectModelContest>>>

    @GET("/device/api/v1/contests/{id}")
    fun getContest(
        @Path("id") id: String,
        @Query("from-notification") from_notification: String?
    ): Call<BackendResponse<ObjectModelContest>>

    @GET("/device/api/v1/contests/{id}/participate")
    fun getParticipateContest(
        @Path("id") id: String
    ): Call<BackendResponse<EmptyModel>>

    /**
     * Sent as PUT, with the participation model serialized by the converter as the JSON body.
     */
    @PUT("/device/api/v1/questionnaires/quizzes/{quiz_id}/update-contest-user")
    fun postUpdateContestUser(
        @Path("quiz_id") quizId: String,
        @Body participation: ObjectModelQuizContestParticipation
    ): Call<BackendResponse<EmptyModel>>

    @GET("/device/api/v1/vouchers")
    fun getVouchers(): Call<BackendResponse<List<ObjectModelVoucher>>>

    @GET("/device/api/v1/vouchers/{id}")
    fun getVoucher(
        @Path("id") id: String,
        @Query("from-notification") from_notification: String?
    ): Call<BackendResponse<ObjectModelVoucher>>

    /**
     * PUT with no body; the voucher id in the path is the only input.
     */
    @PUT("/device/api/v1/vouchers/{id}/redeem")
    fun redeemVoucher(
        @Path("id") id: String
    ): Call<BackendResponse<EmptyModel>>
    
    @GET("device/api/v1/terms-and-conditions")
    fun getTermsAndConditions(): Call<BackendResponse<ObjectModelTerms>>

    @GET("device/api/v1/companies/{companyId}/terms-and-conditions")
    fun getTermsAndConditionsVia(
        @Path("companyId") companyId: String
    ): Call<BackendResponse<ObjectModelTermsVia>>

    @GET("device/api/v1/menus")
    fun getMealMenu(): Call<BackendResponse<ObjectModelMealMenu>>

    /**
     * With page 1 and a per-page of 50000000 by default, one call asks for up to that many
     * contacts in a single page.
     */
    @GET("device/api/v1/contacts")
    fun getPhonebook(@Query("page") page: Int = 1,
                @Query("per-page") perPage: Int = 50000000): Call<BackendResponse<ObjectModelPhonebook>>

    @GET("device/api/v1/contacts/last-import-date")
    fun getPhonebookTimestamp(): Call<BackendResponse<ObjectModelPhonebookTimestamp>>

    /**
     * Retrofit URL-encodes the search text into the text query parameter, so callers pass spaces
     * and symbols unescaped.
     */
    @GET("/device/api/v1/posts/articles/search")
    fun getSearch(
            @Query("text") text: String
    ): Call<BackendResponse<List<ObjectModelSearch>>>

    /**
     * Each map entry becomes one URL-encoded form field of the PUT body, so the caller picks which
     * device fields to send; an empty map sends an empty form.
     */
    @FormUrlEncoded
    @PUT("/device/api/v1/devices/{device_id}")
    fun putUpdateDevice(
        @Path("device_id") deviceId: String,
        @FieldMap fields : Map<String, String>
    ): Call<BackendResponse<EmptyModel>>
}
