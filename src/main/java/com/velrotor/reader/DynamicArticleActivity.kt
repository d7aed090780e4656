package com.velrotor.reader

import android.os.Bundle
import android.text.Html
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.velrotor.reader.base.download.Edition

/**
 * One article of a downloaded edition: its headline and text.
 */
class DynamicArticleActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val ref = intent.getStringExtra("extra_article_ref")
        val article = Edition.load(intent.getStringExtra("extra_customer").orEmpty(), intent.getIntExtra("extra_catalog_id", 0))
            ?.articles?.firstOrNull { it.ref == ref }
        if (article == null) {
            finish()
            return
        }
        val padding = (16 * resources.displayMetrics.density).toInt()
        val column = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            addView(TextView(context).apply {
                text = article.title
                textSize = 22f
            })
            addView(TextView(context).apply { text = Html.fromHtml(article.text, Html.FROM_HTML_MODE_LEGACY) })
        }
        setContentView(ScrollView(this).apply { addView(column) })
    }
}
