package faq

/**
 * One FAQ entry: the question shown as a group and its answers shown as the group's children.
 */
data class QuestionItem(val title: String, val answers: List<AnswerItem>)
