/*
 * Names each screen or workflow that FragmentHelper can open as a fragment.
 */
package com.brimenex.inventorymanagement.navigation

enum class NavigationIdentifiers {
    FacilitySearch,
    Assignment,
    InventoryScan,
    BatteryManagement,
    Departure,
    Arrival,
    Exercise,
    BatteryCheck,
    BatteryCharge,
}
