/*
 * Static helper that declares a traversal entry point taking a visitor, a jsoup node and a depth.
 */
package dom.traverse;

import org.jsoup.nodes.Node;

public final class NodeTraverser {

    public static void traverse(NodeVisitor nodeVisitor, Node node, int depth) {
    }
}
