package faq

/**
 * One answer line of a FAQ entry (bound as `item` in expandable_list_child_item).
 */
data class AnswerItem(val title: String)
