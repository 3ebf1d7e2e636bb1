/*
 * Anything that exposes its annotations as a list of Annotation.
 */
package reflect

import java.lang.annotation.Annotation

interface Annotated {
    /**
     * 获取注解信息
     */
    val annotations: List<Annotation>
}
