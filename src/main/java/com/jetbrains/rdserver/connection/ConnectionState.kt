package com.jetbrains.rdserver.connection

/** The host's decision on a connecting client, before a wire is chosen for it. */
enum class ConnectionState { USER_DECLINED, LIMIT_REACHED, SUCCESS, WAITING_FRONTEND }
