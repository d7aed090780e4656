/*
 * Reads a catalog XML document from a stream with Android's XmlPullParser and turns it into a
 * Catalog plus lists of Article, HitZone, Section, Category and Enrichment objects. parse opens
 * the stream, moves to the root paper element and hands off to parsePaper, which sends each child
 * tag to its own parse method. Those methods descend recursively, and each one consumes its
 * element up to and including its own end tag, which keeps the enclosing loops aligned. The
 * Catalog and the lists live in instance fields, so parse must run before the getters, which
 * return null until then. Once the Catalog is built, every top-level item is given a reference to
 * it, and enrichments may be filled in from a JSON document fetched over HTTP.
 */
package com.velrotor.reader.model.content.parsers;

import android.util.Log;
import android.util.Xml;

import b.aa;
import b.d_2;
import b.v;
import b.y;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.model.content.AbstractCatalogData;
import com.velrotor.reader.model.content.Article;
import com.velrotor.reader.model.content.Byline;
import com.velrotor.reader.model.content.Catalog;
import com.velrotor.reader.model.content.Category;
import com.velrotor.reader.model.content.Enrichment;
import com.velrotor.reader.model.content.HitZone;
import com.velrotor.reader.model.content.Image;
import com.velrotor.reader.model.content.Section;
import com.velrotor.reader.model.content.Titles;
import com.velrotor.reader.model.content.Video;
import com.velrotor.reader.utilities.L;
import com.velrotor.reader.utilities.StreamHandling;
import com.velrotor.reader.utilities.image.Utils;
import com.velrotor.reader.utilities.network.OkHttpClientFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CatalogXmlParser {

    private static final String LOG_TAG = CatalogXmlParser.class.getSimpleName();
    /**
     * Passing null to require means the namespace is not checked, so only the event type and the
     * tag name have to match.
     */
    private static final String NO_NAMESPACE = null;

    /**
     * Stays null until parsePaper reaches the end of the paper element, and stays null if parse
     * throws before that point.
     */
    private Catalog catalog = null;

    // Values to hold the different parts of the catalog until the catalog is fully parsed
    private List<Article> articles = null;
    /**
     * Each of these lists stays null, not empty, when its container tag never appears in the
     * document, so callers of the getters must check for null.
     */
    private List<HitZone> hitZones = null;
    private List<Section> sections = null;
    private List<Category> categories = null;
    private List<Enrichment> enrichments = null;

    /**
     * Collects every direct article child and skips any other start tag together with its whole
     * subtree. Text events such as indentation fall through the continue. The loop stops on the
     * END_TAG of articles itself, because every handler leaves the parser on the end tag of the
     * element it consumed. An empty articles element yields an empty list.
     */
    private List<Article> parseArticles(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "articles");
        List<Article> articles = new ArrayList<Article>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("article")) {
                articles.add(parseArticle(parser));
            } else {
                skipElement(parser);
            }
        }
        return articles;
    }

    private Article parseArticle(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "article");

        // These are the defaults for tags that never appear: page 0, priority -1, category number
        // -1, and null strings and lists. A tag that appears twice overwrites the earlier value.
        int page = 0;
        String refid = null;
        String blurb = null;
        String content = null;
        String externalId = null;
        String path = null;
        Titles titles = new Titles();
        String byline = null;
        List<Image> images = null;
        int priority = -1;
        List<Byline> bylines = null;
        String type = null;
        int zPosition = -1;
        List<Article> subarticles = null;
        List<Video> videos = null;
        int categoryNumber = -1;
        String categoryName = null;

        // Attributes can only be read while the parser sits on the START_TAG, so these reads have
        // to come before the first next() call moves it on.
        path = readPathAttribute(parser);
        zPosition = readZPositionAttribute(parser);
        type = readTypeAttribute(parser);

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("page")) {
                page = parsePage(parser);
            } else if (name.equals("refid")) {
                refid = parseRefId(parser);
            } else if (name.equals("priority")) {
                priority = parsePriority(parser);
            } else if (name.equals("external_id")) {
                externalId = parseExternalId(parser);
            } else if (name.equals("titles")) {
                titles = parseTitles(parser);
            } else if (name.equals("blurb")) {
                blurb = parseBlurb(parser);
            } else if (name.equals("content")) {
                content = parseContent(parser);
            } else if (name.equals("images")) {
                images = parseImages(parser);
            } else if (name.equals("subarticles")) {
                // Recurses into parseArticle, so subarticles can nest to any depth and carry the
                // same fields as top-level articles.
                subarticles = parseSubarticles(parser);
            } else if (name.equals("bylines")) {
                // The plural bylines element becomes Byline objects, while a singular byline
                // element directly under article is kept as raw text. An article may carry both.
                bylines = parseBylines(parser);
            } else if (name.equals("byline")) {
                byline = readText(parser);
            } else if (name.equals("videos")) {
                videos = parseVideos(parser);
            } else if (name.equals("category_number")) {
                categoryNumber = parseCategoryNumber(parser);
            } else if (name.equals("category_name")) {
                categoryName = parseCategoryName(parser);
            } else {
                skipElement(parser);
            }
        }

        // Passes -1 and a null catalog. parsePaper later hands the finished Catalog to article.a
        // for top-level articles. When no titles element appeared, the empty Titles created above
        // supplies the three title values.
        return new Article(
                -1,
                null,  // catalog: the XML does not mention catalog for Article, so we have to set it later
                page,
                refid,
                titles.b(),
                path,
                blurb,
                byline,
                content,
                null,
                titles.c(),
                titles.a(),
                zPosition,
                externalId,
                images,
                priority,
                bylines,
                type,
                -1,
                subarticles,
                videos,
                categoryNumber,
                categoryName
        );
    }

    /**
     * The pattern shared by the single-text parsers: readText sits between two require calls. The
     * trailing require throws XmlPullParserException when the element holds anything other than
     * plain text, for example a nested tag.
     */
    private String parseBlurb(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "blurb");
        String blurb = readText(parser);
        parser.require(XmlPullParser.END_TAG, NO_NAMESPACE, "blurb");
        return blurb;
    }

    /**
     * Starts from an empty Titles, so a titles element that lacks some of supertitle, title or
     * subtitle leaves those parts unset instead of failing.
     */
    private Titles parseTitles(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "titles");
        Titles titles = new Titles();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("supertitle")) {
                titles.a(parseSupertitle(parser));
            } else if (name.equals("title")) {
                titles.b(parseTitle(parser));
            } else if (name.equals("subtitle")) {
                titles.c(parseSubtitle(parser));
            } else {
                skipElement(parser);
            }
        }
        return titles;
    }

    private String parseSubtitle(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "subtitle");
        String subtitle = readText(parser);
        parser.require(XmlPullParser.END_TAG, NO_NAMESPACE, "subtitle");
        return subtitle;
    }

    private String parseSupertitle(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "supertitle");
        String supertitle = readText(parser);
        parser.require(XmlPullParser.END_TAG, NO_NAMESPACE, "supertitle");
        return supertitle;
    }


    /**
     * Keeps only byline children. An empty bylines element gives an empty list, which differs from
     * the null that parseArticle keeps when the element is missing.
     */
    private List<Byline> parseBylines(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "bylines");
        List<Byline> bylines = new ArrayList<Byline>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("byline")) {
                bylines.add(parseByline(parser));
            } else {
                skipElement(parser);
            }
        }
        return bylines;
    }

    /**
     * author and email default to empty strings rather than null, so a byline with only one of the
     * two children still builds. Unknown children are skipped.
     */
    private Byline parseByline(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "byline");

        String author = "";
        String email = "";

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("author")) {
                author = readText(parser);
            } else if (name.equals("email")) {
                email = readText(parser);
            } else {
                skipElement(parser);
            }
        }

        return new Byline(-1, author, email);
    }

    /**
     * Uses the same loop as parseArticles, but inside an article. The END_TAG that ends it belongs
     * to subarticles itself, not to the surrounding article.
     */
    private List<Article> parseSubarticles(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "subarticles");
        List<Article> subarticles = new ArrayList<Article>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("article")) {
                subarticles.add(parseArticle(parser));
            } else {
                skipElement(parser);
            }
        }
        return subarticles;
    }

    /**
     * Collects only video children. Other elements are skipped whole so that the loop ends on the
     * videos end tag.
     */
    private List<Video> parseVideos(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "videos");
        List<Video> videos = new ArrayList<Video>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("video")) {
                videos.add(parseVideo(parser));
            } else {
                skipElement(parser);
            }
        }
        return videos;
    }

    /**
     * Both URLs stay null when their child elements are absent, and a repeated child keeps the
     * last value. The first constructor argument is -1.
     */
    private Video parseVideo(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "video");
        String videoUrl = null;
        String posterUrl = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("video_url")) {
                videoUrl = parseVideoUrl(parser);
            } else if (name.equals("poster_url")) {
                posterUrl = parsePosterUrl(parser);
            } else {
                skipElement(parser);
            }
        }

        return new Video(
            -1,
            videoUrl,
            posterUrl
        );
    }

    /**
     * Requires the element to contain only text. An empty video_url element yields "".
     */
    private String parseVideoUrl(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "video_url");
        String videoUrl = readText(parser);
        parser.require(XmlPullParser.END_TAG, NO_NAMESPACE, "video_url");
        return videoUrl;
    }

    private String parsePosterUrl(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "poster_url");
        String posterUrl = readText(parser);
        parser.require(XmlPullParser.END_TAG, NO_NAMESPACE, "poster_url");
        return posterUrl;
    }

    /**
     * Collects only image children. An images element with no image inside yields an empty list.
     */
    private List<Image> parseImages(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "images");
        List<Image> images = new ArrayList<Image>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("image")) {
                images.add(parseImage(parser));
            } else {
                skipElement(parser);
            }
        }
        return images;
    }

    /**
     * width and height come from attributes and are read before the loop for the same reason as in
     * parseArticle. Missing or unparsable values become 0. The cutline child is still consumed
     * through parseCutline, which keeps the parser on its end tag.
     */
    private Image parseImage(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "image");

        String caption = null;
        String medium = null;
        String large = null;
        int width = 0;
        int height = 0;

        width = readWidthAttribute(parser);
        height = readHeightAttribute(parser);

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("medium")) {
                medium = parseMedium(parser);
            } else if (name.equals("large")) {
                large = parseLarge(parser);
            } else if (name.equals("cutline")) {
                parseCutline(parser);  // the cutline is read but not used
            } else if (name.equals("caption")) {
                caption = parseCaption(parser);
            } else {
                skipElement(parser);
            }
        }

        // The first constructor argument is null. caption, medium and large stay null when their
        // elements are absent.
        return new Image(
                null,
                medium,
                large,
                caption,
                width,
                height
        );
    }

    /**
     * Any text the element holds becomes the caption, and an empty caption element gives "". A
     * nested tag makes the trailing require throw.
     */
    private String parseCaption(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "caption");
        String caption = readText(parser);
        parser.require(XmlPullParser.END_TAG, NO_NAMESPACE, "caption");
        return caption;
    }

    private String parseCutline(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "cutline");
        String cutline = readText(parser);
        parser.require(XmlPullParser.END_TAG, NO_NAMESPACE, "cutline");
        return cutline;
    }

    private String parseLarge(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "large");
        String large = readText(parser);
        parser.require(XmlPullParser.END_TAG, NO_NAMESPACE, "large");
        return large;
    }

    private String parseMedium(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "medium");
        String medium = readText(parser);
        parser.require(XmlPullParser.END_TAG, NO_NAMESPACE, "medium");
        return medium;
    }

    /**
     * A missing or empty attribute returns 0 without logging. A non-numeric value such as "12px"
     * is passed to L.a and also returns 0, so a result of 0 cannot be told apart from a real zero.
     * The value "640" returns 640.
     */
    private int readWidthAttribute(XmlPullParser parser) {
        String widthString = parser.getAttributeValue(null, "width");
        if (widthString != null && widthString.length() > 0) {
            try {
                return Integer.parseInt(widthString);
            } catch (NumberFormatException e) {
                L.a(LOG_TAG, "Unable to parse width: " + widthString);
            }
        }
        return 0;
    }

    /**
     * Follows the same rules as readWidthAttribute, but for the height attribute: null, empty or
     * unparsable input gives 0.
     */
    private int readHeightAttribute(XmlPullParser parser) {
        String heightString = parser.getAttributeValue(null, "height");
        if (heightString != null && heightString.length() > 0) {
            try {
                return Integer.parseInt(heightString);
            } catch (NumberFormatException e) {
                L.a(LOG_TAG, "Unable to parse height: " + heightString);
            }
        }
        return 0;
    }

    /**
     * Unlike width and height, the fallback here is -1. So "3" gives 3, while a missing value or
     * "top" gives -1, which matches the -1 initialisers used by the callers.
     */
    private int readZPositionAttribute(XmlPullParser parser) {
        String zPositionString = parser.getAttributeValue(null, "z-position");
        if (zPositionString != null && zPositionString.length() > 0) {
            try {
                return Integer.parseInt(zPositionString);
            } catch (NumberFormatException e) {
                L.a(LOG_TAG, "Unable to parse z-position: " + zPositionString);
            }
        }
        return -1;
    }

    /**
     * Returns the raw attribute string, or null when the attribute is absent. The value is not
     * trimmed or checked.
     */
    private String readTypeAttribute(XmlPullParser parser) {
        return parser.getAttributeValue(null, "type");
    }

    private String readPathAttribute(XmlPullParser parser) {
        return parser.getAttributeValue(null, "path");
    }

    /**
     * The content is taken as one text event. Markup inside content would make the trailing
     * require throw, so such content must arrive as escaped text or CDATA.
     */
    private String parseContent(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "content");
        String content = readText(parser);
        parser.require(XmlPullParser.END_TAG, NO_NAMESPACE, "content");
        return content;
    }

    /**
     * Kept as a string. Unlike page or priority, it is not converted to a number.
     */
    private String parseExternalId(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "external_id");
        String externalId = readText(parser);
        parser.require(XmlPullParser.END_TAG, NO_NAMESPACE, "external_id");
        return externalId;
    }

    /**
     * A section stores its numbers as attributes and its name as element text. For example,
     * <section first="1" last="4" width="800" height="600">News</section> gives first 1, last 4,
     * that size and the name "News". sectionNumber comes from the caller's counter. The catalog
     * slot stays null until parsePaper calls section.a.
     */
    private Section parseSection(XmlPullParser parser, int sectionNumber) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "section");
        int first = readFirstAttribute(parser);
        int last = readLastAttribute(parser);
        int width = readWidthAttribute(parser);
        int height = readHeightAttribute(parser);
        String name = readText(parser);
        parser.require(XmlPullParser.END_TAG, NO_NAMESPACE, "section");
        return new Section(
                null, first, last, width, height, name, sectionNumber
        );
    }

    /**
     * Pick a random JSONArray from the provided JSONObject.
     * However, exclude a JSONArray that has
     * the same id as the supplied one.
     */
    private JSONArray pickRandomArray(JSONObject jsonObject, String id) {
        List<JSONArray> jsonArrays = new ArrayList<JSONArray>();
        Iterator<?> keys = jsonObject.keys();
        while( keys.hasNext() ) {
            String key = (String)keys.next();
            // opt returns null for a missing key. Every non-null value must be a JSONArray,
            // because the cast throws ClassCastException for any other type.
            JSONArray jsonArray = (JSONArray) jsonObject.opt(key);
            if (jsonArray == null) {
                continue;
            }
            // An array is kept only when id is non-empty and its key differs from id. For example,
            // keys "a", "b" and "c" with id "b" leave the arrays under a and c.
            if (!key.equals(id) && !id.equals("")) {
                jsonArrays.add(jsonArray);
            }
        }

        // With two candidates, nextInt(2) returns 0 or 1 with equal chance. With no candidates the
        // method returns null, and the caller then leaves the enrichment unchanged.
        if (jsonArrays.size() > 0) {
            Random random = new Random();
            int pos = random.nextInt(jsonArrays.size());
            return jsonArrays.get(pos);
        }

        return null;
    }

    /**
     * Starts as an empty JSONObject and is replaced in parsePaper by the result of
     * downloadAdLinks. It becomes null when readJson cannot parse the body, and it keeps its
     * previous value when the download throws.
     */
    private JSONObject adLinks = new JSONObject();

    /**
     * Handles the root paper element. Scalar children fill the locals below for the Catalog
     * constructor, while container children fill the instance lists that the getters return.
     * Unknown tags are passed to L.e and skipped whole. The Catalog is built only after the paper
     * end tag, and only then can the parsed items be linked to it.
     */
    private void parsePaper(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "paper");

        String customer = null;
        String generated = null;
        String published = null;
        String edition = null;
        String type = null;
        String folder = null;
        // Numeric fields stay 0 and text fields stay null when their tags are absent. An empty
        // numeric element also gives 0, through readInt.
        int pages = 0;
        int catalog = 0;
        int version = 0;
        int bytes = 0;
        int height = 0;
        int width = 0;
        String title = null;

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("title")) {
                title = parseTitle(parser);
                L.b(LOG_TAG, "Parsing " + title);
            } else if (name.equals("generated")) {
                generated = parseGenerated(parser);
            } else if (name.equals("published")) {
                published = parsePublished(parser);
            } else if (name.equals("pages")) {
                pages = parsePages(parser);
            } else if (name.equals("customer")) {
                customer = parseCustomer(parser);
            } else if (name.equals("catalog")) {
                catalog = parseCatalogNumber(parser);
            } else if (name.equals("folder")) {
                folder = parseFolder(parser);
            } else if (name.equals("edition")) {
                edition = parseEdition(parser);
            } else if (name.equals("width")) {
                width = parseWidth(parser);
            } else if (name.equals("height")) {
                height = parseHeight(parser);
            } else if (name.equals("bytes")) {
                bytes = parseBytes(parser);
            } else if (name.equals("version")) {
                version = parseVersion(parser);
            } else if (name.equals("type")) {
                type = parseType(parser);
            } else if (name.equals("articles")) {
                articles = parseArticles(parser);
            } else if (name.equals("hitzones")) {
                hitZones = parseHitZones(parser);
            } else if (name.equals("sections")) {
                sections = parseSections(parser);
            } else if (name.equals("categories")) {
                categories = parseCategories(parser);
            } else if (name.equals("enrichments")) {
                enrichments = parseEnrichments(parser);
            } else {
                L.e(LOG_TAG, "Not parsing XML tag: " + name);
                skipElement(parser);
            }
        }

        // The values -1L, false, "" and PartialContent.Full.name() are fixed and not read from the
        // XML. isArchive turns the type text into a boolean.
        this.catalog = new Catalog(
                -1L,
                customer,
                generated,
                published,
                catalog,
                pages,
                version,
                bytes,
                height,
                width,
                title,
                folder,
                isArchive(type),
                false,
                "",
                AbstractCatalogData.PartialContent.Full.name(),
                edition
        );

        // The parsed parts need a reference to the constructed Catalog, so it is set after the fact
        if (articles != null && articles.size() > 0) {
            // Walks only the top-level articles list.
            for (Article article : articles) {
                article.a(this.catalog);
            }
        }
        if (sections != null && sections.size() > 0) {
            for (Section section : sections) {
                section.a(this.catalog);
            }
        }
        if (hitZones != null && hitZones.size() > 0) {
            for (HitZone hitZone : hitZones) {
                hitZone.a(this.catalog);
            }
        }
        if (categories != null && categories.size() > 0) {
            for (Category category : categories) {
                category.a(this.catalog);
            }
        }
        // Enrichment handling runs only when at least one enrichment was parsed, so a document
        // without enrichments makes no network request. When it does run, parse waits for the
        // download to finish.
        if (enrichments != null && enrichments.size() > 0) {
            // Download the json file which has the ad links
            try {
                // A failed download leaves adLinks as it was. The exception is reported and
                // parsing goes on, so a network failure does not make the whole catalog fail.
                adLinks = downloadAdLinks();
            } catch (IOException e) {
                Log.d("TAG", "IOException " + e + " when trying to download adlinks");
            }

            for (Enrichment enrichment : enrichments) {
                // Takes this branch only when the enrichment's c() value exactly equals the
                // blinding_ads_url string resource and adLinks is not null. The array stored under
                // the key equal to catalog.c() is excluded from the random pick.
                if (enrichment.c().equals(Application.g().getResources().getString(R.string.blinding_ads_url)) && adLinks != null) {
                    // an ad, get info from json
                    JSONArray jsonArray = pickRandomArray(adLinks, this.catalog.c());
                    if (jsonArray != null && jsonArray.length() > 0) {
                        // Uses only the first element of the picked array, which must be a
                        // JSONObject for the cast to succeed. optString gives "" for a missing
                        // key, so text and link_android must both be non-empty before enrichment.a
                        // and enrichment.b are called.
                        JSONObject o = (JSONObject) jsonArray.opt(0);
                        String text = o.optString("text");
                        String link = o.optString("link_android");
                        if (text != null && !text.equals("") && link != null && !link.equals("")) {
                            enrichment.a(text);
                            enrichment.b(link);
                        }
                    }
                }
                // Every enrichment receives the Catalog, whether or not it matched the URL or
                // found usable link data.
                enrichment.a(this.catalog);
            }
        }
    }

    /**
     * Calling equals on the constant returns false for a null type, which is the case when no type
     * tag was present. Only the exact lowercase "archive" counts.
     */
    private boolean isArchive(String type) {
        return "archive".equals(type);
    }

    /**
     * readText returns either "" or the parser's text, so trim is applied without a null check.
     * For example, "  Sport\n" becomes "Sport".
     */
    private String parseCategoryName(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "category_name");
        String categoryName = readText(parser);
        parser.require(XmlPullParser.END_TAG, NO_NAMESPACE, "category_name");

        // Strip leading and trailing whitespace from the category name
        return categoryName.trim();
    }

    /**
     * readInt returns 0 for empty or non-numeric text. An explicitly empty priority element
     * therefore gives 0, while an absent one keeps the -1 default set in parseArticle.
     */
    private int parsePriority(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "priority");
        int priority = readInt(parser);
        parser.require(XmlPullParser.END_TAG, NO_NAMESPACE, "priority");
        return priority;
    }

    /**
     * The refid is kept as text. Hit zones read it through this same method.
     */
    private String parseRefId(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "refid");
        String refid = readText(parser);
        parser.require(XmlPullParser.END_TAG, NO_NAMESPACE, "refid");
        return refid;
    }

    /**
     * Shared by articles, hit zones and enrichments. Empty or non-numeric text gives 0, which is
     * also the default when the page tag is absent.
     */
    private int parsePage(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "page");
        int page = readInt(parser);
        parser.require(XmlPullParser.END_TAG, NO_NAMESPACE, "page");
        return page;
    }

    /**
     * An empty or unparsable value gives 0, not the -1 that parseArticle keeps when the tag is
     * absent.
     */
    private int parseCategoryNumber(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "category_number");
        int categoryNumber = readInt(parser);
        parser.require(XmlPullParser.END_TAG, NO_NAMESPACE, "category_number");
        return categoryNumber;
    }

    /**
     * Advances one event. For <title>Foo</title>, next() returns TEXT, so the method returns
     * "Foo", and nextTag moves on to the title END_TAG that the caller then requires. For
     * <title></title>, next() is already the END_TAG, and the method returns "" with the parser in
     * the same place. Only a single text event is read.
     */
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    /**
     * Follows the same positioning as readText. For <page>12</page> the result is 12. Text such as
     * "twelve" is passed to L.c with the exception and gives 0, and an empty element also gives 0.
     */
    private int readInt(XmlPullParser parser) throws IOException, XmlPullParserException {
        int result = 0;
        if (parser.next() == XmlPullParser.TEXT) {
            String intValue = parser.getText();
            try {
                result = Integer.parseInt(intValue);
            } catch (NumberFormatException e) {
                L.c(LOG_TAG, "Unable to parse " + intValue + " as an int", e);
            }
            parser.nextTag();
        }
        return result;
    }

    /**
     * Must start on a START_TAG, otherwise it throws IllegalStateException. It counts nesting
     * depth. For <x><y/></x> the depth starts at 1, rises to 2 at y's start, drops to 1 at y's end
     * and to 0 at x's end. The parser is left on x's END_TAG, where the caller's loop expects it.
     */
    private void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }

        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /**
     * Collects only enrichment children. An empty container gives an empty list, and parsePaper
     * then skips the download.
     */
    private List<Enrichment> parseEnrichments(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "enrichments");
        List<Enrichment> enrichments = new ArrayList<Enrichment>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            if (name.equals("enrichment")) {
                enrichments.add(parseEnrichment(parser));
            } else {
                skipElement(parser);
            }
        }
        return enrichments;
    }

    /**
     * Reads the whole stream into a string through StreamHandling.a and parses it as one JSON
     * object. For malformed JSON, the message and the raw text go to L.a and the method returns
     * null, so callers have to handle null as well as IOException.
     */
    private JSONObject readJson(InputStream in) throws IOException {
        String jsonText = StreamHandling.a(in);
        JSONObject ret = null;
        try {
            ret = new JSONObject(jsonText);
        } catch (JSONException e) {
            L.a(LOG_TAG, "JSONException: "+e.getMessage(), e);
            L.a(LOG_TAG, "JSON data was : "+jsonText);
        }
        return ret;
    }

    /**
     * Reads the attributes before the loop. The defaults are page 0, zPosition -1 and url null.
     * The catalog slots are null, and the two trailing strings are empty. parsePaper may later
     * call enrichment.a and enrichment.b with text and a link.
     */
    private Enrichment parseEnrichment(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "enrichment");

        String path = null;
        int zPosition = -1;
        int page = 0;
        String url = null;

        path = readPathAttribute(parser);
        zPosition = readZPositionAttribute(parser);

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("page")) {
                page = parsePage(parser);
            } else if (name.equals("url")) {
                url = parseUrl(parser);
            } else {
                skipElement(parser);
            }
        }

        // The loop only exits on an END_TAG. This check confirms that the END_TAG is enrichment's
        // own and throws if a nested handler left the parser elsewhere.
        parser.require(XmlPullParser.END_TAG, NO_NAMESPACE, "enrichment");

        return new Enrichment(
                null,
                null,
                path,
                page,
                url,
                zPosition,
                "",
                ""
        );
    }

    /**
     * The URL text is used as written. parsePaper compares it with the blinding_ads_url resource
     * by exact equality.
     */
    private String parseUrl(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "url");
        String url = readText(parser);
        parser.require(XmlPullParser.END_TAG, NO_NAMESPACE, "url");
        return url;
    }

    /**
     * Collects only category children and skips other elements whole. An empty element gives an
     * empty list.
     */
    private List<Category> parseCategories(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "categories");
        List<Category> categories = new ArrayList<Category>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("category")) {
                categories.add(parseCategory(parser));
            } else {
                skipElement(parser);
            }
        }
        return categories;
    }

    /**
     * Like sections, a category keeps its numbers and its colors as attributes and its value as
     * element text. For example, <category first="2" last="5" number="1"
     * colors="x">Sport</category> gives first 2, last 5, number 1, colors "x" and the value
     * "Sport".
     */
    private Category parseCategory(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "category");
        int first = readFirstAttribute(parser);
        int last = readLastAttribute(parser);
        int number = readNumberAttribute(parser);
        String colors = readColorsAttribute(parser);
        String value = readText(parser);
        parser.require(XmlPullParser.END_TAG, NO_NAMESPACE, "category");
        return new Category(
            null, first, last, value, colors, number

        );
    }

    /**
     * Returns the raw attribute or null. The string is not split or checked here.
     */
    private String readColorsAttribute(XmlPullParser parser) {
        return parser.getAttributeValue(null, "colors");
    }

    /**
     * Builds a request for the URL held in the blinding_ad_links_url string resource and executes
     * it with the client from OkHttpClientFactory.a(). When response.d() is false it throws an
     * IOException that carries the response text. Otherwise the body stream goes to readJson,
     * which may return null. Any IOException is passed to L.a and rethrown. Utils.a(response) runs
     * on every path, including with a null response when the call itself throws.
     */
    private JSONObject downloadAdLinks() throws IOException {
        String link = Application.g().getResources().getString(R.string.blinding_ad_links_url);
        y request = new y.a_2()
                .a(new d_2.a_2().a().c())
                .a(link)
                .a();
        v okClient = OkHttpClientFactory.a();
        aa response = null;
        try {
            response = okClient.a(request).a();
            if (!response.d()) {
                throw new IOException("Unexpected code " + response);
            }
            return readJson(response.h().d());
        } catch (IOException e) {
            L.a(LOG_TAG, e.getMessage(), e);
            throw e;
        } finally {
            Utils.a(response);
        }
    }

    /**
     * A missing or empty attribute gives 0. A non-numeric value is passed to L.a and also gives 0.
     */
    private int readNumberAttribute(XmlPullParser parser) {
        String numberString = parser.getAttributeValue(null, "number");
        if (numberString != null && numberString.length() > 0) {
            try {
                return Integer.parseInt(numberString);
            } catch (NumberFormatException e) {
                L.a(LOG_TAG, "Unable to parse number: " + numberString);
            }
        }
        return 0;
    }

    /**
     * Collects only hitzone children. Other elements are skipped whole.
     */
    private List<HitZone> parseHitZones(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "hitzones");
        List<HitZone> hitZones = new ArrayList<HitZone>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("hitzone")) {
                hitZones.add(parseHitZone(parser));
            } else {
                skipElement(parser);
            }
        }
        return hitZones;
    }

    /**
     * path and z-position come from attributes read before the loop. page defaults to 0, refId to
     * null and zPosition to -1. The catalog stays null until parsePaper calls hitZone.a.
     */
    private HitZone parseHitZone(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "hitzone");

        String path = null;
        int zPosition = -1;
        int page = 0;
        String refId = null;

        path = readPathAttribute(parser);
        zPosition = readZPositionAttribute(parser);

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("page")) {
                page = parsePage(parser);
            } else if (name.equals("refid")) {
                refId = parseRefId(parser);
            } else {
                skipElement(parser);
            }
        }

        return new HitZone(
                null, refId, path, page, zPosition
        );
    }

    /**
     * Numbers the sections from 1 in document order.
     */
    private List<Section> parseSections(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "sections");
        List<Section> sections = new ArrayList<Section>();
        int sectionCounter = 1;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("section")) {
                sections.add(parseSection(parser, sectionCounter));
                // The counter advances only for section elements. For <section/><note/><section/>
                // the sections get numbers 1 and 2.
                sectionCounter++;
            } else {
                skipElement(parser);
            }
        }
        return sections;
    }

    /**
     * Missing or empty gives 0, and unparsable text is passed to L.a and gives 0. Sections and
     * categories both use it.
     */
    private int readLastAttribute(XmlPullParser parser) {
        String lastString = parser.getAttributeValue(null, "last");
        if (lastString != null && lastString.length() > 0) {
            try {
                return Integer.parseInt(lastString);
            } catch (NumberFormatException e) {
                L.a(LOG_TAG, "Unable to parse last: " + lastString);
            }
        }
        return 0;
    }

    /**
     * Follows the same rules as readLastAttribute, but for the first attribute.
     */
    private int readFirstAttribute(XmlPullParser parser) {
        String firstString = parser.getAttributeValue(null, "first");
        if (firstString != null && firstString.length() > 0) {
            try {
                return Integer.parseInt(firstString);
            } catch (NumberFormatException e) {
                L.a(LOG_TAG, "Unable to parse first: " + firstString);
            }
        }
        return 0;
    }

    /**
     * The text is passed to isArchive. An empty type element gives "", which does not count as
     * archive.
     */
    private String parseType(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "type");
        String type = readText(parser);
        parser.require(XmlPullParser.END_TAG, NO_NAMESPACE, "type");
        return type;
    }

    /**
     * An empty or non-numeric version gives 0.
     */
    private int parseVersion(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "version");
        int version = readInt(parser);
        parser.require(XmlPullParser.END_TAG, NO_NAMESPACE, "version");
        return version;
    }

    /**
     * An empty or non-numeric value gives 0.
     */
    private int parseBytes(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "bytes");
        int bytes = readInt(parser);
        parser.require(XmlPullParser.END_TAG, NO_NAMESPACE, "bytes");
        return bytes;
    }

    /**
     * This reads a child element of paper, unlike readHeightAttribute, which reads an attribute.
     * An unparsable value gives 0.
     */
    private int parseHeight(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "height");
        int height = readInt(parser);
        parser.require(XmlPullParser.END_TAG, NO_NAMESPACE, "height");
        return height;
    }

    /**
     * This reads a child element of paper, not the width attribute that images and sections use.
     */
    private int parseWidth(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "width");
        int width = readInt(parser);
        parser.require(XmlPullParser.END_TAG, NO_NAMESPACE, "width");
        return width;
    }

    /**
     * The text is passed to the Catalog unchanged.
     */
    private String parseEdition(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "edition");
        String edition = readText(parser);
        parser.require(XmlPullParser.END_TAG, NO_NAMESPACE, "edition");
        return edition;
    }

    /**
     * The text is passed to the Catalog unchanged. An empty element gives "".
     */
    private String parseFolder(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "folder");
        String folder = readText(parser);
        parser.require(XmlPullParser.END_TAG, NO_NAMESPACE, "folder");
        return folder;
    }

    /**
     * This is the numeric catalog child of paper, passed to the Catalog constructor. It is
     * separate from the catalog field, which holds the built object.
     */
    private int parseCatalogNumber(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "catalog");
        int catalog = readInt(parser);
        parser.require(XmlPullParser.END_TAG, NO_NAMESPACE, "catalog");
        return catalog;
    }

    /**
     * The text is passed unchanged and becomes the first string argument of the Catalog.
     */
    private String parseCustomer(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "customer");
        String customer = readText(parser);
        parser.require(XmlPullParser.END_TAG, NO_NAMESPACE, "customer");
        return customer;
    }

    /**
     * An unparsable pages value gives 0.
     */
    private int parsePages(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "pages");
        int pages = readInt(parser);
        parser.require(XmlPullParser.END_TAG, NO_NAMESPACE, "pages");
        return pages;
    }

    /**
     * Kept as raw text and not parsed as a date here.
     */
    private String parsePublished(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "published");
        String published = readText(parser);
        parser.require(XmlPullParser.END_TAG, NO_NAMESPACE, "published");
        return published;
    }

    /**
     * Kept as raw text.
     */
    private String parseGenerated(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "generated");
        String generated = readText(parser);
        parser.require(XmlPullParser.END_TAG, NO_NAMESPACE, "generated");
        return generated;
    }

    /**
     * Used for the paper title and for the title inside a titles element.
     */
    private String parseTitle(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NO_NAMESPACE, "title");
        String title = readText(parser);
        parser.require(XmlPullParser.END_TAG, NO_NAMESPACE, "title");
        return title;
    }

    /**
     * Returns null before parse has run, or when parse threw before the paper end tag.
     */
    public Catalog getCatalog() {
        return catalog;
    }

    public void parse(InputStream in) throws IOException, XmlPullParserException {
        try {
            final XmlPullParser parser = Xml.newPullParser();
            // With namespace processing off, tag names are compared exactly as written in the
            // document.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser work out the encoding from the document.
            parser.setInput(in, null);
            // Moves to the root element's START_TAG. parsePaper then requires that element to be
            // named paper and throws XmlPullParserException otherwise.
            parser.nextTag();
            parsePaper(parser);
        } finally {
            // The stream is always closed here
            Utils.a(in);
        }
    }

    /**
     * Returns the field itself, not a copy. It is null when the document had no articles element.
     */
    public List<Article> getArticles() {
        return articles;
    }

    /**
     * Null when no sections element appeared. Each section carries its 1-based position as its
     * number.
     */
    public List<Section> getSections() {
        return sections;
    }

    /**
     * Null when no categories element appeared.
     */
    public List<Category> getCategories() {
        return categories;
    }

    /**
     * Null when no enrichments element appeared. Entries may already hold text and a link from the
     * JSON data.
     */
    public List<Enrichment> getEnrichments() {
        return enrichments;
    }

    /**
     * Null when no hitzones element appeared. Otherwise every entry has been linked to the
     * Catalog.
     */
    public List<HitZone> getHitZones() {
        return hitZones;
    }
}
