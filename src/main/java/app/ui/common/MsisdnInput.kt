/*
 * A single-line phone-number field that hands every edit straight to onValueChange without
 * checking it. The field shows only the value it is given, so the caller's state decides the text.
 * It asks for the phone keyboard with a Done action and uses white text and borders, the unfocused
 * border at 60% alpha.
 */
package app.ui.common

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue

/**
 * Phone number field (calling-code prefix included); the caller filters and validates the text.
 */
@Composable
fun MsisdnInput(
    modifier: Modifier,
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    enabled: Boolean
) {
    // TextFieldValue holds the selection as well as the text, so a caller that rewrites the text
    // should set the cursor too.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        enabled = enabled,
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone, imeAction = ImeAction.Done),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = Color.White,
            unfocusedTextColor = Color.White,
            focusedBorderColor = Color.White,
            unfocusedBorderColor = Color.White.copy(alpha = 0.6f)
        )
    )
}
