package app.ui.theme

import androidx.compose.ui.graphics.Color

// Colours drawn on the placeholder background bg_app (#54779A) are light enough to read on it
// (white 4.7:1, TitleAccent 3.5:1, LinkColor 4.2:1, StepDoneTextColor 3.2:1); CheckCircleColor
// carries its white check mark at 5.1:1.
// Accent of the coloured title parts.
val TitleAccent = Color(0xFFB3E5FC)
val CardContainerColor = Color(0xFF1E2A3A)
val CheckCircleColor = Color(0xFF2E7D32)
val StepDoneTextColor = Color(0xFFCFD8DC)
val DrawerContainerColor = Color(0xFF0D1B2A)
val LinkColor = Color(0xFFE1F5FE)

// GradientButton: INFO runs blue, WARNING/ERROR coral; infoInactiveColor is the disabled INFO fill,
// darker than bg_app so a disabled button still shows.
val infoGradientStart = Color(0xFF4FC3F7)
val infoGradientMiddle = Color(0xFF2196F3)
val infoGradientEnd = Color(0xFF1565C0)
val infoInactiveColor = Color(0xFF37474F)
val warningGradientStart = Color(0xFFFF8A65)
val warningGradientMiddle = Color(0xFFFF7043)
val warningGradientEnd = Color(0xFFE64A19)
