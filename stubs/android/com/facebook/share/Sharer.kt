// Stand-in for Facebook's Sharer (the Facebook SDK is not served here): a finished share's result.
package com.facebook.share

interface Sharer {
    class Result(val postId: String?)
}
