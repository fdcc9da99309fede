/*
 * Holds ten ready-built drawing lambdas of type (l_2, Int) -> Unit for the top bar: three icons,
 * three logo boxes and four that call other bar functions. Each one is made once by h_2.b from a
 * fixed int key and a body, and is then shared by every caller. Every body has the same shape: it
 * asks composer.A whether to run, wraps its work in a v_2.Y and v_2.X pair when v_2.P() allows,
 * and otherwise calls only composer.x(). The logo bodies run a fixed setup between composer.r()
 * and composer.Q() around one m0_2.c call. The bar bodies keep their empty click handlers through
 * composer.f() and composer.K().
 */
package app.ui.common

import androidx.compose.foundation.layout.j_2
import androidx.compose.foundation.layout.t_2
import androidx.compose.foundation.layout.y_2
import androidx.compose.runtime.i5_2
import androidx.compose.runtime.l_2
import androidx.compose.runtime.v_2

import app.ui.theme.Dimens

import com.landario.plusapp.R

import f1.h_2

import j2.g_2

import k1.e_2
import k1.k_2
import k1.m_2

import p2.d_2
import p2.f_2

import r0.a_2
import r0.b_2

import r1.g0_2

import t0.i_2

import v.m0_2

import v0.l0_2

/**
 * Because these are vals on an object, each h_2.b call runs once, when the object is first used,
 * and every reader of a property gets that same lambda instance.
 */
object TopBarSingletons {

    // Lambda para el icono del botón de retroceso
    val backIconLambda: (l_2, Int) -> Unit = h_2.b(
        2085418487,
        false,
        { composer: l_2, changed: Int ->
            if (composer.A((changed and 3) != 2, changed and 1)) {
                // This branch runs only when composer.A returns true. Its first argument is false
                // only when the two low bits of changed are 10, as for changed = 2 or 6, and true
                // for 0, 1 or 3. Its second argument is 1 for odd changed and 0 for even.
                if (v_2.P()) {
                    // v_2.Y receives the same key that was given to h_2.b above, the incoming
                    // changed value and a fixed label.
                    v_2.Y(2085418487, changed, -1, "com.example.app.ui.common.ComposableSingletons\$TopBarKt.lambda\$2085418487.<anonymous> (TopBar.kt:60)")
                }

                // The Back string resource from f_2.a goes in the second slot, where
                // menuIconLambda and iconLambda pass null, and the flag is 3072 here against 3120
                // there.
                l0_2.b(
                    s0.a_2.a(a_2.a),
                    f_2.a(R.string.General_ButtonTitle_Back, composer, 6),
                    null,
                    g0_2.b.g(),
                    composer,
                    3072,
                    4
                )

                // This is paired with the v_2.Y call above under the same v_2.P() test, so edit or
                // remove the two together.
                if (v_2.P()) {
                    v_2.X()
                }
            } else {
                // Reached when composer.A returns false: the whole body, l0_2.b included, is
                // skipped and only composer.x() runs.
                composer.x()
            }
        }
    ) as (l_2, Int) -> Unit

    /**
     * Same shape as backIconLambda, but its l0_2.b call gets i_2.a(b_2.a.a()) as the first
     * argument and no string.
     */
    val menuIconLambda: (l_2, Int) -> Unit = h_2.b(
        -581850122,
        false,
        { composer: l_2, changed: Int ->
            if (composer.A((changed and 3) != 2, changed and 1)) {
                if (v_2.P()) {
                    v_2.Y(-581850122, changed, -1, "com.example.app.ui.common.ComposableSingletons\$TopBarKt.lambda\$-581850122.<anonymous> (TopBar.kt:102)")
                }

                // This differs from iconLambda's call only in building the first argument with
                // i_2.a rather than t0.h_2.a.
                l0_2.b(
                    i_2.a(b_2.a.a()),
                    null,
                    null,
                    g0_2.b.g(),
                    composer,
                    3120,
                    4
                )

                if (v_2.P()) {
                    v_2.X()
                }
            } else {
                composer.x()
            }
        }
    ) as (l_2, Int) -> Unit

