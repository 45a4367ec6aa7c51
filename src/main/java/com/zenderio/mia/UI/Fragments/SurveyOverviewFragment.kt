/*
 * Fetches a survey or quiz from the backend and shows its image, titles, description and start
 * button. loadSurvey runs from onCreate, and displaySurvey runs from both onViewCreated and the
 * network callback. displaySurvey returns early while loading, without an activity, or before the
 * view is ready, so whichever call comes last does the rendering. The questionnaire type from the
 * arguments picks the endpoint, the button text and the colour. The start button passes the loaded
 * model to the listener set through setSurveyStartClickListener.
 */
package com.zenderio.mia.UI.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zenderio.mia.Application.AppClass
import com.zenderio.mia.Data.Enums.ModuleFeaturesType
import com.zenderio.mia.Data.GlobalParameters
import com.zenderio.mia.Models.BackendResponse
import com.zenderio.mia.Models.ObjectModelSurvey
import com.zenderio.mia.Net.Network
import com.zenderio.mia.R
import com.zenderio.mia.Utils.Listeners.OnSurveyStartClickListener
import com.zenderio.mia.Utils.config
import com.zenderio.toolkit.kotlin.Utils.extensions.valid
import com.zenderio.toolkit.kotlin.Utils.extensions.withArguments
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.survey_overview.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SurveyOverviewFragment : GlobalFragment() {

	private var mModel: ObjectModelSurvey? = null
	private var mClickListener: OnSurveyStartClickListener? = null

	private val mSurveyID: String
		get(){
			// Missing arguments or a missing id give an empty string, which is still sent to the
			// endpoint and passed to articleRead.
			return arguments?.getString("id") ?: ""
		}

	private val questionnaireType: ModuleFeaturesType
		get() {
			// A missing "type" argument, or one that is not a ModuleFeaturesType, falls back to
			// SURVEY.
			return arguments?.getSerializable("type") as? ModuleFeaturesType
				?: ModuleFeaturesType.SURVEY
		}

	fun setSurveyStartClickListener(clickListener: OnSurveyStartClickListener?) {
		this.mClickListener = clickListener
	}

	companion object {
		fun newInstance(id: String, type: ModuleFeaturesType) = SurveyOverviewFragment().withArguments(
			"id" to id,
			"type" to type
		)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// A retained fragment keeps its instance across configuration changes, so onCreate and the
		// network request run once rather than on each recreation.
		retainInstance = true
		loadSurvey()
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		return setView(R.layout.survey_overview, inflater, container)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		when (questionnaireType) {
			ModuleFeaturesType.SURVEY -> button1
				?.setButtonText(getString(R.string.survey_overview_start_button))

			else -> button1
				?.setButtonText(getString(R.string.quiz_overview_start_button))
		}
		displaySurvey()
	}

	private fun loadSurvey(){
		showProgress()
		setLoading(true)

		val callback = object : Callback<BackendResponse<ObjectModelSurvey>> {
			override fun onResponse(
				call: Call<BackendResponse<ObjectModelSurvey>>,
				response: Response<BackendResponse<ObjectModelSurvey>>
			) {
				// An error response has no body, so mModel stays null and the view shows empty
				// texts with the default colour.
				mModel = response.body()?.data
				// The model's type is overwritten with the backend value of the type that was
				// requested.
				mModel?.type = questionnaireType.backendTypeValue
				// Loading must be cleared before displaySurvey, or its isLoading guard returns
				// without rendering.
				setLoading(false)
				displaySurvey()
				hideProgress()
			}

			override fun onFailure(call: Call<BackendResponse<ObjectModelSurvey>>, t: Throwable) {
				setLoading(false)
				// The retry action reruns the whole load, including showProgress and the endpoint
				// choice.
				contentLoadingProgress?.showTryAgain {
					loadSurvey()
				}
			}
		}
		if (questionnaireType == ModuleFeaturesType.SURVEY) {
			Network.API.getSurvey(
				mSurveyID, mDataPass?.notificationID
			).enqueue(callback)
		} else {
			Network.API.getQuiz(
				mSurveyID, mDataPass?.notificationID
			).enqueue(callback)
		}
	}

	private fun displaySurvey(){
		if (activity == null || isLoading || !isViewReady) return

		config.articleRead(mSurveyID)

		// Only QUIZ takes the menu's category colour; SURVEY and every other type use the default.
		val color = if (questionnaireType == ModuleFeaturesType.QUIZ) {
			AppClass.settingsData?.getMenu(questionnaireType)?.categoryColor ?: GlobalParameters.COLOR_MIA_DEFAULT
		} else GlobalParameters.COLOR_MIA_DEFAULT

		button1?.setButtonTextColor(color)

		if (mModel?.mainImage?.validate() == true){
			Picasso.get().load(mModel?.mainImage?.imageUri)
				.into(ivImage1)
			// Clears any colour background left from an earlier render without a valid image.
			ivImage1?.background = null
		} else {
			ivImage1?.run {
				setImageResource(R.color.transparent)
				setBackgroundColor(color)
			}
		}
		title?.setTitleTopText(mModel?.titleTop ?: "")
		title?.setTitleBottomText(mModel?.titleBottom ?: "")
		tvDescription?.loadData(mModel?.body ?: "")
		title?.setDividerColor(mModel?.categoryColor ?: GlobalParameters.COLOR_MIA_DEFAULT)

		// Without valid questions no click listener is attached, so the start button does nothing.
		if (mModel?.questions?.valid() == true) {
			button1?.setOnClickListener {
				mClickListener?.onSurveyStartClick(mModel)
			}
		}
	}

	fun showProgress(){
		contentLoadingProgress?.show()
	}

	fun hideProgress(){
		contentLoadingProgress?.hide()
	}
}
