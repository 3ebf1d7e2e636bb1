package dom.traverse;

import org.jsoup.nodes.g_2;

public interface NodeVisitor {
    /**
     * Called on entering a node; depth is the nesting level passed in.
     */
    void head(g_2 node, int depth);

    /**
     * Called on leaving a node, after head for the same node.
     */
    void tail(g_2 node, int depth);
}