    // Lambda para el logo del header
    val headerLogoLambda: (l_2, Int) -> Unit = h_2.b(
        -929898201,
        false,
        { composer: l_2, changed: Int ->
            if (composer.A((changed and 3) != 2, changed and 1)) {
                if (v_2.P()) {
                    v_2.Y(-929898201, changed, -1, "com.example.app.ui.common.ComposableSingletons\$TopBarKt.lambda\$-929898201.<anonymous> (TopBar.kt:193)")
                }

                // The modifier starts from y_2.h on m_2.a_5 and goes through t_2.p with
                // g3.h_2.s(16). logoLambda omits the t_2.p step and largeLogoLambda uses 32; that
                // is the only difference among the three logo lambdas.
                val outerBoxModifier = t_2.p(y_2.h(m_2.a_5, 0.0f, 1, null), 0.0f, 0.0f, g3.h_2.s(16), 0.0f, 11, null)

                // Caja expandida: crea el nodo de layout y le aplica medida, locales y modificador
                val measurePolicy = androidx.compose.foundation.layout.e_2.i(e_2.a.o(), false)
                // This value is read before composer.r() runs, and the hash test further down
                // compares against it.
                val compositeKeyHash = androidx.compose.runtime.h_2.b(composer, 0).hashCode()
                val localMap = composer.E()
                // The composer and outerBoxModifier both go into k_2.e here, before composer.r()
                // is called.
                val materializedModifier = k_2.e(composer, outerBoxModifier)
                val nodeFactory = g_2.m.a()
                // Only a null from composer.u() leads to the h_2.d() call. There is no else
                // branch, so the steps that follow run in both cases.
                if (composer.u() == null) {
                    androidx.compose.runtime.h_2.d()
                }
                // composer.r() is matched by composer.Q() after the m0_2.c call. An early return
                // placed between them would skip composer.Q().
                composer.r()
                // When composer.m() is true, nodeFactory is passed to composer.C. Otherwise
                // composer.H() is called and nodeFactory goes unused.
                if (composer.m()) {
                    composer.C(nodeFactory)
                } else {
                    composer.H()
                }
                // The updater from i5_2.a receives three values through i5_2.b, each paired with
                // its own g_2.m getter: measurePolicy with c(), localMap with e(), and later
                // materializedModifier with d().
                val updater = i5_2.a(composer)
                i5_2.b(updater, measurePolicy, g_2.m.c())
                i5_2.b(updater, localMap, g_2.m.e())
                val setCompositeKeyHash = g_2.m.b()
                // The hash is written only when updater.m() is true or the stored updater.f()
                // differs. A stored 42 and a new 42 with m() false skip both calls; a stored 42
                // and a new 57 run K and then F.
                if (updater.m() || updater.f() != compositeKeyHash) {
                    updater.K(compositeKeyHash)
                    updater.F(compositeKeyHash, setCompositeKeyHash)
                }
                // The modifier is applied last, after the hash step, so keep it below that block.
                i5_2.b(updater, materializedModifier, g_2.m.d())

                // Draws R.drawable.logo_header from d_2.c, sized by y_2.s with Dimens.logoWidth
                // and then y_2.i with Dimens.logoHeight, and placed through j_2.a.a with
                // e_2.a.e(). The same call appears unchanged in all three logo lambdas.
                m0_2.c(
                    d_2.c(R.drawable.logo_header, composer, 6),
                    null,
                    j_2.a.a(y_2.i(y_2.s(m_2.a_5, Dimens.logoWidth), Dimens.logoHeight), e_2.a.e()),
                    null,
                    null,
                    0.0f,
                    null,
                    composer,
                    48,
                    120
                )
                // This ends the section opened by composer.r() and must stay after m0_2.c.
                composer.Q()

                if (v_2.P()) {
                    v_2.X()
                }
            } else {
                composer.x()
            }
        }
    ) as (l_2, Int) -> Unit

    // Lambda para el logo del header
    val logoLambda: (l_2, Int) -> Unit = h_2.b(
        1227766734,
        false,
        { composer: l_2, changed: Int ->
            if (composer.A((changed and 3) != 2, changed and 1)) {
                if (v_2.P()) {
                    v_2.Y(1227766734, changed, -1, "com.example.app.ui.common.ComposableSingletons\$TopBarKt.lambda\$1227766734.<anonymous> (TopBar.kt:84)")
                }

                // The modifier is only y_2.h on m_2.a_5, with no t_2.p step; otherwise this body
                // repeats headerLogoLambda step for step.
                val boxModifier = y_2.h(m_2.a_5, 0.0f, 1, null)

                // Caja expandida: crea el nodo de layout y le aplica medida, locales y modificador
                val measurePolicy = androidx.compose.foundation.layout.e_2.i(e_2.a.o(), false)
                val compositeKeyHash = androidx.compose.runtime.h_2.b(composer, 0).hashCode()
                val localMap = composer.E()
                val materializedModifier = k_2.e(composer, boxModifier)
                val nodeFactory = g_2.m.a()
                if (composer.u() == null) {
                    androidx.compose.runtime.h_2.d()
                }
                composer.r()
                if (composer.m()) {
                    composer.C(nodeFactory)
                } else {
                    composer.H()
                }
                val updater = i5_2.a(composer)
                i5_2.b(updater, measurePolicy, g_2.m.c())
                i5_2.b(updater, localMap, g_2.m.e())
                val setCompositeKeyHash = g_2.m.b()
                // This is the same conditional hash write as in headerLogoLambda: it is skipped
                // when m() is false and the stored value already equals compositeKeyHash.
                if (updater.m() || updater.f() != compositeKeyHash) {
                    updater.K(compositeKeyHash)
                    updater.F(compositeKeyHash, setCompositeKeyHash)
                }
                i5_2.b(updater, materializedModifier, g_2.m.d())

                m0_2.c(
                    d_2.c(R.drawable.logo_header, composer, 6),
                    null,
                    j_2.a.a(y_2.i(y_2.s(m_2.a_5, Dimens.logoWidth), Dimens.logoHeight), e_2.a.e()),
                    null,
                    null,
                    0.0f,
                    null,
                    composer,
                    48,
                    120
                )
                // This ends the composer.r() section above; the image call must stay before it.
                composer.Q()

                if (v_2.P()) {
                    v_2.X()
                }
            } else {
                composer.x()
            }
        }
    ) as (l_2, Int) -> Unit

