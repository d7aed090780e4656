/*
 * Models an InLine ad element: single child objects and text values for the ad system, title,
 * advertiser, description, survey, pricing, creatives and extensions, plus lists for Error and
 * Impression entries. Parsed values arrive through defineObject, which passes only the name and
 * value to XmlBinder.bind; the tag type argument is dropped.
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

@XmlClass(tagName = "InLine")
public class VASTInLine implements XmlParsable, Serializable {

    @XmlProperty(classType = VASTAdSystem.class, tagName = "AdSystem", tagType = TagType.TAG)
    VASTAdSystem adSystem;

    @XmlProperty(classType = String.class, tagName = "AdTitle", tagType = TagType.TEXT)
    String adTitle;

    @XmlProperty(classType = String.class, tagName = "Advertiser", tagType = TagType.TEXT)
    String advertiser;

    @XmlProperty(classType = VASTCreatives.class, tagName = "Creatives", tagType = TagType.TAG)
    VASTCreatives creatives;

    @XmlProperty(classType = String.class, tagName = "Description", tagType = TagType.TEXT)
    String description;

    /**
     * Error is text-typed but marked as an array, so repeated Error tags become a list of strings
     * rather than one value.
     */
    @XmlProperty(classType = String.class, tagName = "Error", tagType = TagType.TEXT, objType = ObjType.ARRAY)
    ArrayList<String> error;

    @XmlProperty(classType = VASTExtensions.class, tagName = "Extensions", tagType = TagType.TAG)
    VASTExtensions extensions;

    @XmlProperty(classType = VASTImpression.class, tagName = "Impression", tagType = TagType.TAG, objType = ObjType.ARRAY)
    ArrayList<VASTImpression> impression;

    @XmlProperty(classType = VASTPricing.class, tagName = "Pricing", tagType = TagType.TAG)
    VASTPricing pricing;

    @XmlProperty(classType = String.class, tagName = "Survey", tagType = TagType.TEXT)
    String survey;

    @Override
    public void defineObject(TagType tagType, String name, Object value) {
        XmlBinder.bind(this, name, value);
    }

    public VASTAdSystem getAdSystem() {
        return adSystem;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public VASTCreatives getCreatives() {
        return creatives;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Creates the list when no Error tag was bound, so the result is never null and any additions
     * persist in this object.
     */
    public ArrayList<String> getError() {
        if (error == null) {
            error = new ArrayList<String>();
        }
        return error;
    }

    public VASTExtensions getExtensions() {
        return extensions;
    }

    /**
     * Uses the same lazy creation as getError; a list given to setImpression is returned as it is.
     */
    public ArrayList<VASTImpression> getImpression() {
        if (impression == null) {
            impression = new ArrayList<VASTImpression>();
        }
        return impression;
    }

    public VASTPricing getPricing() {
        return pricing;
    }

    public String getSurvey() {
        return survey;
    }

    /**
     * Replaces the whole list by assignment; passing null makes the next getImpression call create
     * a fresh empty list.
     */
    public void setImpression(ArrayList<VASTImpression> impressions) {
        this.impression = impressions;
    }
}
