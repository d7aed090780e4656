/*
 * Extends the generic kiosk screen with regional behaviour: a header image and tab-indicator
 * colour chosen from the current region's first title, a bookmark checkbox that adds the current
 * region to the favourites or removes it, and region preselection from a live-news link passed in
 * the launch intent. onCreate reads the intent, loads a serialized title-to-colour map from
 * private storage and wires the checkbox. After that, selectRegion, reloadKiosk and onResume each
 * call updateFavoriteCheckbox and updateHeaderImage, so the checkbox and header follow the current
 * navigation config. Favourites are kept in memory in Application.favoriteRegions, persisted
 * through Application.favoritDao on a background thread, and mirrored into the region picker
 * adapter's list. Four base-class hooks are overridden as no-ops.
 */
package dk.zenlaren.android.reader.ui

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.content.res.AppCompatResources
import com.bumptech.glide.Glide
import com.google.gson.GsonBuilder
import com.velrotor.reader.Application
import com.velrotor.reader.Onetrust
import com.velrotor.reader.OpenOrStartDownloadTask
import com.velrotor.reader.base.database.jfmfavorites.Favorit
import com.velrotor.reader.base.database.jfmfavorites.JfmRegion
import com.velrotor.reader.base.model.ProvisionalKt
import com.velrotor.reader.base.model.config.JSONHelper
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities
import com.velrotor.reader.base.tracking.TrackingUtilities
import com.velrotor.reader.base.utils.AppConfig
import com.velrotor.reader.base.utils.L
import com.velrotor.reader.base.utils.UserConfig
import com.velrotor.reader.base.utils.storage.Storage
import com.velrotor.reader.ui.KioskActivity
import com.velrotor.reader.ui.RegionPickerFragment
import com.velrotor.reader.ui.WebActivity
import com.velrotor.reader.ui.kioskcontent.KioskFragmentPagerAdapter
import dk.zenlaren.android.reader.JfmRegionConfigItem
import dk.zenlaren.android.reader.R
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.ObjectInputStream
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class JfmKioskActivity : KioskActivity(), RegionPickerFragment.RegionPickerCallBack {

    private var headerImageContainer: FrameLayout? = null
    private var headerImage: ImageView? = null
    /**
     * Only ever set to null and then applied, which clears the header view before a new region's
     * image is loaded.
     */
    private var headerDrawable: BitmapDrawable? = null
    /**
     * Config of this screen's navigation drawer item; reassigned in onCreate and again in
     * getActiveTitles.
     */
    private var navConfig: JSONObject? = null
    /**
     * Filled from the "liveNewsURL" intent extra; consumeLiveNewsUrl hands it out once and resets
     * it to empty.
     */
    private var liveNewsUrl: String = ""
    var regionPicker: JfmRegionPickerFragment? = null
    /**
     * Maps a title key (the part before "/" in a region's first title) to a colour string; filled
     * from Hex.map by loadTitleColors.
     */
    var titleColors = HashMap<String, String>()
    /**
     * Colour string for Color.parseColor; the values "" and "false" are replaced by the default,
     * and the current value is passed on when content is opened.
     */
    var indicatorColor = "#7CBCD5"

    /**
     * The loaded drawable is not used; only the colour filter on the lazily looked-up header view
     * is removed.
     */
    override fun onHeaderImageLoaded(resource: Drawable) {
        if (headerImage == null) {
            headerImage = findViewById(R.id.header_image)
        }
        headerImage!!.clearColorFilter()
    }

    /**
     * Clears the old region's header before the base reload. updateHeaderImage may change
     * indicatorColor, so the colour is applied again afterwards.
     */
    override fun reloadKiosk() {
        headerDrawable = null
        headerImage!!.setImageDrawable(headerDrawable)
        super.reloadKiosk()
        updateFavoriteCheckbox()
        updateHeaderImage()
        tabLayout.setSelectedIndicatorColors(Color.parseColor(indicatorColor))
    }

    /**
     * Sets the header container's height to the kiosk content's top margin.
     */
    override fun setupHeaderHeight(tabs: Int) {
        // The tabs argument is unused. The container is looked up once and cached, and nothing
        // happens if the layout has no such view.
        if (headerImageContainer == null) {
            headerImageContainer = findViewById(R.id.header_image_container)
        }
        if (headerImageContainer != null) {
            val layoutParams = headerImageContainer!!.layoutParams as FrameLayout.LayoutParams
            layoutParams.height = dimens().getDimension(R.dimen.top_margin_to_kiosk_content).toInt()
            headerImageContainer!!.layoutParams = layoutParams
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        L.log(JfmKioskActivity::class.java.simpleName, "onCreate")
        val extras = intent.extras
        if (extras != null) {
            liveNewsUrl = extras.getString("liveNewsURL", "")
        }
        if (liveNewsUrl != "") {
            // Example: "...?title=ABC/North&x=1" gives "ABC/North&x=1", then "ABC/North". Without
            // "title=", substringAfter returns the whole URL.
            val afterTitle = liveNewsUrl.substringAfter("title=")
            val valueToFind = if (afterTitle.contains("&")) afterTitle.substringBefore("&") else afterTitle
            navConfig = AppConfig.instance.navigation.getItem(navDrawerItem())
            if (navConfig != null) {
                val regions = navConfig!!.getJSONArray("regions").toString()
                val gson = GsonBuilder().create()
                val regionArray = gson.fromJson(regions, Array<JfmRegionConfigItem>::class.java)
                if (regionArray != null && regionArray.isNotEmpty()) {
                    for (region in regionArray) {
                        // Every matching region is selected in turn, so the last match wins.
                        // Calling super skips this class's header and checkbox refresh, which
                        // happen later in onCreate and onResume.
                        if (valueToFind.isNotEmpty() && region.titles?.isNotEmpty() == true && region.titles.contains(valueToFind)) {
                            super.selectRegion(region.id.toString(), region.title, true)
                        }
                    }
                }
            }
        }
        // A stored live-tab choice opens the kiosk on tab index 2.
        val liveNewsChecked = ReaderPreferenceUtilities.getBoolean("live_tab_chosen", false)

        if (liveNewsChecked) {
            selectedTab = 2
        }

        swipeEnabled = false
        // Same guard as in updateHeaderImage, so parseColor always gets a non-empty colour.
        if (indicatorColor == "" || indicatorColor == "false") {
            indicatorColor = "#7CBCD5"
        }
        tabLayout.setSelectedIndicatorColors(Color.parseColor(indicatorColor))

        loadTitleColors()

        // Shown on first launch only, after a 275 ms delay; showIntro writes the "is_not_first"
        // key.
        if (!ReaderPreferenceUtilities.hasKey("is_not_first")) {
            Handler().postDelayed({
                showIntro()
            }, 275)
        }

        favoriteCheckbox = findViewById(R.id.favorite_checkbox_kiosk)
        favoriteCheckbox.visibility = View.VISIBLE
        favoriteCheckbox.setOnClickListener {
            var header = ""
            val config = currentNavConfig()
            // Without a current region (one the config no longer has) there is nothing to toggle.
            if (config == null) {
                favoriteCheckbox.isChecked = false
                return@setOnClickListener
            }

            // The return value tells whether the current region is already a favourite. The call
            // also resets the checkbox to the stored state before it is toggled.
            if (updateFavoriteCheckbox()) {
                val id = config.optString("id")
                // The database delete runs off the main thread; shutdown lets the queued task
                // finish and accepts no more.
                val executor: ExecutorService = Executors.newSingleThreadExecutor()
                executor.execute { Application.favoritDao.delete(id) }
                executor.shutdown()
                // Update favoriteRegions
                val updated = ArrayList<JfmRegion>()
                updated.addAll(regionPicker!!.adapter.regions)
                for (region in regionPicker!!.adapter.regions) {
                    if (region.id == id) {
                        updated.remove(region)
                    }
                }
                regionPicker!!.adapter.regions = updated
                Application.favoriteRegions = updated

                favoriteCheckbox.isChecked = false
                favoriteCheckbox.setButtonDrawable(AppCompatResources.getDrawable(favoriteCheckbox.context, R.drawable.jfm_ic_bookmark_outline_30dp))

            } else {
                var tempHeader = ""
                // Builds the category image name. For a first title "ABC/North" it gives
                // "KategoriGrafik_ABC_North.png"; a title without "/" leaves header empty.
                val titles = config.optJSONArray("titles")
                try {
                    tempHeader = titles.get(0) as String
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                if (tempHeader != "") {
                    val headerPosition = tempHeader.indexOf("/")
                    if (headerPosition >= 0) {
                        val key = tempHeader.substring(0, headerPosition)
                        val region = tempHeader.substring(headerPosition + 1)
                        header = "KategoriGrafik_" + key + "_" + region + ".png"
                    }
                }
                // The favourite is built from the config's id, title, derived image name and type,
                // then stored in the database and added to the in-memory list.
                val region = JfmRegion(config.optString("id"), config.optString("title"), header, config.optString("type"))
                val executor: ExecutorService = Executors.newSingleThreadExecutor()
                executor.execute {
                    Application.favoritDao.insert(
                            Favorit(region.id, region.title, region.image, region.type))
                }
                executor.shutdown()
                Application.favoriteRegions.add(region)

                favoriteCheckbox.isChecked = true
                favoriteCheckbox.setButtonDrawable(AppCompatResources.getDrawable(favoriteCheckbox.context, R.drawable.jfm_ic_bookmark_30dp))
            }
            // In both branches the picker adapter is reloaded and notified, the kiosk refreshed
            // and the podcast favourites tracked again.
            regionPicker!!.adapter.reload()
            regionPicker!!.adapter.notifyDataSetChanged()
            refreshKiosk()
            trackPodcastFavorites()
        }
        updateFavoriteCheckbox()
        val title = currentNavConfig()?.optString("title")
        // The region titled "Tematillæg" opens on tab index 3, as in selectRegion.
        if ("Tematillæg" == title) {
            selectedTab = 3
        }
    }

    /**
     * Reads a Java-serialized HashMap from "Hex.map" in the app-private "data" directory. If the
     * file is missing or unreadable, the map stays as it was, so colour lookups fall back to the
     * default.
     */
    private fun loadTitleColors() {
        try {
            val file = File(getDir("data", MODE_PRIVATE), "Hex.map")
            val map = ObjectInputStream(
                    FileInputStream(file)).use { it.readObject() }
            titleColors = map as HashMap<String, String>
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        }
    }

    private fun updateHeaderImage() {
        // Example: first title "ABC/North" gives key "ABC" and region "North". The colour then
        // comes from titleColors["ABC"] or the default, and "TopGrafik_ABC_North.png" is loaded
        // from Storage into the header via Glide. A title without "/", or with an empty part,
        // changes nothing.
        val navItem = currentNavConfig()
        if (navItem != null) {
            try {
                val titles = navItem.getJSONArray("titles")
                if (titles != null) {
                    val first = titles.getString(0)
                    val separator = first.indexOf("/")
                    var key = ""
                    var region = ""
                    if (separator >= 0) {
                        key = first.substring(0, separator)
                        region = first.substring(separator + 1)
                    }
                    if (key != "" && region != "") {
                        indicatorColor = titleColors[key] ?: "#7CBCD5"
                        if (indicatorColor == "" || indicatorColor == "false") {
                            indicatorColor = "#7CBCD5"
                        }
                        tabLayout.setSelectedIndicatorColors(Color.parseColor(indicatorColor))
                        val headerImg = "TopGrafik_" + key + "_" + region + ".png"
                        if (headerImage == null) {
                            headerImage = findViewById(R.id.header_image)
                        }
                        headerImage!!.scaleType = ImageView.ScaleType.CENTER_INSIDE
                        headerImage!!.clearColorFilter()
                        val requestBuilder = Glide.with(Application.getAppContext())
                                .load(Storage.getInstance().getFile(headerImg))
                        requestBuilder.into(headerImage!!)
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        Onetrust.getInstance(this).registerReceiver()
        // Adds in-memory favourites that the picker list lacks, matched by id, so entries are not
        // duplicated. The checkbox and header are then resynced for the current region.
        regionPicker?.adapter?.regions?.let { regions ->
            for (region in Application.favoriteRegions) {
                val isContained = regions.any { it.id == region.id }
                if (!isContained) {
                    regions.add(region)
                }
            }
        }
        updateFavoriteCheckbox()
        updateHeaderImage()
    }

    override fun onPause() {
        super.onPause()
        Onetrust.getInstance(this).unregisterReceivers()
    }

    /**
     * Clears the header, lets the base class switch region, then resyncs the checkbox and the
     * header for the new region.
     */
    override fun selectRegion(id: String, title: String, overriding: Boolean?) {

        headerDrawable = null
        headerImage!!.setImageDrawable(headerDrawable)
        super.selectRegion(id, title, overriding)
        updateFavoriteCheckbox()
        updateHeaderImage()
        if ("Tematillæg" == title) {
            selectedTab = 3
        }
    }

    /**
     * The URL is ignored; the header image comes from updateHeaderImage instead.
     */
    override fun loadTopPhoto(topPhotoUrl: String) {
        if (headerImage == null) {
            headerImage = findViewById(R.id.header_image)
        }
        headerImage!!.clearColorFilter()
    }

    override fun onHeaderScrolled(offset: Float) {}

    override fun setHeaderPadding(left: Int, top: Int) {}

    override fun setupToolbarLogo() {}

    override fun onItemMoved(first: Int, second: Int) {}

    /**
     * Skips when top stories and podcasts are both disabled, or when top stories are enabled but
     * the section is empty or the item has no topStory. With top stories off and podcasts on,
     * nothing is skipped.
     */
    override fun shouldSkipTopStory(item: ProvisionalKt.ProvisionalItem?, kioskSection: String?): Boolean {
        return (!Application.isTopStoryEnabled() && !Application.isPodcastEnabled()) ||
                (Application.isTopStoryEnabled() && (TextUtils.isEmpty(kioskSection) || item?.topStory == null))
    }

    /**
     * A one-shot read: the first call returns the URL, and later calls return "".
     */
    override fun consumeLiveNewsUrl(): String {
        val copy = liveNewsUrl
        liveNewsUrl = ""
        return copy
    }

    override fun createPagerAdapter(): KioskFragmentPagerAdapter {
        // getSelectedTabType casts fragmentAdapter to this type, so the two must stay in step.
        return JfmKioskPagerAdapter(supportFragmentManager, KioskActivity.KioskFragmentPagerAdapterArguments(), this)
    }

    override fun setOverrideEnabled(override: Boolean) {
        // The argument is ignored; override is always disabled.
        super.setOverrideEnabled(false)
    }

    override fun openProvisional(provisional: ProvisionalKt.ProvisionalItem, articleRef: String?, reorderArticleToFront: Boolean, startingPage: Int, retryAuthIfFailed: Boolean) {
        // Forwards the current indicatorColor along with the base arguments.
        OpenOrStartDownloadTask.openOrStartDownloadTask(this, provisional, articleRef, reorderArticleToFront, startingPage, retryAuthIfFailed, indicatorColor);
    }

    /**
     * Returns whether the current region is a favourite, and sets the checked state and the filled
     * or outline bookmark icon to match.
     */
    fun updateFavoriteCheckbox(): Boolean {
        val config = currentNavConfig()
        // Favourites are matched on the current config's "id" read as a string; without a current
        // region nothing is a favourite.
        val isFavorite = Application.favoriteRegions.any { config?.optString("id") == it.id }
        return if (isFavorite) {
            favoriteCheckbox.isChecked = true
            favoriteCheckbox.setButtonDrawable(AppCompatResources.getDrawable(favoriteCheckbox.context, R.drawable.jfm_ic_bookmark_30dp))
            true
        } else {
            favoriteCheckbox.isChecked = false
            favoriteCheckbox.setButtonDrawable(AppCompatResources.getDrawable(favoriteCheckbox.context, R.drawable.jfm_ic_bookmark_outline_30dp))
            false
        }
    }

    /**
     * Returns the pager type at the selectedTab index, or null when the adapter has no types list.
     */
    fun getSelectedTabType(): Int? {
        val adapter = fragmentAdapter as JfmKioskPagerAdapter
        val types = adapter.pagerTypes
        return types?.get(selectedTab)
    }

    fun trackPodcastFavorites() {
        // Uses the picker's list when a picker exists, otherwise the in-memory favourites. Ids of
        // "podcast" regions are tracked only if there is at least one.
        val regions: MutableList<JfmRegion> = regionPicker?.adapter?.regions ?: Application.favoriteRegions
        val podcastIds: MutableList<String> = ArrayList()

        for (region in regions) {
            if (region.type == "podcast") {
                podcastIds.add(region.id)
            }
        }
        if (podcastIds.size > 0) {
            TrackingUtilities.trackFavorites(podcastIds)
        }
    }

    /**
     * Starts from the user's titles, then adds the first title of each non-podcast picker region,
     * found by matching the config region's numeric id as a string. Example: user ["A/x"] and
     * picker id "5" matching config {"id":5,"titles":["B/y"]} give "A/x,B/y".
     */
    override fun getActiveTitles(): String {
        val userTitles = UserConfig.getTitles()
        val allTitles = mutableListOf<String>()

        allTitles.addAll(userTitles)

        regionPicker?.adapter?.regions?.let { regions ->
            for (region in regions) {
                if (region.type != "podcast") {
                    navConfig = AppConfig.instance.navigation.getItem(navDrawerItem())

                    if (navConfig != null) {
                        val regionArray = navConfig!!.optJSONArray("regions")
                        val count = regionArray.length()
                        var i = 0
                        while (i < count) {
                            try {
                                val jRegion = regionArray[i] as JSONObject
                                val regionId = jRegion.optInt("id").toString()
                                if (regionId == region.id) {
                                    titleArray = JSONHelper
                                            .toStringArray(jRegion.optJSONArray("titles"))
                                    // Duplicates are not added, so a title both subscribed and
                                    // favourited appears once.
                                    if (!allTitles.contains(titleArray[0])) {
                                        allTitles.add(titleArray[0])
                                    }
                                }
                            } catch (e: JSONException) {
                                // entries that cannot be read are skipped
                            }
                            // The index advances even when an entry throws, so one unreadable
                            // region does not stop the loop.
                            i++
                        }
                    }
                }
            }
        }

        return TextUtils.join(",", allTitles)
    }

    private fun showIntro() {
        // The flag is written before the intro opens, so the intro page titled "Velkommen" appears
        // only once.
        ReaderPreferenceUtilities.setBoolean("is_not_first", true)
        WebActivity.start(this, "https://webview.newsstand.example/slider/intro-slider/", null, "Velkommen", true, true)
    }
}
