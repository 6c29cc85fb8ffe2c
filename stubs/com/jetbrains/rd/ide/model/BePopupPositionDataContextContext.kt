// Stand-in for the protocol's model of a popup placed where the client's data context points.
package com.jetbrains.rd.ide.model

class BePopupPositionDataContextContext : BePopupPositionContext()
