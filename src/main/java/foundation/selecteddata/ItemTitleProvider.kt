/*
 * Lets an item give its display title for a context, possibly null.
 */
package foundation.selecteddata

import android.content.Context

interface ItemTitleProvider {
    fun getTitle(context: Context): CharSequence?
}
