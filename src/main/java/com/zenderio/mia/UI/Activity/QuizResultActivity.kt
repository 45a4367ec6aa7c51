/*
 * Shows a finished quiz's score, read from a serialized ObjectModelQuizResult passed in the
 * intent. Invalid counts close the screen at once. Otherwise a progress bar and a percentage label
 * both animate from zero to the score over 800 ms. The background color depends on whether every
 * question was answered correctly, and the done button closes the screen. The companion start
 * launches it for a result.
 */
package com.zenderio.mia.UI.Activity

import android.app.Activity
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.zenderio.mia.Models.ObjectModelQuizResult
import com.zenderio.mia.R
import kotlinx.android.synthetic.main.activity_quiz_result.*

class QuizResultActivity : GlobalActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        val quizResult = intent?.getSerializableExtra(KEY_DATA) as? ObjectModelQuizResult
        // A missing result gives 0 for both counts, which the check below rejects.
        val correctQuestion = quizResult?.correctQuestions ?: 0
        val totalQuestion = quizResult?.totalQuestions ?: 0

        // Prevents division by zero in the percentage and a score greater than the bar's maximum.
        if (totalQuestion == 0 || correctQuestion > totalQuestion) {

            finish()

            return
        }
        else{

            setResult(Activity.RESULT_OK)

            setContentView(R.layout.activity_quiz_result)

            quizProgress?.min = 0
            // The bar's range is the question count, so progress is measured as the raw number of
            // correct answers, not a percentage.
            quizProgress?.max = totalQuestion
            quizProgress?.progress = 0f
            quizProgress?.setProgressWithAnimation(correctQuestion.toFloat(), 800)

            // Integer division truncates; for example, 2 of 3 correct gives 200 / 3 = 66.
            val valueAnimator = ValueAnimator.ofInt(0, correctQuestion * 100 / totalQuestion)
            valueAnimator.duration = 800
            // ofInt produces Int values; if the cast fails, "-" is shown instead of a number.
            valueAnimator.addUpdateListener { animation -> tvQuizResultPercent?.text = "${animation.animatedValue as? Int ?: "-"}%" }
            valueAnimator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Writes the computed percentage once more at the end, whatever the last
                    // animation frame displayed.
                    tvQuizResultPercent?.text = "${correctQuestion * 100 / totalQuestion}%"
                }
            })
            valueAnimator.start()

            // Only a perfect score gets the quizCorrect color.
            if (correctQuestion == totalQuestion) {
                quiz_result.setBackgroundColor(ContextCompat.getColor(this, R.color.quizCorrect))
            } else {
                quiz_result.setBackgroundColor(ContextCompat.getColor(this, R.color.miaRedMain))
            }

            tvQuizResultSummary?.text = getString(R.string.quiz_submit_result_questions_count, correctQuestion, totalQuestion)

            btn_done?.setOnClickListener { finish() }
        }
    }

    companion object {

        private const val KEY_DATA: String = "keyQuizResultData"

        /**
         * Does nothing when the fragment or its context is null.
         */
        fun start(fragment: Fragment?, data: ObjectModelQuizResult){

            fragment?.context?.let { context ->

                val intent = Intent(context, QuizResultActivity::class.java).apply {

                    putExtra(QuizResultActivity.KEY_DATA, data)
                }

                fragment.startActivityForResult(intent, 4524)
            }
        }
    }
}
