/*
 * Shows a fixed list of FAQ cards. Each card has a question as its title and two answer lines as
 * its content. All text is read from resources once, when the adapter is built, so later resource
 * or locale changes are not picked up by an existing adapter. The second question's answers are
 * format strings: one is filled with a phone backup path and the other with a USB path. When
 * binding, each card view is also told its position within the card group.
 */
package com.oplus.backuprestore.activity.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.backup.util2.StringIdUtils
import com.coui.appcompat.cardlist.COUICardListHelper
import com.oplus.foundation.activity.view.CardSelectedItemView
import com.realme.backuprestore.R

class BRFaqsRecyclerAdapter(private val mContext: Context) :
    RecyclerView.Adapter<BRFaqsRecyclerAdapter.VH>() {
    /**
     * The size of this array sets getItemCount. The answers array must hold one entry for each
     * index here, or onBindViewHolder fails with an index error.
     */
    private val questions = arrayOf(
        mContext.resources.getString(R.string.br_faqs_question_1),
        mContext.resources.getString(R.string.br_faqs_question_2)
    )
    /**
     * Each entry matches the question at the same index and must hold at least two strings,
     * because binding reads indices 0 and 1.
     */
    private val answers = arrayOf(
        arrayOf(
            mContext.resources.getString(R.string.br_faqs_answer_q1_a1),
            mContext.resources.getString(R.string.br_faqs_answer_q1_a2)
        ),
        arrayOf(
            mContext.resources.getString(
                StringIdUtils.chooseStringId(
                    R.string.br_faqs_answer_q2_a1, R.string.br_faqs_answer_q2_a1_new
                ), mContext.resources.getString(
                    StringIdUtils.chooseStringId(
                        R.string.backup_path_phone,
                        R.string.backup_path_phone_new
                    )
                )
            ),
            mContext.resources.getString(
                R.string.br_faqs_answer_q2_a2,
                mContext.resources.getString(R.string.backup_path_usb)
            )
        )
    )

    class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // Both views are nullable because findViewById returns null when the inflated layout lacks
        // the id. Binding uses safe calls, so a missing view is just left empty.
        val title: TextView? = itemView.findViewById(R.id.br_faqs_title)
        val content: TextView? = itemView.findViewById(R.id.br_faqs_content)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val newItem = LayoutInflater.from(mContext)
            .inflate(R.layout.recycler_view_item_layout, parent, false)
        return VH(newItem)
    }

    override fun getItemCount(): Int {
        return questions.size
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.title?.text = questions[position]
        // The two answer lines are joined with a single newline. For example, position 0 yields
        // the text of q1_a1, a line break, then q1_a2.
        holder.content?.text = StringBuilder().apply {
            append(answers[position]?.get(0))
            append('\n')
            append(answers[position]?.get(1))
        }.toString()
        (holder.itemView as? CardSelectedItemView)?.apply {
            setPositionInGroup(COUICardListHelper.getPositionInGroup(questions.size, position))
        }
    }
}
