package faq

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import androidx.databinding.DataBindingUtil
import com.oplus.backuprestore.databinding.ExpandableListChildItemBinding
import com.oplus.backuprestore.databinding.ExpandableListGroupItemBinding
import com.realme.backuprestore.R

/**
 * FAQ list adapter: each question is a group, its answers are the children.
 */
class QuestionAdapter : BaseExpandableListAdapter() {

    val questionList: MutableList<QuestionItem> = mutableListOf()

    override fun getGroupCount(): Int = questionList.size

    override fun getChildrenCount(groupPosition: Int): Int = questionList[groupPosition].answers.size

    override fun getGroup(groupPosition: Int): QuestionItem = questionList[groupPosition]

    override fun getChild(groupPosition: Int, childPosition: Int): AnswerItem =
        questionList[groupPosition].answers[childPosition]

    override fun getGroupId(groupPosition: Int): Long = groupPosition.toLong()

    override fun getChildId(groupPosition: Int, childPosition: Int): Long = childPosition.toLong()

    override fun hasStableIds(): Boolean = false

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean = false

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        val binding: ExpandableListGroupItemBinding = convertView?.let { DataBindingUtil.getBinding(it) }
            ?: DataBindingUtil.inflate(LayoutInflater.from(parent.context), R.layout.expandable_list_group_item, parent, false)
        binding.setTitle(getGroup(groupPosition).title)
        binding.executePendingBindings()
        return binding.root
    }

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View {
        val binding: ExpandableListChildItemBinding = convertView?.let { DataBindingUtil.getBinding(it) }
            ?: DataBindingUtil.inflate(LayoutInflater.from(parent.context), R.layout.expandable_list_child_item, parent, false)
        binding.setItem(getChild(groupPosition, childPosition))
        binding.executePendingBindings()
        return binding.root
    }
}
