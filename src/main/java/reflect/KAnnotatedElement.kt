/*
 * Marker interface: adds nothing beyond Annotated to an element.
 */
package reflect

interface KAnnotatedElement : Annotated
