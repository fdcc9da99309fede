/*
 * Shared screen scaffolding for the app's Compose UI. BaseScreen lays out a Scaffold with an
 * optional top bar, a snackbar host styled by the host state's info level, and a full-screen
 * background image with padded content on top. BaseScreenWithNavigationDrawer wraps that layout in
 * a modal drawer and passes one DrawerState and one coroutine scope to both the drawer items and
 * the top bar menu button. Both sides open or close the same drawer, and snackbars posted to the
 * passed-in host state appear on this screen.
 */
package app.ui.common

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.Image
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.NavigationDrawerItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.landario.plusapp.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import navigation.DrawerItemData
import navigation.buildDrawerItems
import app.ui.theme.Dimens
import app.ui.theme.DrawerContainerColor

/**
 * Gives BaseScreen a top bar whose menu button toggles the drawer. It holds no state of its own,
 * and the caller's scope is needed because open and close are suspending calls.
 */
@Composable
private fun BaseScreenDrawerScaffoldContent(
    snackbarHostState: SnackbarHostState,
    content: @Composable () -> Unit,
    scope: CoroutineScope,
    drawerState: DrawerState
) {
    BaseScreen(
        topBar = {

            TopBarWithNavigationMenu(
                onMenuClick = {
                    scope.launch {
                        // The choice is made when the click is handled: an open drawer is closed,
                        // and any other state opens it.
                        if (drawerState.isOpen) {
                            drawerState.close()
                        } else {
                            drawerState.open()
                        }
                    }
                }
            )
        },
        snackbarHostState = snackbarHostState,
        content = content
    )
}

/**
 * All parameters have defaults: both flags false, the drawer closed, and a snackbar host
 * remembered here. Callers pass drawerState or snackbarHostState when they need to control the
 * drawer or post snackbars themselves.
 */
@Composable
fun BaseScreenWithNavigationDrawer(
    isActivated: Boolean = false,
    hasAnySession: Boolean = false,
    drawerState: DrawerState = rememberDrawerState(initialValue = DrawerValue.Closed),
    snackbarHostState: SnackbarHostState = remember { SnackbarHostState() },
    content: @Composable () -> Unit
) {
    val context = LocalContext.current
    // This scope belongs to this composition, so drawer coroutines still running when the screen
    // leaves composition are cancelled.
    val scope = rememberCoroutineScope()

    // The drawer items are built inside drawerContent from the context and both flags. When either
    // flag changes, the menu shows the new item list the next time it recomposes.
    ModalNavigationDrawer(
        drawerContent = {
            val drawerItems = buildDrawerItems(
                context = context,
                isActivated = isActivated,
                hasAnySession = hasAnySession
            )
            NavigationDrawerContent(
                drawerItems = drawerItems,
                onItemClick = { item ->
                    scope.launch {
                        // snapTo closes the drawer at once with no animation, so the item's action
                        // starts only after the drawer is already closed.
                        drawerState.snapTo(DrawerValue.Closed)
                        // This runs in the same coroutine after snapTo returns. If the scope is
                        // cancelled before that, the action is skipped.
                        item.onClick()
                    }
                }
            )
        },
        drawerState = drawerState
    ) {
        BaseScreenDrawerScaffoldContent(
            snackbarHostState = snackbarHostState,
            content = content,
            scope = scope,
            drawerState = drawerState
        )
    }
}

/**
 * A null topBar leaves the Scaffold's top bar slot empty. The default snackbar host is remembered
 * at each call site, so a caller that shows snackbars must pass the same host state it posts to.
 */
@Composable
fun BaseScreen(
    topBar: @Composable (() -> Unit)? = null,
    snackbarHostState: SnackbarHostState = remember { SnackbarHostState() },
    content: @Composable () -> Unit
) {
    val bg = painterResource(R.drawable.bg_app)

    Scaffold(
        topBar = { topBar?.invoke() },
        snackbarHost = {

            SnackbarHost(
                hostState = snackbarHostState,
                modifier = Modifier.padding(bottom = Dimens.snackbarBottomPadding)
            ) { data ->

                val level = snackbarHostState.currentInfoLevel
                    ?: AlertLevel.INFO

                // The snackbar style comes from currentInfoLevel on the same host state, not
                // from the snackbar data. When that returns null, the snackbar falls back to INFO.
                AlertSnackbar(
                    level = level,
                    message = data.visuals.message,
                    actionLabel = data.visuals.actionLabel,
                    onAction = { data.performAction() }
                )
            }
        }
    ) { innerPadding ->

        Box(modifier = Modifier.fillMaxSize()) {

            // The image is drawn first in the Box, so the Column stacks on top of it. It ignores
            // innerPadding, so it also fills the area under the top bar. Crop fills the whole
            // screen by cutting off the edges instead of leaving bars.
            Image(
                painter = bg,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )

            // innerPadding keeps the content clear of the Scaffold's bars, and a further 24 dp
            // margin is added on each side.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .padding(horizontal = 24.dp)
            ) {
                content()
            }
        }
    }
}

/**
 * Builds the drawer sheet: 80% of the window width, a header logo, then one row per item in list
 * order. An empty list shows only the header and the spacer.
 */
@Composable
fun NavigationDrawerContent(
    drawerItems: List<DrawerItemData>,
    onItemClick: (DrawerItemData) -> Unit
) {
    // containerSize is in pixels, and converting it with the current density gives dp. For
    // example, 1080 px at density 2.625 is about 411 dp, which gives a drawer of about 329 dp.
    val windowWidth = with(LocalDensity.current) { LocalWindowInfo.current.containerSize.width.toDp() }
    val drawerWidth = windowWidth * 0.8f

    // Padding by the union of these insets keeps the sheet clear of the status bar, display cutout
    // and navigation bar, using the largest of them on each side.
    ModalDrawerSheet(
        modifier = Modifier
            .width(drawerWidth)
            .fillMaxHeight()
            .windowInsetsPadding(
                WindowInsets.statusBars
                    .union(WindowInsets.displayCutout)
                    .union(WindowInsets.navigationBars)
            ),
        drawerContainerColor = DrawerContainerColor,
        drawerContentColor = Color.White
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(12.dp), // khoảng cách mép ngoài
        ) {

            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp)
                    .padding(start = 8.dp),
                contentAlignment = Alignment.CenterStart
            ) {
                Image(
                    painter = painterResource(id = R.drawable.logo_header),
                    contentDescription = null,
                    modifier = Modifier
                        .width(100.dp)
                        .height(30.dp),
                )
            }
            Spacer(modifier = Modifier.height(8.dp))

            // selected is false for every row, so each item draws with the unselected colors: a
            // transparent container with white text and icon. A click hands the item back to
            // onItemClick.
            drawerItems.forEach { item ->
                NavigationDrawerItem(
                    label = {
                        Text(
                            text = item.text,
                            color = Color.White,
                            style = MaterialTheme.typography.bodyMedium.copy(fontSize = 20.sp)
                        )
                    },
                    selected = false,
                    onClick = { onItemClick(item) },
                    icon = item.icon,
                    modifier = Modifier.padding(vertical = 8.dp),
                    colors = NavigationDrawerItemDefaults.colors(
                        selectedContainerColor = Color.Gray.copy(alpha = 0.3f),
                        unselectedContainerColor = Color.Transparent,
                        selectedIconColor = Color.White,
                        unselectedIconColor = Color.White,
                        selectedTextColor = Color.White,
                        unselectedTextColor = Color.White
                    )
                )
            }
        }
    }
}
