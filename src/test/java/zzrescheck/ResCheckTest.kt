package zzrescheck

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.PopupMenu
import androidx.test.core.app.ApplicationProvider
import app.res.LayoutIds
import app.res.StringIds
import app.ui.binding.*
import com.landario.plusapp.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResCheckTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun everything() {
        val ctx = ContextThemeWrapper(app, R.style.Theme_Landario_ActionBar)
        val inf = LayoutInflater.from(ctx)
        AdditionalChallengeRowBinding.inflate(inf, null, false)
        ModalConfirmBinding.inflate(inf, null, false)
        ModalSessionDetailBinding.inflate(inf, null, false)
        SessionActivityBinding.inflate(inf, null, false)
        SessionRowItemBinding.inflate(inf, null, false)
        TotpLayoutBinding.inflate(inf, null, false)
        TotpRowItemBinding.inflate(inf, null, false)
        TouchAcceptBinding.inflate(inf, null, false)
        for (l in listOf(R.layout.main, R.layout.landario_toast_error, R.layout.landario_toast_info, R.layout.otp_main,
                R.layout.view_otp_enter_offline_challenge, R.layout.view_otp_show_offline, R.layout.debug_layout,
                R.layout.settings_help, R.layout.session_fragment)) assertNotNull(inf.inflate(l, null, false))
        for (m in listOf(R.menu.context_menu_copy, R.menu.options_menu_session, R.menu.options_menu_totp, R.menu.popup_menu_totp_item)) {
            val p = androidx.appcompat.widget.PopupMenu(ctx, android.view.View(ctx)); p.inflate(m)
        }
        val mi = androidx.appcompat.view.menu.MenuBuilder(ctx)
        androidx.appcompat.view.SupportMenuInflater(ctx).inflate(R.menu.options_menu_totp, mi)
        println("ACTIONVIEW " + mi.findItem(R.id.totp_search).actionView)
        for (d in listOf(R.drawable.bg_app, R.drawable.button_green, R.drawable.button_red, R.drawable.ic_camera_white, R.drawable.ic_error,
                R.drawable.ic_happy_face, R.drawable.ic_notification, R.drawable.logo_head, R.drawable.logo_header, R.drawable.logo_large_white,
                R.drawable.session_tab_blue, R.drawable.session_tab_green, R.drawable.session_tab_red, R.color.tab_background)) assertNotNull(ctx.getDrawable(d))
        println(app.getString(R.string.TOTP_Remove_Dialog_Text, "iss", "lab"))
        println(String.format(app.getString(R.string.helpText), 5L, "env"))
        println(String.format(app.getString(R.string.Authentication_OfflineOTP_Header_GeneratedOTPs), 7L))
        println(app.getString(R.string.StartActivation_PageTitle_Part1) + "|" + app.getString(R.string.StartActivation_PageTitle_Part2) + "|" + app.getString(R.string.StartActivation_PageTitle_Part3) + "|")
        assertEquals(R.string.ApprovedSessions_AlertHeader_DisconnectRequest, StringIds.firstStringId)
        assertEquals(R.layout.additional_challenge_row, LayoutIds.firstLayoutId)
        assertEquals(R.layout.debug_layout, LayoutIds.secondLayoutId)
        assertEquals(R.layout.landario_toast_error, LayoutIds.thirdLayoutId)
        assertNotNull(app.assets.open("fonts/HurmeGeometricSans2-Regular.ttf"))
        for (u in listOf("acmeauth://x/?r=1", "acmeauth.example://a?o=3", "https://plus.acmeauth.example/app?r=1")) {
            val ri = app.packageManager.resolveActivity(Intent(Intent.ACTION_VIEW, Uri.parse(u)).addCategory(Intent.CATEGORY_BROWSABLE), 0)
            assertEquals(u, "com.landario.plusapp.activities.PlusAppMainActivity", ri?.activityInfo?.name)
        }
        println("RESCHECK OK")
    }
}
