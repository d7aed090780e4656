package com.ixridor.sdk.network.mraid.properties;

/**
 * The master tag (placement) id an ad is requested for.
 */
public class MraidMasterTagProperty extends MraidIdProperty {

    private MraidMasterTagProperty(int masterTagId) {
        super("master_tag_id", masterTagId);
    }

    public static MraidMasterTagProperty createWithMasterTag(int masterTagId) {
        return new MraidMasterTagProperty(masterTagId);
    }
}
