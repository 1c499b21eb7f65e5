/*
 * Wraps a platform Dialog whose layout supplies title, message, yes and no views, and fills them
 * through setters. Each setter looks its view up on demand, so all of them need the layout in
 * place first. The button handlers only run the given lambda and leave dismissing to the caller,
 * and tapping the message reports the first link URL in its text.
 */
package com.ixvolin.myteachers

import android.app.Dialog
import android.content.Context
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.Window
import android.widget.Button
import android.widget.TextView

/**
 * 通用提示框：标题、可点击链接的内容、确定 / 取消两个按钮，内容布局为 R.layout.common_dialog
 */
class CommonDialog(context: Context) : Dialog(context) {

    /**
     * Dropping the title bar has to happen before any content view is added, which is why it runs
     * in init.
     */
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    private val titleView: TextView get() = findViewById(R.id.title)!!
    private val messageView: TextView get() = findViewById(R.id.message)!!

    override fun setTitle(title: CharSequence?) {
        titleView.text = title
    }

    fun setMessage(message: CharSequence) {
        messageView.text = message
        // ClickableSpan 需要 LinkMovementMethod 才能响应点击
        messageView.movementMethod = LinkMovementMethod.getInstance()
    }

    fun setYesOnclickListener(text: String, listener: () -> Unit) {
        findViewById<Button>(R.id.yes)!!.apply {
            this.text = text
            setOnClickListener { listener() }
        }
    }

    fun setNoOnclickListener(text: String, listener: () -> Unit) {
        findViewById<Button>(R.id.no)!!.apply {
            this.text = text
            setOnClickListener { listener() }
        }
    }

    /**
     * 点击内容时回调其中 URLSpan 的链接，没有链接时回调 null
     */
    fun setMessageOnclickListener(listener: (String?) -> Unit) {
        messageView.setOnClickListener {
            val text = messageView.text
            val url = (text as? Spanned)?.getSpans(0, text.length, URLSpan::class.java)?.firstOrNull()?.url
            listener(url)
        }
    }
}
