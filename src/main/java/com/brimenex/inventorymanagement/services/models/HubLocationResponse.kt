/*
 * Hub location results as a list, one element per hub.
 */
package com.brimenex.inventorymanagement.services.models

typealias HubLocationResponse = ArrayList<HubLocationResponseElement>
