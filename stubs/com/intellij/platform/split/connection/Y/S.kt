// Stand-in for the host's connection layer (obfuscated name kept): the answer a client's wire gets.
package com.intellij.platform.split.connection.Y

enum class S { ACCEPTED, USER_DECLINED, GUEST_LIMIT_REACHED, PASSWORD_REQUIRED, DECLINED }
