/*
 * Holds everything a level-colored alert dialog needs: visibility, title and message text, alert
 * level, button labels and the callbacks for the positive, negative and dismiss actions.
 */
package app.ui.common

data class DialogState(
    val visible: Boolean = false,
    val title: String = "",
    val message: String = "",
    val level: AlertLevel = AlertLevel.INFO,
    val showPositiveButton: Boolean = true,
    val positiveButtonText: String = "",
    val onPositiveButtonClick: () -> Unit = {},
    val negativeButtonText: String = "",
    val onNegativeButtonClick: () -> Unit = {},
    val onDismiss: () -> Unit = {}
) {
    companion object {
        /**
         * Repeats the constructor defaults, so it gives a hidden dialog with empty text, the INFO
         * level and callbacks that do nothing.
         */
        val DEFAULT = DialogState(
            visible = false,
            title = "",
            message = "",
            level = AlertLevel.INFO,
            showPositiveButton = true,
            positiveButtonText = "",
            onPositiveButtonClick = {},
            negativeButtonText = "",
            onNegativeButtonClick = {},
            onDismiss = {}
        )
    }
}
