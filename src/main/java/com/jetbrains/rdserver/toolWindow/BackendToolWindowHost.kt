package com.jetbrains.rdserver.toolWindow

/** The backend's side of the clients' tool windows. */
object BackendToolWindowHost {
  private val token = Any()

  /** An opaque value that only steers the tool windows' flow: non-null, their normal path. */
  fun flowToken(): Any? = token
}
