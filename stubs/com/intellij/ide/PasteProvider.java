// Stand-in for the host's paste provider: what the paste action of a context acts through.
package com.intellij.ide;

public interface PasteProvider {
}
