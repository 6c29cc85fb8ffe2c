// Stand-in for the host's navigatable items (a tree node the user can go to).
package com.intellij.pom;

public interface Navigatable {
}
