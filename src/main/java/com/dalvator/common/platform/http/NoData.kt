/*
 * Declares an empty class with no members and no behaviour.
 */
package com.dalvator.common.platform.http

class NoData
