package ui

/**
 * Level of a toast shown by PlusAppBaseActivity.showToast: picks the info or error toast layout.
 */
enum class ToastLevel {
    INFO,
    ERROR
}
