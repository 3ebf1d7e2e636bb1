package restinfo

import foundation.selecteddata.ItemTitleProvider

/**
 * One value the rest screen shows (percent, titles, speed, cable state): its title, whether its
 * step succeeded, and its data.
 */
class RestField {
    private var title: ItemTitleProvider? = null
    private var success: Boolean = true
    private var data: Any? = null

    fun setTitle(title: ItemTitleProvider?) {
        this.title = title
    }

    fun getTitle(): ItemTitleProvider? = title

    fun setSuccess(success: Boolean) {
        this.success = success
    }

    fun setData(data: Any?) {
        this.data = data
    }

    fun getData(): Any? = data
}
