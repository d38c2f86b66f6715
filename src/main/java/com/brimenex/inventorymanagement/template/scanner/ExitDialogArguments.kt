package com.brimenex.inventorymanagement.template.scanner

import android.os.Parcelable
import androidx.annotation.StringRes
import com.brimenex.inventorymanagement.R
import kotlinx.parcelize.Parcelize

/**
 * Holds the arguments for the exit dialog
 *
 * @property [title] string resource title (a.k.a., heading)
 * @property [message] string resource configuring the dialog message
 * @property [subMessage] string resource configuring the message under [message]
 * @property [cancelButtonText] string resource of the cancel button
 * @property [exitButtonText] string resource of the exit button
 */
@Parcelize
data class ExitDialogArguments(
    @StringRes val title: Int,
    @StringRes val message: Int,
    @StringRes val subMessage: Int,
    @StringRes val cancelButtonText: Int,
    @StringRes val exitButtonText: Int = R.string.exit_template_buttonText
) : Parcelable
