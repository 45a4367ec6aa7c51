// Stand-in for the chat SDK, which is not served here, written from the app's calls: the chat SDK's
// exceptions (com.sendbird.android.exception). The calls are those of the app and the tree's SDK files.
package com.sendbird.android.exception

public open class SendbirdException(message: String?, cause: Throwable?, public val code: Int) :
    Exception(message, cause) {
    @JvmOverloads
    public constructor(message: String?, code: Int = 0) : this(message, null, code)
    @JvmOverloads
    public constructor(cause: Throwable, code: Int = 0) : this(cause.message, cause, code)
}

public class SendbirdInvalidArgumentsException(message: String) : SendbirdException(message)
