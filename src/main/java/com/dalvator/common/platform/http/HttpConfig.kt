/*
 * Holds the production and test base hosts and the status code the server uses for an invalid
 * token.
 */
package com.dalvator.common.platform.http

object HttpConfig {

    const val MAIN_HOST = "https://www.edu-platform.example/"

    const val TEST_MAIN_HOST = "http://ss1.edu-platform.example/"

    const val ERR_CODE_TOKEN_INVALID = 110

}