    // Lambda para la barra superior con título
    private val titleLambda: (l_2, Int) -> Unit = h_2.b(
        248317848,
        false,
        { composer: l_2, changed: Int ->
            if (composer.A((changed and 3) != 2, changed and 1)) {
                if (v_2.P()) {
                    v_2.Y(248317848, changed, -1, "com.example.app.ui.common.ComposableSingletons\$TopBarKt.lambda\$248317848.<anonymous> (TopBar.kt:217)")
                }

                // La lambda vacía se recuerda en la composición
                var onBackClick = composer.f()
                // composer.f() is read first. Only when it returns the l_2.a.a() value is a new
                // empty lambda made and stored with composer.K; otherwise whatever composer.f()
                // returned is passed on, cast to () -> Unit.
                if (onBackClick === l_2.a.a()) {
                    onBackClick = {}
                    composer.K(onBackClick)
                }

                // Passes the fixed text "Title" and the handler above, which does nothing when
                // made here.
                TopBarWithBackButton("Title", onBackClick as () -> Unit, composer, 54)

                if (v_2.P()) {
                    v_2.X()
                }
            } else {
                composer.x()
            }
        }
    ) as (l_2, Int) -> Unit

    // Lambda para el logo del header
    val largeLogoLambda: (l_2, Int) -> Unit = h_2.b(
        1250208053,
        false,
        { composer: l_2, changed: Int ->
            if (composer.A((changed and 3) != 2, changed and 1)) {
                if (v_2.P()) {
                    v_2.Y(1250208053, changed, -1, "com.example.app.ui.common.ComposableSingletons\$TopBarKt.lambda\$1250208053.<anonymous> (TopBar.kt:156)")
                }

                // Same as headerLogoLambda's modifier, but with g3.h_2.s(32) in place of 16.
                val centerBoxModifier = t_2.p(y_2.h(m_2.a_5, 0.0f, 1, null), 0.0f, 0.0f, g3.h_2.s(32), 0.0f, 11, null)

                // Caja expandida: crea el nodo de layout y le aplica medida, locales y modificador
                val measurePolicy = androidx.compose.foundation.layout.e_2.i(e_2.a.o(), false)
                val compositeKeyHash = androidx.compose.runtime.h_2.b(composer, 0).hashCode()
                val localMap = composer.E()
                val materializedModifier = k_2.e(composer, centerBoxModifier)
                val nodeFactory = g_2.m.a()
                if (composer.u() == null) {
                    androidx.compose.runtime.h_2.d()
                }
                composer.r()
                if (composer.m()) {
                    composer.C(nodeFactory)
                } else {
                    composer.H()
                }
                val updater = i5_2.a(composer)
                i5_2.b(updater, measurePolicy, g_2.m.c())
                i5_2.b(updater, localMap, g_2.m.e())
                val setCompositeKeyHash = g_2.m.b()
                if (updater.m() || updater.f() != compositeKeyHash) {
                    updater.K(compositeKeyHash)
                    // As in the other logo lambdas, K runs before F, and both get the same
                    // compositeKeyHash.
                    updater.F(compositeKeyHash, setCompositeKeyHash)
                }
                i5_2.b(updater, materializedModifier, g_2.m.d())

                m0_2.c(
                    d_2.c(R.drawable.logo_header, composer, 6),
                    null,
                    j_2.a.a(y_2.i(y_2.s(m_2.a_5, Dimens.logoWidth), Dimens.logoHeight), e_2.a.e()),
                    null,
                    null,
                    0.0f,
                    null,
                    composer,
                    48,
                    120
                )
                composer.Q()

                if (v_2.P()) {
                    v_2.X()
                }
            } else {
                composer.x()
            }
        }
    ) as (l_2, Int) -> Unit

