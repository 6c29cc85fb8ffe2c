// Stand-in for the host's modules: a named part of a project, described by its module file.
package com.intellij.openapi.module;

public interface Module {
  String getName();
}
