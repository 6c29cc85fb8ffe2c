// Stand-in for the host's delete provider: what the delete action of a context acts through.
package com.intellij.ide;

public interface DeleteProvider {
}
