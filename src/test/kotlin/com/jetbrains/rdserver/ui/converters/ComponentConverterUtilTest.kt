/*
 * Tests how Swing component properties are carried into Be controls for a client, both through
 * toBeModel and through the ComponentConverterUtil helpers directly. A border becomes a titled
 * border or a margin, and some components and contexts are skipped. Size constraints are copied
 * only in the POPUP and TREE_GRID contexts. The enabled state, tooltip and visibility keep
 * following the component only while tracking is on and the conversion lifetime lives. Smaller
 * helpers choose between a control's ids and tell custom colours from look-and-feel ones.
 */
package com.jetbrains.rdserver.ui.converters

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.client.ClientType
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.ui.border.IdeaTitledBorder
import com.intellij.ui.border.NamedBorder
import com.intellij.util.ui.JBUI
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeMargin
import com.jetbrains.ide.model.uiautomation.BePanel
import com.jetbrains.ide.model.uiautomation.BeSize
import com.jetbrains.ide.model.uiautomation.BeTitledBorder
import com.jetbrains.ide.model.uiautomation.ControlVisibility
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.core.RemoteAppSessionImpl
import com.jetbrains.rdserver.ui.converters.utils.ComponentConverterUtil.getControlOrDataId
import com.jetbrains.rdserver.ui.converters.utils.ComponentConverterUtil.getCustomForeground
import com.jetbrains.rdserver.ui.converters.utils.ComponentConverterUtil.withBorder
import com.jetbrains.rdserver.ui.converters.utils.ComponentConverterUtil.withMargin
import com.jetbrains.rdserver.ui.converters.utils.ComponentConverterUtil.withSizeConstraints
import java.awt.Color
import java.awt.Dimension
import java.awt.EventQueue
import java.awt.Insets
import javax.swing.BorderFactory
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JTree
import javax.swing.plaf.ColorUIResource
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test

/** Swing component properties converted for a client (ComponentConverterUtil, reached through toBeModel). */
class ComponentConverterUtilTest {
  private val lifetime = LifetimeDefinition()
  /**
   * One controller session for all conversions, disposed before its lifetime in tearDown.
   */
  private val session = RemoteAppSessionImpl(ClientId("client-under-test"), ClientType.CONTROLLER, Protocol("client", lifetime))

  @AfterEach
  fun tearDown() {
    session.dispose()
    lifetime.terminate()
  }

  /**
   * track decides whether the converted control keeps listening to the component.
   */
  private fun options(context: BeConversionContext = BeConversionContext.DEFAULT, track: Boolean = true) =
    TrackOptions(session, componentChangeTrack = track, conversionContext = context)

  private fun panel(configure: JPanel.() -> Unit = {}) = JPanel().apply(configure)

  @Test
  fun `a panel is converted with its properties, margin and size constraints`() {
    val component = panel {
      // createEmptyBorder takes top 4, left 8, bottom 2, right 6, which come back as BeMargin(8,
      // 4, 6, 2), left and top first.
      border = BorderFactory.createEmptyBorder(4, 8, 2, 6)
      toolTipText = "options"
      isEnabled = false
      isFocusable = true
      preferredSize = Dimension(200, 40)
    }
    // POPUP is one of the contexts in which size constraints are converted.
    val control = toBeModel(component, options(BeConversionContext.POPUP), lifetime)

    assertEquals(BePanel::class.java, control.javaClass)
    assertEquals(ControlVisibility.Visible, control.visible.value)
    assertEquals(false, control.enabled.value)
    assertEquals(true, control.focusable.value)
    assertEquals("options", control.tooltip.value)
    assertEquals(BeMargin(8, 4, 6, 2), control.margin.valueOrNull)
    assertEquals(BeSize(200, 40), control.preferredSize.valueOrNull)
  }

  @Test
  fun `default properties follow the component while it is tracked, and only then`() {
    val tracked = panel()
    val control = toBeModel(tracked, options(), lifetime)
    tracked.isEnabled = false
    tracked.toolTipText = "now"
    tracked.isVisible = false
    // An empty task run through invokeAndWait returns only after earlier queued events, so the
    // visibility change has reached the control by then.
    EventQueue.invokeAndWait { } // shown and hidden come as events
    assertEquals(listOf(false, "now", ControlVisibility.Hidden), listOf(control.enabled.value, control.tooltip.value, control.visible.value))

    val conversion = LifetimeDefinition()
    val ended = panel()
    val endedControl = toBeModel(ended, options(), conversion)
    // Ending the conversion's lifetime stops tracking, so the later change is not seen.
    conversion.terminate()
    ended.isEnabled = false
    assertEquals(true, endedControl.enabled.value)

    val untracked = panel()
    // With tracking off, the tooltip is read once, while it is still unset.
    val untrackedControl = toBeModel(untracked, options(track = false), lifetime)
    untracked.toolTipText = "later"
    assertNull(untrackedControl.tooltip.value)
  }

  @Test
  fun `margins come from insets, and none from empty insets`() {
    val empty = BePanel()
    // All-zero insets return the same control unchanged and with no margin.
    assertSame(empty, empty.withMargin(Insets(0, 0, 0, 0)))
    assertNull(empty.margin.valueOrNull)
    // Insets(top 1, left 2, bottom 3, right 4) becomes BeMargin(2, 1, 4, 3).
    assertEquals(BeMargin(2, 1, 4, 3), BePanel().withMargin(Insets(1, 2, 3, 4)).margin.valueOrNull)
  }

