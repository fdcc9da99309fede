/*
 * Draws a snackbar whose background color follows an alert level, and shows snackbars through a
 * host while recording that level. The level lives in one file-level Compose state rather than in
 * each host, so the showing helper and the drawing code can share it. The level is set first, then
 * any visible snackbar is dismissed, then the new one is shown and awaited.
 */
package app.ui.common

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarDefaults
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.ui.theme.snackbarText

// Snackbar 레벨 상태를 저장하기 위한 변수
private val levelState = mutableStateOf<AlertLevel?>(null)

// 레벨에 따른 색상을 적용하는 커스텀 Snackbar 컴포넌트
@Composable
fun AlertSnackbar(
    level: AlertLevel? = AlertLevel.INFO,
    message: String,
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null
) {
    // WARNING and ERROR both use the theme's error color. A null level reaches the else branch and
    // throws, even though the parameter type allows null.
    val snackbarColor = when (level) {
        AlertLevel.INFO -> SnackbarDefaults.color
        AlertLevel.WARNING -> MaterialTheme.colorScheme.error
        AlertLevel.ERROR -> MaterialTheme.colorScheme.error
        else -> throw NoWhenBranchMatchedException()
    }
    // The action button appears only when both a label and a callback are given. With just one of
    // them there is no action slot.
    Snackbar(
        modifier = Modifier
            .padding(horizontal = 16.dp), // 스낵바와 화면 가장자리 사이에 좌우 여백 추가
        action = if (actionLabel != null && onAction != null) {
            {
                TextButton(onClick = onAction) {
                    Text(actionLabel, color = SnackbarDefaults.actionColor)
                }
            }
        } else null,
        containerColor = snackbarColor // 레벨에 따른 배경색
    ) {
        Text(
            text = message,
            style = MaterialTheme.typography.snackbarText
        )
    }
}

// SnackbarHostState 확장 프로퍼티로 현재 레벨을 읽고 씀
var SnackbarHostState.currentInfoLevel: AlertLevel?
    get() = levelState.value
    set(value) {
        // The receiver is ignored. Every SnackbarHostState reads and writes the same single level
        // value.
        levelState.value = value
    }

suspend fun SnackbarHostState.showSnackbarWithLevel(
    message: String,
    level: AlertLevel = AlertLevel.INFO,
    withDismissAction: Boolean = false,
    duration: SnackbarDuration = SnackbarDuration.Short,
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null
): SnackbarResult {
    // The level is stored before showing, so code that draws the new snackbar sees its level
    // rather than the previous one.
    this.currentInfoLevel = level
    // 기존 스낵바가 있으면 닫음
    this.currentSnackbarData?.dismiss()
    // 새로운 스낵바를 표시하고 결과를 반환
    val result = this.showSnackbar(
        message = message,
        actionLabel = actionLabel,
        withDismissAction = withDismissAction,
        duration = duration
    )
    // showSnackbar suspends until the snackbar leaves the screen. The callback runs only when the
    // user pressed the action, not on timeout or dismissal.
    if (result == SnackbarResult.ActionPerformed && onAction != null) {
        onAction()
    }
    return result
}
