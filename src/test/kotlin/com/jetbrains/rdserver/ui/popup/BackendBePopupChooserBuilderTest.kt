/*
 * Checks that BackendBePopupChooserBuilder turns builder calls on a JList, JTable or JTree into
 * the BeListPopup model the client sees. The model helper builds the popup and asks its settings
 * for that model under the test lifetime. The tests read the title, ad text, modality, item texts,
 * filtering and selection. They also fire a choice back to check that every callback and close
 * listener runs.
 */
package com.jetbrains.rdserver.ui.popup

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientType
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import com.intellij.util.Consumer
import com.intellij.util.Function
import com.jetbrains.ide.model.uiautomation.DialogResult
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.ide.model.BeListPopup
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.core.RemoteAppSessionImpl
import javax.swing.JList
import javax.swing.JTable
import javax.swing.JTree
import javax.swing.tree.DefaultMutableTreeNode
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class BackendBePopupChooserBuilderTest {
  private val lifetime = LifetimeDefinition()
  private val session = RemoteAppSessionImpl(ClientId("client"), ClientType.CONTROLLER, Protocol("client", lifetime))

  @AfterEach
  fun tearDown() {
    session.dispose()
    lifetime.terminate()
  }

  /**
   * createPopup is expected to return a BackendBeAbstractPopup, whose settings build the model
   * from the popup's own content provider.
   */
  private fun <T> model(builder: BackendBePopupChooserBuilder<T>): Pair<BackendBeAbstractPopup, BeListPopup> {
    val popup = builder.createPopup() as BackendBeAbstractPopup
    return popup to popup.settings.getBeModel(lifetime, popup, popup.popupContentProvider) as BeListPopup
  }

  @Test
  fun `creates a popup that shows the chooser to the client with what the builder was told`() {
    val chosen = mutableListOf<Any>()
    val closed = mutableListOf<Boolean>()
    val builder = BackendBePopupChooserBuilder<String>(session, JList(arrayOf("main", "release")))
    // Turning off cancel-on-click-outside is what makes the popup persistent below.
    builder.setTitle("Checkout").setAdText("Enter to check out", 0).setModalContext(true).setCancelOnClickOutside(false)
    builder.setItemChosenCallback(Consumer<String> { chosen += it })
    // All three callbacks are kept, including both setItemChosenCallback overloads, and they run
    // in the order they were set.
    builder.setItemsChosenCallback(Consumer<Set<String>> { chosen.add(it) })
    builder.setItemChosenCallback(Runnable { chosen += "done" })
    // The namer renames each item for the client and makes the list filterable.
    builder.setNamerForFiltering { "branch $it" }
    builder.addListener(object : JBPopupListener {
      override fun onClosed(event: LightweightWindowEvent) {
        closed += event.isOk
      }
    })
    val (popup, model) = model(builder)
    assertEquals("Checkout", model.title)
    assertEquals("Enter to check out", model.adText)
    assertTrue(model.isModal && popup.isModalContext && popup.isPersistent)
    assertEquals(listOf("branch main", "branch release"), model.items)
    assertTrue(model.isFilterable)
    // Index 1 picks "release". The single callback gets "release", the set callback gets {release}
    // and the Runnable adds "done". The result becomes OK, and the listener sees one closing with
    // isOk true.
    model.chosen.fire(listOf(1))
    assertEquals(listOf("release", setOf("release"), "done"), chosen)
    assertEquals(DialogResult.OK, model.result.value)
    assertEquals(listOf(true), closed)
  }

  @Test
  fun `filtering wraps the namer it is given`() {
    val named = model(BackendBePopupChooserBuilder<String>(session, JList(arrayOf("a"))).apply {
      // The namer passed here is applied to every item, so "a" becomes "item a".
      setFilteringEnabled(Function<Any, String?> { "item $it" })
    }).second
    assertEquals(listOf("item a") to true, named.items to named.isFilterable)
    // Without a namer the items are the plain strings and filtering is off.
    val plain = model(BackendBePopupChooserBuilder<String>(session, JList(arrayOf("a"))).apply { setFilteringEnabled(null) }).second
    assertEquals(listOf("a") to false, plain.items to plain.isFilterable)
  }

  @Test
  fun `a table offers its rows and a tree its visible nodes`() {
    // Only the first column, the names, becomes item text. The selected row 1 becomes the selected
    // index.
    val table = JTable(arrayOf(arrayOf<Any>("one", 1), arrayOf<Any>("two", 2)), arrayOf("name", "value"))
    table.setRowSelectionInterval(1, 1)
    val rows = model(BackendBePopupChooserBuilder<Any>(session, table)).second
    assertEquals(listOf("one", "two") to 1, rows.items to rows.selectedIndex)
    val root = DefaultMutableTreeNode("root").apply { add(DefaultMutableTreeNode("leaf")) }
    // Only visible rows count, so expanding the root makes its leaf the second item.
    val tree = JTree(root).apply { expandRow(0) }
    val nodes = model(BackendBePopupChooserBuilder<Any>(session, tree)).second
    assertEquals(listOf("root", "leaf"), nodes.items)
    // A tree given no namer is not filterable.
    assertFalse(nodes.isFilterable)
  }
}
