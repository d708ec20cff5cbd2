// Stand-in for com.novoda.merlin.ResponseCodeValidator of Merlin (novoda, network-state watch): decides whether the
// HTTP status code the endpoint answered means "internet access".
package com.novoda.merlin

fun interface ResponseCodeValidator {
    fun isResponseCodeValid(responseCode: Int): Boolean
}
