// Stand-in for the protocol's generated diagnostics models: the host's project fingerprints.
package com.jetbrains.codeWithMe.model

data class FingerprintsData(val fingerprints: List<String>)
