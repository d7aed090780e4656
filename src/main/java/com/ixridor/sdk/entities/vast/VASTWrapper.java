/*
 * Holds a Wrapper ad, which carries no media of its own but the URL of the next VAST document,
 * along with error URLs, impressions, creatives and extensions. The parser sets each field by name
 * through defineObject and XmlBinder. The list getters create and keep an empty list when nothing
 * was bound, while the object getters return null in that case.
 */
package com.ixridor.sdk.entities.vast;

import com.ixridor.sdk.parsers.annotations.XmlClass;
import com.ixridor.sdk.parsers.annotations.XmlProperty;
import com.ixridor.sdk.parsers.enums.ObjType;
import com.ixridor.sdk.parsers.enums.TagType;
import com.ixridor.sdk.parsers.interfaces.XmlParsable;
import com.ixridor.sdk.parsers.vast.XmlBinder;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Binds a Wrapper ad: the URL of the next VAST document plus the impressions, errors and
 * creatives (tracking) the wrapper adds to the ad it leads to.
 */
@XmlClass(tagName = "Wrapper")
public class VASTWrapper implements XmlParsable, Serializable {

    @XmlProperty(classType = VASTAdSystem.class, tagName = "AdSystem", tagType = TagType.TAG)
    VASTAdSystem adSystem;

    /**
     * Bound as the text of the VASTAdTagURI tag, so it is the raw URL string; nothing here checks
     * that it is a valid URL.
     */
    @XmlProperty(classType = String.class, tagName = "VASTAdTagURI", tagType = TagType.TEXT)
    String vastAdTagUri;

    /**
     * Marked as an ARRAY of String, so it holds the Error texts as plain strings rather than
     * objects.
     */
    @XmlProperty(classType = String.class, tagName = "Error", tagType = TagType.TEXT, objType = ObjType.ARRAY)
    ArrayList<String> error;

    @XmlProperty(classType = VASTImpression.class, tagName = "Impression", tagType = TagType.TAG, objType = ObjType.ARRAY)
    ArrayList<VASTImpression> impression;

    @XmlProperty(classType = VASTCreatives.class, tagName = "Creatives", tagType = TagType.TAG)
    VASTCreatives creatives;

    @XmlProperty(classType = VASTExtensions.class, tagName = "Extensions", tagType = TagType.TAG)
    VASTExtensions extensions;

    @Override
    public void defineObject(TagType tagType, String name, Object value) {
        XmlBinder.bind(this, name, value);
    }

    public VASTAdSystem getAdSystem() {
        return adSystem;
    }

    public String getVastAdTagUri() {
        return vastAdTagUri;
    }

    /**
     * Never returns null; the same holds for getImpression.
     */
    public ArrayList<String> getError() {
        if (error == null) {
            error = new ArrayList<String>();
        }
        return error;
    }

    public ArrayList<VASTImpression> getImpression() {
        if (impression == null) {
            impression = new ArrayList<VASTImpression>();
        }
        return impression;
    }

    /**
     * Null when the wrapper has no Creatives element.
     */
    public VASTCreatives getCreatives() {
        return creatives;
    }

    /**
     * Null unless an Extensions element was bound; unlike the lists it is not created on demand.
     */
    public VASTExtensions getExtensions() {
        return extensions;
    }
}
