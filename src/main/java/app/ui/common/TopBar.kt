/*
 * Four composable top app bars wrap the Material 3 CenterAlignedTopAppBar, each with a transparent
 * container and white title colours so the screen behind shows through. Two of them take callbacks
 * and forward taps straight to the caller. The dropdown variant is the only one that keeps state:
 * a remembered expanded flag that opens and closes its menu. The bars share no state with each
 * other. Every icon and logo goes through AppIcon, given either an EvaIcons vector or a drawable
 * resource id.
 */
package app.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.landario.plusapp.R

import compose.icons.EvaIcons
import compose.icons.evaicons.Fill
import compose.icons.evaicons.fill.ArrowBack
import compose.icons.evaicons.fill.Menu

/**
 * The opt-in covers the experimental Material 3 top app bar here, so callers need no opt-in of
 * their own.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TopBarWithBackButton(
    title: String,
    onBackPressed: () -> Unit
) {
    // The title text gets 8dp of start padding. The back button holds no state of its own, so what
    // going back means is left to onBackPressed.
    CenterAlignedTopAppBar(
        title = {
            Text(
                title,
                modifier = Modifier.padding(start = 8.dp)
            )
        },
        navigationIcon = {
            IconButton(onClick = onBackPressed){
                AppIcon(
                    EvaIcons.Fill.ArrowBack,
                    tint = MaterialTheme.colorScheme.onBackground
                )
            }
        },
        colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
            containerColor = Color.Transparent,
            navigationIconContentColor = Color.White,
            titleContentColor = Color.White
        )
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TopBarWithDropdownMenu(
    menuItems: List<MenuItemData>
) {
    // The flag is remembered for as long as this bar stays in composition and starts false, so the
    // menu is closed when the bar first appears. If the bar leaves composition, the flag resets.
    var isExpanded by remember { mutableStateOf(false) }
    CenterAlignedTopAppBar(
        actions = {
            Box(Modifier) {
                // The icon button and the menu share this Box so the DropdownMenu is positioned
                // against the icon. Because the click toggles rather than sets, tapping the icon
                // again closes an open menu. Taps outside go through onDismissRequest instead.
                IconButton(onClick = { isExpanded = !isExpanded }){
                    AppIcon(
                        EvaIcons.Fill.Menu,
                        tint = MaterialTheme.colorScheme.onBackground
                    )
                }

                // Dropdown menu
                DropdownMenu(
                    expanded = isExpanded,
                    onDismissRequest = { isExpanded = false },
                    modifier = Modifier
                        .background(Color.Black.copy(0.9f))
                        .padding(end = 84.dp)
                ) {
                    // Items appear in list order, one per entry. An empty list still lets the menu
                    // open, just with no rows. Background is applied before the 84dp end padding,
                    // so the dark fill also covers that padding.
                    for (item in menuItems)
                        // Each click runs the item's own callback first and then closes the menu.
                        // If that callback throws, the reset of isExpanded is never reached.
                        DropdownMenuItem(
                            text = {
                                Text(
                                    item.text,
                                    color = Color.White
                                )
                            },
                            onClick = {
                                item.onClick()
                                isExpanded = false
                            },
                            modifier = Modifier.padding(horizontal = 8.dp),
                            colors = MenuDefaults.itemColors(
                                textColor = Color.White,
                                leadingIconColor = Color.White,
                                trailingIconColor = Color.White,
                            ),
                        )
                }
            }
        },
        title = {
            AppIcon(
                resId = R.drawable.logo_head,
                contentDescription = stringResource(R.string.app_name),
                tint = Color.Unspecified,
                modifier = Modifier
                    .size(100.dp, 24.dp)
                    .scale(1.8f)
            )

        },
        colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
            containerColor = Color.Transparent,
            titleContentColor = Color.White,
            actionIconContentColor = Color.White
        )
    )
}

/**
 * The menu icon only forwards the tap to onMenuClick and keeps no open or closed state here,
 * unlike the dropdown bar above. The large logo is sized at 350 by 58dp with no scale, so its
 * drawn size matches its layout size.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TopBarWithNavigationMenu(onMenuClick: () -> Unit) {
    CenterAlignedTopAppBar(
        navigationIcon = {
            IconButton(onClick = onMenuClick) {
                AppIcon(
                    EvaIcons.Fill.Menu,
                    tint = MaterialTheme.colorScheme.onBackground
                )
            }
        },
        title = {
            AppIcon(
                resId = R.drawable.logo_large_white,
                contentDescription = stringResource(R.string.app_name),
                tint = Color.Unspecified,
                modifier = Modifier.size(350.dp, 58.dp)
            )

        },
        colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
            containerColor = Color.Transparent,
            titleContentColor = Color.White,
            actionIconContentColor = Color.White
        )
    )
}

/**
 * Only the centred logo is shown, with no navigation or action slots. Scale changes drawing only,
 * so layout still reserves 100 by 24dp while the logo draws at 1.8 times that, about 180 by
 * 43.2dp, around the same centre.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TopBarWithLogo(){
    CenterAlignedTopAppBar(
        title = {
            AppIcon(
                R.drawable.logo_head,
                contentDescription = stringResource(R.string.app_name),
                tint = Color.Unspecified,
                modifier = Modifier
                    .size(100.dp, 24.dp)
                    .scale(1.8f),
            )
        },
        colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
            containerColor = Color.Transparent,
            titleContentColor = Color.White
        )
    )
}
