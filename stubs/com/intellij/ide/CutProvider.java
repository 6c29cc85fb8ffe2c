// Stand-in for the host's cut provider: what the cut action of a context acts through.
package com.intellij.ide;

public interface CutProvider {
}