  @Test
  fun `titled borders stay titled, status bar widget borders are dropped, other borders become margins`() {
    fun convert(component: JComponent, context: BeConversionContext = BeConversionContext.DEFAULT): BeControl =
      BePanel().withBorder(component, context)

    // The 12 of the first Insets becomes the indent, and the second Insets (top 5, left 6, bottom
    // 7, right 8) becomes BeMargin(6, 5, 8, 7).
    val titled = convert(panel { border = IdeaTitledBorder("Title", Insets(0, 12, 0, 0), Insets(5, 6, 7, 8)) })
    assertEquals(BeTitledBorder("Title", 12, BeMargin(6, 5, 8, 7)), titled.border.valueOrNull)

    // Both status bar widget border names drop the border and give no margin either.
    for (name in listOf(JBUI.CurrentTheme.StatusBar.Widget.borderName(), JBUI.CurrentTheme.StatusBar.Widget.iconBorderName())) {
      val widget = convert(panel { border = NamedBorder(name, BorderFactory.createEmptyBorder(1, 1, 1, 1)) })
      assertEquals(null to null, widget.border.valueOrNull to widget.margin.valueOrNull)
    }
    // A named border with any other name is read through to its insets and gives a plain margin.
    val named = convert(panel { border = NamedBorder("other", BorderFactory.createEmptyBorder(1, 2, 3, 4)) })
    assertEquals(BeMargin(2, 1, 4, 3), named.margin.valueOrNull)
    assertNull(convert(panel()).margin.valueOrNull)
  }

  @Test
  fun `borders of toolbars, editors, trees in scroll panes and invisible tree grid cells are not converted`() {
    val margin = BorderFactory.createEmptyBorder(1, 1, 1, 1)
    // An anonymous panel that is also an ActionToolbar, so it falls under the toolbar case.
    val toolbar = object : JPanel(), ActionToolbar {}.apply { border = margin }
    val editor = EditorImpl("text").component.apply { border = margin }
    val tree = JTree().apply { border = margin }
    val hidden = panel { border = margin; isVisible = false }

    fun marginOf(component: JComponent, context: BeConversionContext) = BePanel().withBorder(component, context).margin.valueOrNull
    // The toolbar and the editor in DEFAULT, the tree in SCROLL_PANE and the hidden panel in
    // TREE_GRID all give no margin.
    assertEquals(listOf(null, null, null, null),
                 listOf(marginOf(toolbar, BeConversionContext.DEFAULT), marginOf(editor, BeConversionContext.DEFAULT),
                        marginOf(tree, BeConversionContext.SCROLL_PANE), marginOf(hidden, BeConversionContext.TREE_GRID)))
    // The same tree and hidden panel do get margins in other contexts, so whether a border is
    // skipped depends on the context.
    assertEquals(BeMargin(1, 1, 1, 1), marginOf(tree, BeConversionContext.DEFAULT))
    assertEquals(BeMargin(1, 1, 1, 1), marginOf(hidden, BeConversionContext.POPUP))
  }

  @Test
  fun `size constraints are converted in popups and tree grids, when set and not empty`() {
    val sized = panel {
      preferredSize = Dimension(30, 20)
      // The zero height makes the minimum size empty, so it is left unset.
      minimumSize = Dimension(10, 0)
      maximumSize = Dimension(90, 60)
    }
    fun sizes(context: BeConversionContext) = BePanel().withSizeConstraints(sized, context).let {
      listOf(it.preferredSize.valueOrNull, it.minSize.valueOrNull, it.maxSize.valueOrNull)
    }
    assertEquals(listOf(BeSize(30, 20), null, BeSize(90, 60)), sizes(BeConversionContext.POPUP))
    assertEquals(listOf(BeSize(30, 20), null, BeSize(90, 60)), sizes(BeConversionContext.TREE_GRID))
    // Every other context copies no size constraint at all.
    for (context in listOf(BeConversionContext.DEFAULT, BeConversionContext.LUX, BeConversionContext.SCROLL_PANE)) {
      assertEquals(listOf(null, null, null), sizes(context))
    }
    // A panel with no sizes set gives none, even in POPUP.
    assertEquals(listOf(null, null, null), BePanel().withSizeConstraints(panel(), BeConversionContext.POPUP).let {
      listOf(it.preferredSize.valueOrNull, it.minSize.valueOrNull, it.maxSize.valueOrNull)
    })
  }

  @Test
  fun `the control id wins over the data id`() {
    val control = BePanel()
    // With neither id set, the result is an empty string.
    assertEquals("", control.getControlOrDataId())
    // A numeric data id is returned as its decimal text.
    control.dataId.set(42)
    assertEquals("42", control.getControlOrDataId())
    // Once a control id is set, it is returned instead of the data id.
    control.controlId.set("ok-button")
    assertEquals("ok-button", control.getControlOrDataId())
  }

  @Test
  fun `look-and-feel colours are no custom foreground`() {
    // A ColorUIResource comes from the look and feel and counts as no custom colour, while a plain
    // Color is returned unchanged.
    assertNull(ColorUIResource(Color.RED).getCustomForeground())
    assertEquals(Color.RED, Color.RED.getCustomForeground())
  }
}
