// Stand-in for the host's copy provider: what the copy action of a context acts through.
package com.intellij.ide;

public interface CopyProvider {
}
