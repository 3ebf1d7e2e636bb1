package mtp

/**
 * A folder of the peer's MTP storage met while looking up a path: its name, its object handle
 * ([handler], -1 for the storage root) and the subfolders found under it so far.
 */
class CommandNode(val name: String, val handler: Int) {
    private val children = HashMap<String, CommandNode>()

    fun getChild(name: String): CommandNode? = children[name]

    fun addChild(node: CommandNode) {
        children[node.name] = node
    }
}
