/*
 * Shows a downloaded edition's page images in a ViewPager, starting at the intent's page. The
 * trackers get the edition's opening and closing, and each page shown and left with its viewing
 * time. The companion open builds the intent from a catalog and provisional item. showPage keeps
 * the current page and when it appeared, so each switch closes the old page before showing the new
 * one.
 */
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
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.download.Edition
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.model.ProvisionalKt.ProvisionalItem
import com.velrotor.reader.base.tracking.TrackingUtilities
import com.velrotor.reader.model.content.Section

/**
 * A downloaded edition's pages, one at a time, from the page it was opened at. Its opening and
 * closing and each page shown and left reach the trackers; a page's section is the one whose front
 * page (as the kiosk lists them) comes last before it.
 */
class SpreadActivity : BaseActivity() {

    private var catalog: Catalog? = null
    /**
     * Page numbers, counted from 1, where sections start; left empty when the intent carries none,
     * which puts every page in section 1.
     */
    private var sectionStarts = intArrayOf()
    private var page = 0
    /**
     * Milliseconds at which the current page appeared; page 0 means none is shown.
     */
    private var pageShownAt = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val customer = intent.getStringExtra("extra_customer").orEmpty()
        val catalogId = intent.getIntExtra("extra_catalog_id", 0)
        val edition = Edition.load(customer, catalogId)
        catalog = DatabaseHelper.getInstance().getCatalog(customer, catalogId)
        if (edition == null || catalog == null) {
            finish()
            return
        }
        title = intent.getStringExtra("extra_title") ?: edition.title
        sectionStarts = intent.getIntArrayExtra("extra_section_pages") ?: sectionStarts
        TrackingUtilities.getInstance().publicationOpened(catalog)
        val pager = ViewPager(this)
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = edition.pages.size

            override fun isViewFromObject(view: View, item: Any) = view === item

            override fun instantiateItem(container: ViewGroup, position: Int): Any =
                ImageView(container.context).also {
                    // Each page's image is decoded from its file only when the pager builds that
                    // page's view.
                    it.setImageBitmap(BitmapFactory.decodeFile(edition.pages[position].path))
                    container.addView(it)
                }

            override fun destroyItem(container: ViewGroup, position: Int, item: Any) = container.removeView(item as View)
        }
        setContentView(pager)
        // The intent counts pages from 1 and the pager from 0, so page 3 becomes item 2; without
        // the extra the pager starts at item 0.
        pager.currentItem = intent.getIntExtra("extra_page", 1) - 1
        // The change listener is added only after this, so the first page is reported here by
        // hand.
        showPage(pager.currentItem + 1)
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = showPage(position + 1)
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        catalog?.let {
            // showPage(0) reports the page still shown as closed without showing another.
            showPage(0)
            TrackingUtilities.getInstance().publicationClosed(it)
        }
    }

    /** Reports the page shown so far as closed, with its whole seconds, and then the page counted from 1 (0: none) as shown. */
    private fun showPage(number: Int) {
        val now = System.currentTimeMillis()
        if (page > 0) {
            // Integer division drops the fraction: 4,999 ms counts as 4 seconds.
            TrackingUtilities.getInstance().pageClosed(catalog, section(page), page, (now - pageShownAt) / 1000)
        }
        if (number > 0) {
            TrackingUtilities.getInstance().pageShown(catalog, section(number), number)
        }
        page = number
        pageShownAt = now
    }

    /**
     * Counts the section starts at or before the page: with starts 1, 5, 9, page 6 gives 2 and
     * page 9 gives 3. A page before every start, or no starts at all, gives 1.
     */
    private fun section(page: Int) = Section(maxOf(1, sectionStarts.count { it <= page }), null)

    companion object {
        /** Pages are counted from 1; the title is the catalog's. */
        @JvmStatic
        fun open(activity: Activity, catalog: Catalog, provisional: ProvisionalItem, startingPage: Int, requestCode: Int) {
            // The front pages' numbers travel as the section starts that section() counts against.
            val intent = Intent(activity, SpreadActivity::class.java)
                .putExtra("extra_customer", provisional.customer)
                .putExtra("extra_catalog_id", provisional.catalog)
                .putExtra("extra_title", catalog.title)
                .putExtra("extra_page", startingPage)
                .putExtra("extra_section_pages", provisional.frontPages.map { it.pageNumber }.toIntArray())
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
