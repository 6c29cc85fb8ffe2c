// Stand-in for the protocol's generated model: a patch of changes to the client's documents, editors and markup.
package com.jetbrains.rd.ide.model

data class RdPatch(val changes: List<RdPatchChange>)
