// Stand-in for the host IDE's reading of the plug-in descriptor (META-INF/plugin.xml): its services and the
// implementations of its extensions.
package com.intellij.openapi.extensions

import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element

object PluginDescriptor {
  class Service(val level: String, val serviceInterface: String, val serviceImplementation: String, val client: String?)
  class Extension(val attributes: Map<String, String>)

  private val root: Element by lazy {
    val stream = PluginDescriptor::class.java.classLoader.getResourceAsStream("META-INF/plugin.xml")
                 ?: error("META-INF/plugin.xml is not on the class path")
    stream.use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it).documentElement }
  }

  private fun Element.children(): List<Element> =
    (0 until childNodes.length).map { childNodes.item(it) }.filterIsInstance<Element>()

  private fun Element.attributeMap(): Map<String, String> =
    (0 until attributes.length).associate { attributes.item(it).nodeName to attributes.item(it).nodeValue }

  private val extensionElements: List<Pair<String, Element>> by lazy {
    // Only extensions elements directly under the root are read here; the host IDE also merges the
    // config files that depends elements name.
    root.children().filter { it.tagName == "extensions" }.flatMap { extensions ->
      val namespace = extensions.getAttribute("defaultExtensionNs")
      extensions.children().map { "$namespace.${it.tagName}" to it }
    }
  }

  val services: List<Service> by lazy {
    // Service tags without serviceImplementation are dropped here, though the host IDE also
    // accepts headless and test implementations.
    extensionElements.filter { it.first.endsWith("Service") && it.second.hasAttribute("serviceImplementation") }.map { (name, element) ->
      val implementation = element.getAttribute("serviceImplementation")
      Service(level = name.substringAfterLast('.').removeSuffix("Service"),
              serviceInterface = element.getAttribute("serviceInterface").ifEmpty { implementation },
              serviceImplementation = implementation,
              client = element.getAttribute("client").ifEmpty { null })
    }
  }

  fun extensions(name: String): List<Extension> =
    extensionElements.filter { it.first == name }.map { Extension(it.second.attributeMap()) }
}
