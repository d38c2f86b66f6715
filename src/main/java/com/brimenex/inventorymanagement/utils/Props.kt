/*
 * Loads properties from the raw application resource into one shared instance. load must run
 * before get, which casts the stored value to T and throws for a missing key unless T is nullable.
 */
package com.brimenex.inventorymanagement.utils

import android.content.Context
import com.brimenex.inventorymanagement.R
import java.util.Properties

class Props {

    companion object {

        val propsFile = Properties()

        fun load(context: Context) {
            context.resources.openRawResource(R.raw.application).use { propsFile.load(it) }
        }

        inline fun <reified T> get(key: String): T = propsFile[key] as T
    }

}
