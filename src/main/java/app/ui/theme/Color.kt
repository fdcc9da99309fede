package app.ui.theme

import androidx.compose.ui.graphics.Color

// Accent of the coloured title parts (also imported as ae.AccentColor).
val TitleAccent = Color(0xFF4FC3F7)
val CardContainerColor = Color(0xFF1E2A3A)
val CheckCircleColor = Color(0xFF43A047)
val StepDoneTextColor = Color(0xFFB0BEC5)
val DrawerContainerColor = Color(0xFF0D1B2A)
val LinkColor = Color(0xFF81D4FA)

// gradientButton: INFO runs blue, WARNING/ERROR coral; infoInactiveColor is the disabled INFO fill.
val infoGradientStart = Color(0xFF4FC3F7)
val infoGradientMiddle = Color(0xFF2196F3)
val infoGradientEnd = Color(0xFF1565C0)
val infoInactiveColor = Color(0xFF607D8B)
val warningGradientStart = Color(0xFFFF8A65)
val warningGradientMiddle = Color(0xFFFF7043)
val warningGradientEnd = Color(0xFFE64A19)
