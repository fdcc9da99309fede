package app.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** Large spaced digits of a shown one-time code. */
val Typography.otpCode: TextStyle
    get() = displayMedium.copy(fontWeight = FontWeight.Bold, letterSpacing = 4.sp)

val Typography.snackbarText: TextStyle
    get() = bodyMedium

/** The pending number on the activation login screen (compose-material typography). */
fun androidx.compose.material.Typography.newMsisdnTextStyle(): TextStyle =
    h5.copy(fontWeight = FontWeight.Bold)
