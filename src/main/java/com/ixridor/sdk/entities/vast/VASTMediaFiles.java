/*
 * Models a MediaFiles element as a list of MediaFile entries, each carrying delivery, codec, type,
 * size, bitrate, scaling and id attributes plus its own text. Values reach the fields through
 * defineObject and XmlBinder.bind, guided by each field's annotation. A MediaFile can also be
 * built directly with its four-argument constructor.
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

@XmlClass(tagName = "MediaFiles")
public class VASTMediaFiles implements XmlParsable, Serializable {



    /**
     * Repeated MediaFile tags collect into this list; it stays null until it is bound or set.
     */
    @XmlProperty(tagName = "MediaFile", tagType = TagType.TAG, objType = ObjType.ARRAY, classType = VASTMediaFile.class)
    ArrayList<VASTMediaFile> mediaFiles;

    @Override
    public void defineObject(TagType tagType, String name, Object value) {
        XmlBinder.bind(this, name, value);
    }

    /**
     * Unlike getExtensions or getEvents, this returns null rather than an empty list when no
     * MediaFile tag was bound and setMediaFiles was not called.
     */
    public ArrayList<VASTMediaFile> getMediaFiles() {
        return mediaFiles;
    }

    /**
     * Stores the given list itself, so later changes to that list show through getMediaFiles.
     */
    public void setMediaFiles(ArrayList<VASTMediaFile> mediaFiles) {
        this.mediaFiles = mediaFiles;
    }

    @XmlClass(tagName = "MediaFile")
    public static class VASTMediaFile implements XmlParsable, Serializable {

        @XmlProperty(tagName = "delivery", tagType = TagType.ATTRIBUTE, classType = String.class)
        String delivery;

        @XmlProperty(tagName = "codec", tagType = TagType.ATTRIBUTE, classType = String.class)
        String codec;

        @XmlProperty(tagName = "type", tagType = TagType.ATTRIBUTE, classType = String.class)
        String type;

        /**
         * Width and height are primitives annotated with the Integer class type, so an absent
         * attribute leaves them at 0.
         */
        @XmlProperty(tagName = "width", tagType = TagType.ATTRIBUTE, classType = Integer.class)
        int width;

        @XmlProperty(tagName = "height", tagType = TagType.ATTRIBUTE, classType = Integer.class)
        int height;

        @XmlProperty(tagName = "apiFramework", tagType = TagType.ATTRIBUTE, classType = String.class)
        String apiFramework;

        /**
         * Holds the element's own text, marked with the "__self-text" name and TEXT type instead
         * of an attribute name.
         */
        @XmlProperty(tagName = "__self-text", tagType = TagType.TEXT, classType = String.class)
        String text;

        @XmlProperty(tagName = "id", tagType = TagType.ATTRIBUTE, classType = String.class)
        String id;

        /**
         * The bitrate fields likewise default to 0, which cannot be told apart from an explicit
         * zero bitrate.
         */
        @XmlProperty(tagName = "bitrate", tagType = TagType.ATTRIBUTE, classType = Float.class)
        float bitrate;

        @XmlProperty(tagName = "minBitrate", tagType = TagType.ATTRIBUTE, classType = Float.class)
        float minBitrate;

        @XmlProperty(tagName = "maxBitrate", tagType = TagType.ATTRIBUTE, classType = Float.class)
        float maxBitrate;

        @XmlProperty(tagName = "scalable", tagType = TagType.ATTRIBUTE, classType = Boolean.class)
        boolean scalable;

        @XmlProperty(tagName = "maintainAspectRatio", tagType = TagType.ATTRIBUTE, classType = Boolean.class)
        boolean maintainAspectRatio;

        @Override
        public void defineObject(TagType tagType, String name, Object value) {
            XmlBinder.bind(this, name, value);
        }

        public String getApiFramework() {
            return apiFramework;
        }

        public float getBitrate() {
            return bitrate;
        }

        public String getCodec() {
            return codec;
        }

        public String getDelivery() {
            return delivery;
        }

        public int getHeight() {
            return height;
        }

        public String getId() {
            return id;
        }

        public float getMaxBitrate() {
            return maxBitrate;
        }

        public float getMinBitrate() {
            return minBitrate;
        }

        public String getText() {
            return text;
        }

        public String getType() {
            return type;
        }

        public int getWidth() {
            return width;
        }

        public boolean isMaintainAspectRatio() {
            return maintainAspectRatio;
        }

        public boolean isScalable() {
            return scalable;
        }

        /**
         * The no-argument constructor is kept alongside the four-argument one, because declaring
         * any constructor removes Java's default one.
         */
        public VASTMediaFile() {

        }

        /**
         * Builds a media file without parsing; codec, id, bitrates, flags and text keep their
         * defaults of null, 0 or false.
         */
        public VASTMediaFile(String delivery, String type, int width, int height) {
            this.delivery = delivery;
            this.type = type;
            this.width = width;
            this.height = height;
        }

    }
}
