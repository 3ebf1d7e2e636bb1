package dom.traverse;

import org.jsoup.nodes.g_2;

public final class NodeTraverser {

    /**
     * Empty body: no node is visited and the visitor is never called.
     */
    public static void traverse(NodeVisitor nodeVisitor, g_2 node, int depth) {
    }
}
