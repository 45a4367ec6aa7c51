/*
 * Decorates an ApiEndpoints implementation. Each override calls the same-named method on the
 * delegate held in apiEndpoints, passing its arguments unchanged. It then hands the returned Call
 * to a wrapper, and the caller receives that wrapper. Methods whose declared result is
 * Call<BackendResponse<...>> use NetworkBackendCall, while postQuiz and postQuizAnswer, whose
 * results are bare models, use UnwrappedNetworkBackendCall. The class keeps no state besides the
 * delegate and needs no call order, and because apiEndpoints is public, code that reads it
 * directly gets calls without any wrapper.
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
import retrofit2.http.Field
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.Query

// Wraps every call of the underlying endpoints in a backend call wrapper.
class NetworkApiEndpoints(
        val apiEndpoints: ApiEndpoints
) : ApiEndpoints {

    /**
     * The delegate method runs right here, when this method is invoked, and its Call goes straight
     * into the wrapper constructor. Nothing is cached, so two calls to getTermsAndConditions give
     * two independent wrappers around two separate delegate calls.
     */
    override fun getTermsAndConditions(): Call<BackendResponse<ObjectModelTerms>> = NetworkBackendCall(apiEndpoints.getTermsAndConditions())
    /**
     * The via value is forwarded as given, and unlike the nullable via of getSurvey or getContest,
     * the type here requires a non-null string.
     */
    override fun getTermsAndConditionsVia(via: String): Call<BackendResponse<ObjectModelTermsVia>> = NetworkBackendCall(apiEndpoints.getTermsAndConditionsVia(via))
    /**
     * Like the two lines after it, this takes no arguments and adds none before calling the
     * delegate.
     */
    override fun updateSession(): Call<BackendResponse<EmptyModel>> = NetworkBackendCall(apiEndpoints.updateSession())
    override fun putResetProfile(): Call<BackendResponse<EmptyModel>> = NetworkBackendCall(apiEndpoints.putResetProfile())
    override fun deleteProfile(): Call<BackendResponse<EmptyModel>> = NetworkBackendCall(apiEndpoints.deleteProfile())
    /**
     * Paging values pass through unchecked, so page 0 or a negative pageSize reaches the delegate
     * exactly as given. Any range rules therefore belong to the delegate or the server, not to
     * this layer.
     */
    override fun getNotifications(page: Int, pageSize: Int): Call<BackendResponse<List<ObjectModelNotification>>> = NetworkBackendCall(apiEndpoints.getNotifications(page, pageSize))
    /**
     * A null via is forwarded as null rather than replaced by a default, and the same holds for
     * getContest, getVoucher, getArticle and getQuiz.
     */
    override fun getSurvey(survey_id: String, via: String?): Call<BackendResponse<ObjectModelSurvey>> = NetworkBackendCall(apiEndpoints.getSurvey(survey_id, via))
    override fun getSurveys(page: Int, pageSize: Int): Call<BackendResponse<List<ObjectModelSurvey>>> = NetworkBackendCall(apiEndpoints.getSurveys(page, pageSize))
    /**
     * The JsonObject body is neither read nor validated here, so its content is whatever the
     * caller built.
     */
    override fun postSurvey(survey_id: String, survey: JsonObject): Call<BackendResponse<GlobalModel>> = NetworkBackendCall(apiEndpoints.postSurvey(survey_id, survey))
    override fun getFavorites(page: Int, pageSize: Int): Call<BackendResponse<List<ObjectModelArticleListItem>>> = NetworkBackendCall(apiEndpoints.getFavorites(page, pageSize))
    /**
     * The post_id string is forwarded untouched, and an empty id is not rejected at this layer.
     */
    override fun postFavorite(post_id: String): Call<BackendResponse<ObjectModelFavorites>> = NetworkBackendCall(apiEndpoints.postFavorite(post_id))
    /**
     * The field map goes to the delegate unfiltered.
     */
    override fun putUpdateDevice(deviceID: String, fields: Map<String, String>): Call<BackendResponse<EmptyModel>> = NetworkBackendCall(apiEndpoints.putUpdateDevice(deviceID, fields))
    /**
     * The contest and voucher lists take no paging arguments, unlike notifications or surveys, so
     * this layer has no page or size to forward for them.
     */
    override fun getContests(): Call<BackendResponse<List<ObjectModelContest>>> = NetworkBackendCall(apiEndpoints.getContests())
    override fun getContest(id: String, via: String?): Call<BackendResponse<ObjectModelContest>> = NetworkBackendCall(apiEndpoints.getContest(id, via))
    /**
     * The contest id is the only input, and the expected payload type is EmptyModel, the same as
     * for redeemVoucher below.
     */
    override fun getParticipateContest(id: String): Call<BackendResponse<EmptyModel>> = NetworkBackendCall(apiEndpoints.getParticipateContest(id))
    override fun getVouchers(): Call<BackendResponse<List<ObjectModelVoucher>>> = NetworkBackendCall(apiEndpoints.getVouchers())
    override fun getVoucher(id: String, via: String?): Call<BackendResponse<ObjectModelVoucher>> = NetworkBackendCall(apiEndpoints.getVoucher(id, via))
    override fun redeemVoucher(id: String): Call<BackendResponse<EmptyModel>> = NetworkBackendCall(apiEndpoints.redeemVoucher(id))
    /**
     * The part map is forwarded as is, and building the multipart body is left entirely to the
     * delegate.
     */
    override fun postRegisterDevice(map: Map<String, @JvmSuppressWildcards RequestBody?>): Call<BackendResponse<EmptyModel>> = NetworkBackendCall(apiEndpoints.postRegisterDevice(map))
    /**
     * The article_id and both paging values are passed in the delegate's parameter order. Swapping
     * page and pageSize, both Int, would still compile and would go unnoticed.
     */
    override fun getComments(article_id: String, page: Int, pageSize: Int): Call<BackendResponse<List<ObjectModelComment>>> = NetworkBackendCall(apiEndpoints.getComments(article_id, page, pageSize))
    override fun postComment(article_id: String, map: Map<String, @JvmSuppressWildcards RequestBody?>): Call<BackendResponse<ObjectModelComment>> = NetworkBackendCall(apiEndpoints.postComment(article_id, map))
    override fun putEditComment(article_id: String, comment_id: String, text: String): Call<BackendResponse<ObjectModelComment>> = NetworkBackendCall(apiEndpoints.putEditComment(article_id, comment_id, text))
    /**
     * Unlike the other comment calls, the payload type here is the raw okhttp3 ResponseBody rather
     * than a model, so any parsing of it is left to whoever consumes the wrapped call.
     */
    override fun deleteComment(article_id: String, comment_id: String): Call<BackendResponse<ResponseBody>> = NetworkBackendCall(apiEndpoints.deleteComment(article_id, comment_id))
    override fun getEvents(page: Int, pageSize: Int): Call<BackendResponse<List<ObjectModelArticleListItem>>> = NetworkBackendCall(apiEndpoints.getEvents(page, pageSize))
    /**
     * This overload of getEvents adds a what string, and Kotlin picks it by argument count. It
     * forwards to the matching three-argument overload on the delegate.
     */
    override fun getEvents(what: String, page: Int, pageSize: Int): Call<BackendResponse<List<ObjectModelArticleListItem>>> = NetworkBackendCall(apiEndpoints.getEvents(what, page, pageSize))
    override fun getMostReadArticleList(page: Int, pageSize: Int): Call<BackendResponse<List<ObjectModelArticleListItem>>> = NetworkBackendCall(apiEndpoints.getMostReadArticleList(page, pageSize))
    override fun postLike(post_id: String): Call<BackendResponse<ObjectModelLikes>> = NetworkBackendCall(apiEndpoints.postLike(post_id))
    /**
     * The user_code value goes to the delegate as is, with no trimming or case change done here.
     */
    override fun getCompanyInfo(user_code: String): Call<BackendResponse<ObjectModelCompanyLogin>> = NetworkBackendCall(apiEndpoints.getCompanyInfo(user_code))
    /**
     * The parameter annotations repeat those on the interface so the signature reads the same. The
     * request itself is built by the delegate, so the field names the server sees come from its
     * declarations. The user id may be null and is passed through unchanged.
     */
    override fun login(@Field("code") user_code: String,
                       @Field("password") deviceId: String,
                       @Field("user_id") userId: String?): Call<BackendResponse<ObjectModelToken>> = NetworkBackendCall(apiEndpoints.login(user_code, deviceId, userId))
    /**
     * Both ids are non-null strings and are forwarded in the order they are declared.
     */
    override fun ssoLogin(user_code: String, company_id: String): Call<BackendResponse<ObjectModelToken>> = NetworkBackendCall(apiEndpoints.ssoLogin(user_code, company_id))
    override fun logout(): Call<BackendResponse<GlobalModel>> = NetworkBackendCall(apiEndpoints.logout())
    /**
     * A null user id is passed through as is. Whether it is sent at all is decided by the delegate's
     * declaration.
     */
    override fun refreshToken(userId: String?): Call<BackendResponse<ObjectModelToken>> = NetworkBackendCall(apiEndpoints.refreshToken(userId))
    override fun getSearch(@Query("text") text: String): Call<BackendResponse<List<ObjectModelSearch>>> = NetworkBackendCall(apiEndpoints.getSearch(text))
    override fun getSettings(): Call<BackendResponse<ObjectModelSettings>> = NetworkBackendCall(apiEndpoints.getSettings())
    override fun getSettingCounts(): Call<BackendResponse<ObjectModelCounts>> = NetworkBackendCall(apiEndpoints.getSettingCounts())
    /**
     * Entries with null RequestBody values stay in the map, since this layer neither removes nor
     * replaces them.
     */
    override fun postTopic(@PartMap map: Map<String, @JvmSuppressWildcards RequestBody?>): Call<BackendResponse<SubmitArticleResponse>> = NetworkBackendCall(apiEndpoints.postTopic(map))
    override fun getArticle(@Path("article_id") article_id: String, via: String?): Call<BackendResponse<ObjectModelArticle>> = NetworkBackendCall(apiEndpoints.getArticle(article_id, via))
    /**
     * This part map holds plain String values rather than RequestBody, and it is forwarded as the
     * same Map reference the caller passed.
     */
    override fun postPrivacyPolicyAccept(@PartMap params: Map<String, String>): Call<BackendResponse<ObjectModelUserProfile>> = NetworkBackendCall(apiEndpoints.postPrivacyPolicyAccept(params))
    override fun postProfileMultipart(@PartMap params: Map<String, @JvmSuppressWildcards RequestBody?>): Call<BackendResponse<EmptyModel>> = NetworkBackendCall(apiEndpoints.postProfileMultipart(params))
    override fun postViaProfileMultipart(@PartMap params: Map<String, @JvmSuppressWildcards RequestBody?>): Call<BackendResponse<ObjectModelMessage>> = NetworkBackendCall(apiEndpoints.postViaProfileMultipart(params))
    /**
     * The email is forwarded without any format check at this layer, so an empty or malformed
     * address still reaches the delegate.
     */
    override fun postClaimEmail(@Field("email") email: String): Call<BackendResponse<ObjectModelMessage>> = NetworkBackendCall(apiEndpoints.postClaimEmail(email))
    override fun getProfile(): Call<BackendResponse<ObjectModelUserProfile>> = NetworkBackendCall(apiEndpoints.getProfile())
    override fun getMealMenu(): Call<BackendResponse<ObjectModelMealMenu>> = NetworkBackendCall(apiEndpoints.getMealMenu())
    /**
     * The phonebook is paged like the lists, yet its payload is a single ObjectModelPhonebook
     * rather than a List.
     */
    override fun getPhonebook(page: Int, pageSize: Int): Call<BackendResponse<ObjectModelPhonebook>> = NetworkBackendCall(apiEndpoints.getPhonebook(page, pageSize))
    /**
     * This takes no arguments, and its payload type differs from getPhonebook's even though both
     * concern the phonebook.
     */
    override fun getPhonebookTimestamp(): Call<BackendResponse<ObjectModelPhonebookTimestamp>> = NetworkBackendCall(apiEndpoints.getPhonebookTimestamp())
    override fun getHomeArticleList(page: Int, pageSize: Int): Call<BackendResponse<List<ObjectModelArticleListItem>>> = NetworkBackendCall(apiEndpoints.getHomeArticleList(page, pageSize))
    /**
     * The category_route string is forwarded unchanged, and any escaping of it for the URL is
     * decided by the delegate.
     */
    override fun getArticleList(category_route: String, page: Int, pageSize: Int): Call<BackendResponse<List<ObjectModelArticleListItem>>> = NetworkBackendCall(apiEndpoints.getArticleList(category_route, page, pageSize))
    override fun getPushCategories(): Call<BackendResponse<List<ObjectModelPushCategory>>> = NetworkBackendCall(apiEndpoints.getPushCategories())
    override fun getQuiz(quiz_id: String, via: String?): Call<BackendResponse<ObjectModelSurvey>> = NetworkBackendCall(apiEndpoints.getQuiz(quiz_id, via))
    /**
     * Quizzes share ObjectModelSurvey as their payload type with the survey calls, so list screens
     * for both receive the same model.
     */
    override fun getQuizzes(page: Int, pageSize: Int): Call<BackendResponse<List<ObjectModelSurvey>>> = NetworkBackendCall(apiEndpoints.getQuizzes(page, pageSize))
    /**
     * The result type here is ObjectModelQuizResult itself, with no BackendResponse around it,
     * which is why this line and the next use UnwrappedNetworkBackendCall. When changing either
     * line, keep the wrapper and the declared return type in step.
     */
    override fun postQuiz(quiz_id: String, quiz: JsonObject): Call<ObjectModelQuizResult> = UnwrappedNetworkBackendCall(apiEndpoints.postQuiz(quiz_id, quiz))
    /**
     * Three inputs go through in order: the quiz id, the question id and the answers object, none
     * of them inspected here.
     */
    override fun postQuizAnswer(quiz_id: String, question_id: String, answers: JsonObject): Call<ObjectModelQuizQuestionResult> = UnwrappedNetworkBackendCall(apiEndpoints.postQuizAnswer(quiz_id, question_id, answers))
    /**
     * Contest participation for a quiz returns to the enveloped form and so to NetworkBackendCall,
     * even though the two quiz posts above do not.
     */
    override fun postUpdateContestUser(quiz_id: String, contestUser: ObjectModelQuizContestParticipation): Call<BackendResponse<EmptyModel>> = NetworkBackendCall(apiEndpoints.postUpdateContestUser(quiz_id, contestUser))
}
