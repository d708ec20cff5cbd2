package com.dalvator.common.utils

/**
 * One device contact with one of its phone numbers.
 */
data class PhoneContacts(val userName: String?, val number: String)
