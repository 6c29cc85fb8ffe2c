// Stand-in for the host IDE's promises: a result that is there now or later.
package org.jetbrains.concurrency

interface Promise<T>
