/*
 * Declares one compile-time constant, SERVICE_TOKEN, in a companion object so any code can read it
 * without an instance.
 */
package com.alsatro.ajcrm.Utils

class AppLevelConstant {
    companion object{
        const val SERVICE_TOKEN = ""
    }
}
