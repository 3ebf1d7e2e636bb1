/*
 * Builds a fixed list of nine common questions, each with one answer, from string resources and
 * publishes it through questionsLiveData for QuestionActivity to show. Loading runs in init, so
 * the list is already set when the activity starts observing and reaches it on the first delivery.
 * Calling loadQuestions again rebuilds the list, for instance from another context's resources,
 * and replaces the published value.
 */
package com.oplus.melsaren.activity.question

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.clone.filter.DebugFlags
import com.oplus.foundation.BackupRestoreApplication
import com.realme.backuprestore.R
import faq.AnswerItem
import faq.QuestionItem

/**
 * Obtained through viewModels(), so the list survives activity recreation and is not rebuilt then.
 */
class QuestionViewModel : ViewModel() {
    /**
     * Holds the whole list; each loadQuestions call sets a new value, and every active observer
     * receives it.
     */
    val questionsLiveData = MutableLiveData<List<QuestionItem>>()
    private lateinit var mData: List<QuestionItem>

    /**
     * Runs once per ViewModel instance, using the default application context.
     */
    init {
        loadQuestions()
    }

    /** load the questions. [context] is the context, result store in questionsLiveData */
    fun loadQuestions(context: Context = BackupRestoreApplication.getAppContext()) {
        // The list order defines group positions: position 0 is question 1, so the activity's
        // QUESTION_INDEX 5 opens question 6 and its fixed position 7 opens question 8. Answer 6
        // has DebugFlags.getAndroidDownloadAddress() formatted in at load time, so a later change
        // there shows only after reloading.
        mData = listOf(
            //question 1
            QuestionItem(
                context.getString(R.string.common_question_1),
                listOf(
                    AnswerItem(context.getString(R.string.common_answer_1_new))
                )
            ),
            //question 2
            QuestionItem(
                context.getString(R.string.common_question_2),
                listOf(
                    AnswerItem(
                        context.getString(R.string.common_answer_2)
                    )
                )
            ),
            //question 3
            QuestionItem(
                context.getString(R.string.common_question_3),
                listOf(
                    AnswerItem(
                        context.getString(R.string.common_answer_3)
                    )
                )
            ),
            //question 4
            QuestionItem(
                context.getString(R.string.common_question_4),
                listOf(
                    AnswerItem(
                        context.getString(R.string.common_answer_4_new)
                    )
                )
            ),
            //question 5
            QuestionItem(
                context.getString(R.string.common_question_5),
                listOf(
                    AnswerItem(
                        context.getString(R.string.common_answer_5_new)
                    )
                )
            ),
            //question 6
            QuestionItem(
                context.getString(R.string.common_question_6),
                listOf(
                    AnswerItem(
                        context.getString(
                            R.string.common_answer_6_new,
                            DebugFlags.getAndroidDownloadAddress()
                        )
                    )
                )
            ),
            //question 7
            QuestionItem(
                context.getString(R.string.common_question_7),
                listOf(
                    AnswerItem(
                        context.getString(R.string.common_answer_7)
                    )
                )
            ),
            //question 8
            QuestionItem(
                context.getString(R.string.common_question_8),
                listOf(
                    AnswerItem(
                        context.getString(R.string.common_answer_8)
                    )
                )
            ),
            //question 9
            QuestionItem(
                context.getString(R.string.common_question_9),
                listOf(
                    AnswerItem(
                        context.getString(R.string.common_answer_9)
                    )
                )
            )
        )
        // Publishes synchronously, so observers that are already active are called before
        // loadQuestions returns.
        questionsLiveData.value = mData
    }
}
