// Stand-in for the protocol's generated model: one change of a patch.
package com.jetbrains.rd.ide.model

abstract class RdPatchChange
