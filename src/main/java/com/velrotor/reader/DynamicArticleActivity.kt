/*
 * Shows one article of a downloaded edition as a scrolling column with its headline and HTML text.
 * The article is found by the ref, customer and catalog id in the intent. It is wrapped in a
 * tracking Article whose reading starts in onCreate and stops in onDestroy. A missing article or
 * catalog closes the screen at once.
 */
package com.velrotor.reader

import android.os.Bundle
import android.text.Html
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.download.Edition
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.tracking.TrackingUtilities
import com.velrotor.reader.model.content.Article

/**
 * One article of a downloaded edition: its headline and text. Its reading starts when it is shown
 * and stops when the screen closes.
 */
class DynamicArticleActivity : BaseActivity() {

    private var catalog: Catalog? = null
    private var read: Article? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val ref = intent.getStringExtra("extra_article_ref")
        val customer = intent.getStringExtra("extra_customer").orEmpty()
        val catalogId = intent.getIntExtra("extra_catalog_id", 0)
        val articles = Edition.load(customer, catalogId)?.articles.orEmpty()
        // The ref must match exactly, so a ref missing from the intent finds only an article whose
        // ref is null.
        val article = articles.firstOrNull { it.ref == ref }
        catalog = DatabaseHelper.getInstance().getCatalog(customer, catalogId)
        if (article == null || catalog == null) {
            finish()
            return
        }
        // Numbered from 1 in the edition; the archive gives articles no category.
        read = Article(catalog, articles.indexOf(article) + 1, article.ref, article.title, null, article.page)
        // Reading is reported only after both lookups succeeded, so a screen that finishes early
        // starts no reading.
        TrackingUtilities.getInstance().articleReadingStarted(catalog, read)
        // Turns 16 dp of padding into pixels, truncated: at density 2.5 that is 40.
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

    override fun onDestroy() {
        super.onDestroy()
        // read is set only once onCreate got past its checks, so an early finish reports no stop
        // either.
        read?.let { TrackingUtilities.getInstance().articleReadingStopped(catalog, it) }
    }
}
