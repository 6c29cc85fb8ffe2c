// Stand-in for the host IDE's logger: writes each line with its level and category to standard error.
// Debug and trace lines are written only when the system property "host.log.debug" is "true".
package com.intellij.openapi.diagnostic;

public class Logger {
  private final String category;

  protected Logger(String category) {
    this.category = category;
  }

  public static Logger getInstance(Class<?> cl) {
    return getInstance("#" + cl.getName());
  }

  public static Logger getInstance(String category) {
    return new Logger(category);
  }

  public boolean isDebugEnabled() {
    return Boolean.getBoolean("host.log.debug");
  }

  /**
   * Trace follows the debug switch here, whereas the host IDE enables trace as a separate, finer
   * level per category.
   */
  public boolean isTraceEnabled() {
    return isDebugEnabled();
  }

  public void trace(String message) {
    if (isTraceEnabled()) log("TRACE", message, null);
  }

  public void debug(String message) {
    debug(message, null);
  }

  public void debug(String message, Throwable t) {
    if (isDebugEnabled()) log("DEBUG", message, t);
  }

  public void info(String message) {
    log("INFO", message, null);
  }

  public void warn(String message) {
    warn(message, null);
  }

  public void warn(Throwable t) {
    warn(String.valueOf(t), t);
  }

  public void warn(String message, Throwable t) {
    log("WARN", message, t);
  }

  public void error(String message) {
    error(message, (Throwable)null);
  }

  public void error(Throwable t) {
    error(String.valueOf(t), t);
  }

  /**
   * Errors are only printed here, whereas the host IDE also reports them as internal errors and
   * fails tests on them.
   */
  public void error(String message, Throwable t) {
    log("ERROR", message, t);
  }

  private void log(String level, String message, Throwable t) {
    System.err.println(level + " - " + category + " - " + message);
    if (t != null) t.printStackTrace();
  }

  public void trace(Throwable t) {
    if (isTraceEnabled()) log("TRACE", String.valueOf(t), t);
  }
}
