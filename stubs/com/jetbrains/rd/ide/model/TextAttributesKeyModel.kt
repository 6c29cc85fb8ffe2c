// Stand-in for the protocol's generated model of a text attributes key, named by its external name.
package com.jetbrains.rd.ide.model

data class TextAttributesKeyModel(val externalName: String)
