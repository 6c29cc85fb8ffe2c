// Stand-in for the host's virtual file system: a file or directory of the local file system.
package com.intellij.openapi.vfs;

import java.nio.file.Files;
import java.nio.file.Path;

public class VirtualFile {
  private final Path path;

  public VirtualFile(Path path) {
    this.path = path.toAbsolutePath().normalize();
  }

  public String getPath() {
    return path.toString();
  }

  public String getName() {
    return path.getFileName().toString();
  }

  public boolean isDirectory() {
    return Files.isDirectory(path);
  }

  public VirtualFile getParent() {
    Path parent = path.getParent();
    return parent == null ? null : new VirtualFile(parent);
  }

  /** Whether this file is [ancestor] or lies under it. */
  public boolean isUnder(VirtualFile ancestor) {
    return path.startsWith(ancestor.path);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof VirtualFile && ((VirtualFile)o).path.equals(path);
  }

  @Override
  public int hashCode() {
    return path.hashCode();
  }

  @Override
  public String toString() {
    return getPath();
  }
}
