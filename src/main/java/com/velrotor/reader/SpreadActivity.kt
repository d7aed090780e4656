package com.velrotor.reader

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.velrotor.reader.base.download.Edition
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem

/**
 * A downloaded edition's pages, one at a time, from the page it was opened at.
 */
class SpreadActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val edition = Edition.load(intent.getStringExtra("extra_customer").orEmpty(), intent.getIntExtra("extra_catalog_id", 0))
        if (edition == null) {
            finish()
            return
        }
        title = intent.getStringExtra("extra_title") ?: edition.title
        val pager = ViewPager(this)
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = edition.pages.size

            override fun isViewFromObject(view: View, item: Any) = view === item

            override fun instantiateItem(container: ViewGroup, position: Int): Any =
                ImageView(container.context).also {
                    it.setImageBitmap(BitmapFactory.decodeFile(edition.pages[position].path))
                    container.addView(it)
                }

            override fun destroyItem(container: ViewGroup, position: Int, item: Any) = container.removeView(item as View)
        }
        setContentView(pager)
        pager.currentItem = intent.getIntExtra("extra_page", 1) - 1
    }

    companion object {
        /** Pages are counted from 1; the title is the catalog's. */
        @JvmStatic
        fun open(activity: Activity, catalog: Catalog, provisional: ProvisionalItem, startingPage: Int, requestCode: Int) {
            val intent = Intent(activity, SpreadActivity::class.java)
                .putExtra("extra_customer", provisional.customer)
                .putExtra("extra_catalog_id", provisional.catalog)
                .putExtra("extra_title", catalog.title)
                .putExtra("extra_page", startingPage)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
