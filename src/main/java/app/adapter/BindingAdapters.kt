package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.TextView
import app.backup.util2.BackupFileScanner
import com.coui.appcompat.checkbox.COUICheckBox
import com.realme.backuprestore.R

/**
 * Rows of the backup record list: one backup folder each (its name, time and size). In edit mode
 * each row shows a check box; the checked rows are kept by position.
 */
class BindingAdapters : BaseAdapter() {
    private val items = ArrayList<BackupFileScanner.ScanResult>()
    private val checked = sortedSetOf<Int>()
    private var editMode = false
    private var pressedPosition = AdapterView.INVALID_POSITION

    /** Where the last toggle happened; a range selection runs from here. */
    private var anchorPosition = AdapterView.INVALID_POSITION

    fun setItems(list: List<BackupFileScanner.ScanResult>?) {
        items.clear()
        list?.let { items.addAll(it) }
        checked.retainAll { it < items.size }
        notifyDataSetChanged()
    }

    fun setEditMode(edit: Boolean) {
        editMode = edit
    }

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): BackupFileScanner.ScanResult? = items.getOrNull(position)

    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * Checks an unchecked row or unchecks a checked one; view is the row, if shown.
     */
    fun toggleItem(position: Int, view: View?) {
        if (position !in items.indices) {
            return
        }
        if (!checked.remove(position)) {
            checked.add(position)
        }
        anchorPosition = position
        items[position].selected = position in checked
        view?.findViewById<COUICheckBox>(R.id.record_checkbox)?.isChecked = position in checked
    }

    /**
     * Checks every row between the last toggled row and position (a drag over the check boxes).
     */
    fun selectRange(position: Int, view: View?) {
        if (position !in items.indices) {
            return
        }
        if (anchorPosition !in items.indices) {
            toggleItem(position, view)
            return
        }
        val range = if (anchorPosition <= position) anchorPosition..position else position..anchorPosition
        range.forEach {
            checked.add(it)
            items[it].selected = true
        }
        notifyDataSetChanged()
    }

    fun selectAll() {
        items.indices.forEach { checked.add(it) }
        items.forEach { it.selected = true }
    }

    fun unselectAll() {
        checked.clear()
        items.forEach { it.selected = false }
    }

    fun getCheckedCount(): Int = checked.size

    fun getCheckedItems(): List<Int> = checked.toList()

    fun setCheckedItems(positions: List<Int>?) {
        checked.clear()
        positions?.filter { it in items.indices }?.let { checked.addAll(it) }
        items.forEachIndexed { index, item -> item.selected = index in checked }
        notifyDataSetChanged()
    }

    fun getSelectedItems(): List<BackupFileScanner.ScanResult> = checked.mapNotNull { items.getOrNull(it) }

    fun setPressedPosition(position: Int) {
        pressedPosition = position
        notifyDataSetChanged()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView
            ?: LayoutInflater.from(parent.context).inflate(R.layout.backup_record_list_item, parent, false)
        val item = items[position]
        view.findViewById<TextView>(R.id.record_name)?.text = item.backupFile?.name ?: ""
        view.findViewById<TextView>(R.id.record_summary)?.text =
            listOfNotNull(item.timeText, item.sizeText).joinToString("  ")
        view.findViewById<COUICheckBox>(R.id.record_checkbox)?.apply {
            visibility = if (editMode) View.VISIBLE else View.GONE
            isChecked = position in checked
        }
        view.isPressed = position == pressedPosition
        return view
    }
}
