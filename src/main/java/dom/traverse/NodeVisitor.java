/*
 * Declares two callbacks, head and tail, each given a jsoup node and its depth.
 */
package dom.traverse;

import org.jsoup.nodes.Node;

public interface NodeVisitor {
    void head(Node node, int depth);

    void tail(Node node, int depth);
}
