/*
 * Binds the VAST root so the network layer can return it as a ContractEntity;
 * VastWrapperController reads its ads, treating the first ad as the one that decides whether the
 * document is a wrapper.
 */
package com.ixridor.sdk.entities.vast;

import com.ixridor.sdk.network.entities.ContractEntity;
import com.ixridor.sdk.parsers.annotations.XmlClass;
import com.ixridor.sdk.parsers.annotations.XmlProperty;
import com.ixridor.sdk.parsers.enums.ObjType;
import com.ixridor.sdk.parsers.enums.TagType;
import com.ixridor.sdk.parsers.interfaces.XmlParsable;
import com.ixridor.sdk.parsers.vast.XmlBinder;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Binds the VAST document element: its version and its Ad children in document order.
 */
@XmlClass(tagName = "VAST")
public class VASTRoot implements XmlParsable, Serializable, ContractEntity {

    @XmlProperty(tagName = "version", tagType = TagType.ATTRIBUTE, classType = String.class)
    String version;

    @XmlProperty(tagName = "Ad", tagType = TagType.TAG, objType = ObjType.ARRAY, classType = VASTAd.class)
    ArrayList<VASTAd> ads;

    @Override
    public void defineObject(TagType tagType, String name, Object value) {
        XmlBinder.bind(this, name, value);
    }

    public String getVersion() {
        return version;
    }

    /**
     * Creates the list on the first call, so a document without Ad elements gives an empty list,
     * which getWrapper checks before reading index 0.
     */
    public ArrayList<VASTAd> getAds() {
        if (ads == null) {
            ads = new ArrayList<VASTAd>();
        }
        return ads;
    }
}
