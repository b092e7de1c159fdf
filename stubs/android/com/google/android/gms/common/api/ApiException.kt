// Stand-in for Play services' ApiException (not served here): a failed call with its status code.
package com.google.android.gms.common.api

class ApiException(val statusCode: Int) : Exception("$statusCode: ")