    val iconLambda: (l_2, Int) -> Unit = h_2.b(
        -309078602,
        false,
        { composer: l_2, changed: Int ->
            if (composer.A((changed and 3) != 2, changed and 1)) {
                if (v_2.P()) {
                    v_2.Y(-309078602, changed, -1, "com.example.app.ui.common.ComposableSingletons\$TopBarKt.lambda\$-309078602.<anonymous> (TopBar.kt:173)")
                }

                // Like menuIconLambda's call, with t0.h_2.a wrapping b_2.a.a() instead of i_2.a.
                l0_2.b(
                    t0.h_2.a(b_2.a.a()),
                    null,
                    null,
                    g0_2.b.g(),
                    composer,
                    3120,
                    4
                )

                if (v_2.P()) {
                    v_2.X()
                }
            } else {
                composer.x()
            }
        }
    ) as (l_2, Int) -> Unit

    // Lambda para el menú con opciones
    private val menuLambda: (l_2, Int) -> Unit = h_2.b(
        1255091233,
        false,
        { composer: l_2, changed: Int ->
            if (composer.A((changed and 3) != 2, changed and 1)) {
                if (v_2.P()) {
                    v_2.Y(1255091233, changed, -1, "com.example.app.ui.common.ComposableSingletons\$TopBarKt.lambda\$1255091233.<anonymous> (TopBar.kt:228)")
                }

                // Las lambdas vacías se recuerdan en la composición
                var onSettingsClick = composer.f()
                // Keep the three read-or-store steps in this order. composer.f() takes no key, so
                // each call is told apart from the others only by when it runs.
                if (onSettingsClick === l_2.a.a()) {
                    onSettingsClick = {}
                    composer.K(onSettingsClick)
                }
                var onAboutClick = composer.f()
                if (onAboutClick === l_2.a.a()) {
                    onAboutClick = {}
                    composer.K(onAboutClick)
                }
                var onHelpClick = composer.f()
                if (onHelpClick === l_2.a.a()) {
                    onHelpClick = {}
                    composer.K(onHelpClick)
                }

                // The list order Settings, About, Help fixes the order of items handed to
                // TopBarWithDropdownMenu. Every handler made here is an empty lambda.
                val menuItems = listOf(
                    MenuItemData("Settings", onSettingsClick as () -> Unit),
                    MenuItemData("About", onAboutClick as () -> Unit),
                    MenuItemData("Help", onHelpClick as () -> Unit)
                )

                TopBarWithDropdownMenu(menuItems, composer, 0)

                if (v_2.P()) {
                    v_2.X()
                }
            } else {
                composer.x()
            }
        }
    ) as (l_2, Int) -> Unit

    private val topBarWithActionLambda: (l_2, Int) -> Unit = h_2.b(
        -1289414210,
        false,
        { composer: l_2, changed: Int ->
            if (composer.A((changed and 3) != 2, changed and 1)) {
                if (v_2.P()) {
                    v_2.Y(-1289414210, changed, -1, "com.example.app.ui.common.ComposableSingletons\$TopBarKt.lambda\$-1289414210.<anonymous> (TopBar.kt:242)")
                }

                // La lambda vacía se recuerda en la composición
                var onActionClick = composer.f()
                // This is the same read-or-store step as in titleLambda, with a single handler.
                if (onActionClick === l_2.a.a()) {
                    onActionClick = {}
                    composer.K(onActionClick)
                }

                // The only inputs are the empty handler, the composer and the flag 6.
                TopBarWithAction(onActionClick as () -> Unit, composer, 6)

                if (v_2.P()) {
                    v_2.X()
                }
            } else {
                composer.x()
            }
        }
    ) as (l_2, Int) -> Unit

    private val actionLambda: (l_2, Int) -> Unit = h_2.b(
        1395444838,
        false,
        { composer: l_2, changed: Int ->
            if (composer.A((changed and 3) != 2, changed and 1)) {
                if (v_2.P()) {
                    v_2.Y(1395444838, changed, -1, "com.example.app.ui.common.ComposableSingletons\$TopBarKt.lambda\$1395444838.<anonymous> (TopBar.kt:252)")
                }

                // Nothing is stored here, and no argument is passed besides the composer and 0, so
                // all content comes from DefaultTopBar.
                DefaultTopBar(composer, 0)

                if (v_2.P()) {
                    v_2.X()
                }
            } else {
                composer.x()
            }
        }
    ) as (l_2, Int) -> Unit
}
