/*
 * Pairs a nullable rule message with a list of reason options.
 */
package com.brimenex.inventorymanagement.checkinout.models

data class CheckInOutReasons(val ruleMessage: String?, val options: List<CheckInOutReason>)
