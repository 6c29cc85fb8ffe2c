/*
 * Adapts a Swing list, table or tree into the client's list popup. createBeModel takes a snapshot
 * of the items and the selected index, names each item, and wires the client's selection and
 * choice signals back to the callbacks set beforehand. The setters only store values and
 * createBeModel reads them once, so every setter must run before the model is built. Indices
 * coming from the client are resolved against the snapshot taken when the model was created.
 */
package com.jetbrains.rdserver.ui.popup.settings

import com.intellij.util.Consumer
import com.intellij.util.Function
import com.jetbrains.ide.model.uiautomation.DialogResult
import com.jetbrains.rd.ide.model.BeAbstractPopup
import com.jetbrains.rd.ide.model.BeListPopup
import com.jetbrains.rd.util.lifetime.Lifetime
import java.awt.Font
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JTable
import javax.swing.JTree

/**
 * The content of a chooser popup over a list, a table (its first column) or a tree (its visible rows): the items as
 * the namer names them, and the callbacks that run when the client selects or chooses items.
 */
class BeListPopupContentProvider<T> private constructor(private val component: JComponent) : BePopupContentProvider() {
  /**
   * The public constructors limit the component to the three kinds that items() and
   * selectedIndex() understand.
   */
  constructor(table: JTable) : this(table as JComponent)
  constructor(list: JList<T>) : this(list as JComponent)
  constructor(tree: JTree) : this(tree as JComponent)

  private var itemChosenCallback: Consumer<in T>? = null
  private var itemsChosenCallback: Consumer<in Set<T>>? = null
  private var itemChosenRunnable: Runnable? = null
  private var itemSelectedCallback: Consumer<in T>? = null
  private var namer: Function<in T & Any, out String?>? = null
  private var filterAlwaysVisible = false
  private var autoSelectIfEmpty = true
  private var shouldScrollToPreselectedValue = true
  private var closeOnEnter = true
  private var autoselectOnMove = true
  private var font: Font? = null

  fun setItemChosenCallBack(callback: Consumer<in T>?) { itemChosenCallback = callback }
  fun setItemsChosenCallBack(callback: Consumer<in Set<T>>?) { itemsChosenCallback = callback }
  fun setItemChosenRunnable(runnable: Runnable?) { itemChosenRunnable = runnable }
  fun setItemSelectedCallback(callback: Consumer<in T>?) { itemSelectedCallback = callback }
  fun setNamerForFiltering(namer: Function<in T & Any, out String?>?) { this.namer = namer }
  fun setFilterAlwaysVisible(visible: Boolean) { filterAlwaysVisible = visible }
  fun setAutoSelectIfEmpty(autoSelect: Boolean) { autoSelectIfEmpty = autoSelect }
  fun setShouldScrollToPreselectedValue(scroll: Boolean) { shouldScrollToPreselectedValue = scroll }
  fun setCloseOnEnter(close: Boolean) { closeOnEnter = close }
  fun setAutoselectOnMove(autoselect: Boolean) { autoselectOnMove = autoselect }
  fun setFont(font: Font?) { this.font = font }

  override fun getInitialContent(): JComponent = component

  /**
   * The cast is unchecked, so table cells and tree nodes are taken as T as they are. A table
   * contributes only column 0. A tree contributes only its currently visible rows, each as the
   * last component of its path.
   */
  @Suppress("UNCHECKED_CAST")
  private fun items(): List<T> = when (component) {
    is JList<*> -> (0 until component.model.size).map { component.model.getElementAt(it) }
    is JTable -> (0 until component.rowCount).map { component.getValueAt(it, 0) }
    is JTree -> (0 until component.rowCount).map { component.getPathForRow(it).lastPathComponent }
    else -> emptyList()
  } as List<T>

  /**
   * Each Swing call gives -1 when nothing is selected. For a tree, the lead selection row stands
   * for the selection.
   */
  private fun selectedIndex(): Int = when (component) {
    is JList<*> -> component.selectedIndex
    is JTable -> component.selectedRow
    is JTree -> component.leadSelectionRow
    else -> -1
  }

  override fun createBeModel(lifetime: Lifetime): BeAbstractPopup {
    val items = items()
    // Each item is shown by the namer's name. It falls back to toString when there is no namer or
    // the namer returns null, and a null item shows as "null". Filtering is enabled exactly when a
    // namer is set.
    val model = BeListPopup(items.map { it?.let { item -> namer?.`fun`(item) } ?: it.toString() }, selectedIndex(), shouldScrollToPreselectedValue,
                            namer != null, filterAlwaysVisible, autoSelectIfEmpty, closeOnEnter, autoselectOnMove, font?.size)
    // The client's selected index is looked up in the snapshot of items taken above.
    model.selected.advise(lifetime) { itemSelectedCallback?.consume(items[it]) }
    model.chosen.advise(lifetime) { indices ->
      val chosen = indices.map { items[it] }
      // The result is set to OK before the callbacks run, so a listener on the result sees the
      // popup closed with OK first.
      model.result.set(DialogResult.OK)
      // The single-item callback gets only the first chosen item. With no indices it is skipped,
      // while the set callback still gets an empty set and the runnable still runs.
      chosen.firstOrNull()?.let { itemChosenCallback?.consume(it) }
      itemsChosenCallback?.consume(chosen.toSet())
      itemChosenRunnable?.run()
    }
    return model
  }
}
