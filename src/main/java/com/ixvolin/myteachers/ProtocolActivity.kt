/*
 * Decides at launch whether the app may continue to MainActivity: launches carrying either payload
 * extra are forwarded at once with their extras, and all others must first accept the user
 * agreement and privacy policy. Acceptance is stored as a boolean in this activity's private
 * preferences. The first dialog offers agree, disagree and links that open WebViewActivity.
 * Disagreeing opens a second dialog, which either shows the policy and brings the first dialog
 * back, or closes this activity.
 */
package com.ixvolin.myteachers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View

class ProtocolActivity : Activity() {

    /**
     * Both dialogs are built together before either is shown, because each dialog's button
     * listeners refer to the other dialog.
     */
    private lateinit var privacyDialog: CommonDialog
    private lateinit var secondDialog: CommonDialog
    private var editor: SharedPreferences.Editor? = null

    //用户协议地址
    private val userRegisterPolicyUrl = "https://app-portal.example/user_service.htm"

    //隐私政策地址
    private val privacyPolicyUrl = "https://app-portal.example/user_privacy.htm"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(null)
        // 非微信回调启动时先检查隐私协议，否则直接转交给 MainActivity
        if (!(this.intent != null && this.intent.getBooleanExtra(EXTRA_FLUWX_PAYLOAD, false))
            && !(this.intent != null && this.intent.getBooleanExtra(EXTRA_FLUWX_FROM_WECHAT, false))
        ) {
            // Posting defers the check until after onCreate returns, so the dialog is shown once
            // the activity is set up.
            Handler().post {
                checkIfAgreePrivacy()
            }
            return
        }
        val intent = Intent(this, MainActivity::class.java)
        //继承触发Activity的extras数据
        intent.putExtras(this.intent)
        // With these flags an existing MainActivity in the task is brought to the front, and
        // activities above it are cleared, instead of a new instance being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(intent)
        finish()
    }

    /**
     * Stored true skips the dialogs and opens MainActivity with no transition animation; false or
     * missing shows the privacy dialog.
     */
    private fun checkIfAgreePrivacy() {
        val pref = getPreferences(Context.MODE_PRIVATE)
        val ifAgreePrivacy = pref.getBoolean("ifAgreePrivacy", false)
        if (!ifAgreePrivacy) {
            initPrivacyDialog()
            initSecondDialog()
            privacyDialog.show()
        } else {
            startActivity(Intent(this, MainActivity::class.java))
            overridePendingTransition(0, 0)
            finish()
        }
    }

    //用户协议与隐私政策提示
    private fun initPrivacyDialog() {
        privacyDialog = CommonDialog(this)
        privacyDialog.setContentView(R.layout.common_dialog)
        // Agreeing writes the flag, so later launches take the direct path in checkIfAgreePrivacy.
        privacyDialog.setYesOnclickListener("同意") {
            val pref = getPreferences(Context.MODE_PRIVATE)
            editor = pref.edit()
            editor?.putBoolean("ifAgreePrivacy", true)
            // commit writes synchronously, so the flag is saved before this activity finishes.
            editor?.commit()
            privacyDialog.dismiss()
            startActivity(Intent(this, MainActivity::class.java))
            overridePendingTransition(0, 0)
            finish()
        }
        privacyDialog.setNoOnclickListener("不同意") {
            privacyDialog.dismiss()
            // Declining does not exit; the second dialog decides between reviewing the policy and
            // leaving.
            secondDialog.show()
        }
        privacyDialog.setMessageOnclickListener {
            // A null or empty link string is ignored, so no WebViewActivity opens without a URL.
            if (it == null || it.isEmpty()) {
                return@setMessageOnclickListener
            }
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("url", it)
            startActivity(intent)
        }
        privacyDialog.setTitle("用户协议与隐私政策")
        val ss = SpannableStringBuilder()
        val text = "亲爱的用户，感谢您的使用。\n为了更好地保护您的权益，同时遵守相关监管要求，在您使用服务前，请仔细阅读《用户协议》和《隐私政策》。"
        ss.append(text)

        //设置可点击的字体变色
        val userRegisterPolicySpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                startWebView(userRegisterPolicyUrl)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#26B3A3")
            }
        }
        // The span starts at the match and covers the six characters of the bracketed title;
        // INCLUSIVE_INCLUSIVE also extends it over text inserted at either edge.
        var index: Int = text.indexOf("《用户协议》")
        ss.setSpan(
            userRegisterPolicySpan, index, index + "《用户协议》".length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        val privacyPolicySpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                startWebView(privacyPolicyUrl)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#26B3A3")
            }
        }
        index = text.indexOf("《隐私政策》")
        ss.setSpan(
            privacyPolicySpan, index, index
                    + "《隐私政策》".length, Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )

        privacyDialog.setMessage(ss)
        privacyDialog.window!!.setBackgroundDrawableResource(
            R.drawable.dialog_shape
        )
    }

    private fun initSecondDialog() {
        secondDialog = CommonDialog(this)
        secondDialog.setContentView(R.layout.common_dialog)
        secondDialog.setYesOnclickListener("查看协议") {
            startWebView(privacyPolicyUrl)
            secondDialog.dismiss()
            // The first dialog comes back 500 ms later, so after the user returns from the policy
            // page they are asked again.
            Handler().postDelayed({
                privacyDialog.show()
            }, 500)
        }
        secondDialog.setNoOnclickListener("退出应用") {
            secondDialog.dismiss()
            // Only this activity finishes; nothing is written, so the dialogs appear again on the
            // next launch.
            finish()
        }
        secondDialog.setTitle("您需要同意本隐私政策才能继续使用")
        val ss = SpannableStringBuilder()
        val text = "如你不同意本隐私协议，很遗憾我们将无法为您提供服务。"
        ss.append(text)
        ss.setSpan(
            ForegroundColorSpan(Color.parseColor("#999999")), 0, text.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        secondDialog.setMessage(ss)
        secondDialog.window!!.setBackgroundDrawableResource(R.drawable.dialog_shape)
    }

    private fun startWebView(url: String) {
        val intent = Intent(this, WebViewActivity::class.java)
        intent.putExtra("url", url)
        startActivity(intent)
    }

    companion object {
        private const val EXTRA_FLUWX_PAYLOAD = "fluwx_payload_from_fluwx"
        private const val EXTRA_FLUWX_FROM_WECHAT = "FLAG_PAYLOAD_FROM_WECHAT"
    }
}
