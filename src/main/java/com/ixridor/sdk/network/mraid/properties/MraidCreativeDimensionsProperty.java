/*
 * Turns one or more ad sizes into a "creative_dimensions" JSON member whose value is an array of
 * "WxH" strings. The factories reject null input, and the int and BannerSizeEntity forms wrap a
 * single size, so toJson normally sees a non-empty array.
 */
package com.ixridor.sdk.network.mraid.properties;

import com.ixridor.sdk.network.entities.BannerSizeEntity;
import com.ixridor.sdk.utils.AdSize;

public class MraidCreativeDimensionsProperty extends MraidBaseProperty {
    private final AdSize[] adSizes;

    public MraidCreativeDimensionsProperty(AdSize[] adSizes) {
        this.adSizes = adSizes;
    }

    private String buildDimensions() {
        // A null array yields an empty string, leaving nothing after the colon in toJson.
        if (adSizes == null)
            return "";
        String positionJson = "[";
        for (int i = 0; i < adSizes.length; i++) {
            // Null slots are skipped without leaving an empty element or an extra comma.
            if (adSizes[i] == null)
                continue;
            // Anything longer than the lone "[" means an entry is already written, so a separator
            // is needed. Example: 320x50, null, 300x250 gives ["320x50","300x250"].
            if (positionJson.length() > 1) {
                positionJson += ",";
            }
            positionJson += "\"" + adSizes[i].getWidth() + "x" + adSizes[i].getHeight() + "\"";
        }
        positionJson += "]";
        return positionJson;
    }

    public static MraidCreativeDimensionsProperty createWithDimension(final AdSize[] adSizes) {
        // Null or zero-length arrays give null rather than a property.
        if (adSizes == null || adSizes.length == 0) return null;
        return new MraidCreativeDimensionsProperty(adSizes);
    }

    public static MraidCreativeDimensionsProperty createWithSize(int width, int height) {
        return new MraidCreativeDimensionsProperty(width, height);
    }


    public String getKey() {
        return "creative_dimensions";
    }

    public String toGet() {
        throw new IllegalStateException("Function not implemented");
    }

    public String toJson() {
        return "\"" + getKey() + "\":" + buildDimensions();
    }

    public MraidCreativeDimensionsProperty(int adSizeWidth, int adSizeHeight) {
        this.adSizes = new AdSize[]{new AdSize(adSizeWidth, adSizeHeight)};
    }

    public static MraidCreativeDimensionsProperty createWithDimension(BannerSizeEntity sizeEntity) {
        if (sizeEntity == null) return null;
        return new MraidCreativeDimensionsProperty(new AdSize[]{new AdSize(sizeEntity.getWidth(), sizeEntity.getHeight())});
    }

}
