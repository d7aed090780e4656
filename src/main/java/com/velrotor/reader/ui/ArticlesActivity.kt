/*
 * Reads the customer and catalog id from the intent, loads that edition and finishes at once if it
 * cannot be loaded. It lists the article titles; a tap opens DynamicArticleActivity with that
 * article's ref.
 */
package com.velrotor.reader.ui

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.DynamicArticleActivity
import com.velrotor.reader.base.download.Edition

/**
 * A downloaded edition's articles by headline, from the first article on the page it was opened
 * at; a headline opens its article.
 */
class ArticlesActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val customer = intent.getStringExtra("extra_customer").orEmpty()
        val catalogId = intent.getIntExtra("extra_catalog_id", 0)
        val edition = Edition.load(customer, catalogId)
        if (edition == null) {
            finish()
            return
        }
        title = edition.title
        val list = ListView(this)
        // The rows are mapped in article order, so a clicked position indexes edition.articles
        // directly.
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, edition.articles.map { it.title })
        list.setOnItemClickListener { _, _, position, _ ->
            startActivity(Intent(this, DynamicArticleActivity::class.java)
                .putExtra("extra_customer", customer)
                .putExtra("extra_catalog_id", catalogId)
                .putExtra("extra_article_ref", edition.articles[position].ref))
        }
        setContentView(list)
        val page = intent.getIntExtra("extra_page", 1)
        // indexOfFirst gives -1 when every article is on an earlier page, and coerceAtLeast(0)
        // then selects the first row. For example, pages 1, 3, 5 with extra_page 4 select index 2.
        list.setSelection(edition.articles.indexOfFirst { it.page >= page }.coerceAtLeast(0))
    }
}
