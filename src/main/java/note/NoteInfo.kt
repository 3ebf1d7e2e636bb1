package note

/**
 * A text note parsed from another brand's exported note page, as it is inserted into the notes
 * app: its id, title, text and note type.
 */
class NoteInfo {
    var guid: String? = null
    var title: String? = null
    var content: String? = null
    var type: Int = 0
}
