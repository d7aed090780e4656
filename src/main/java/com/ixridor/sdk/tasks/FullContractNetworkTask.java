package com.ixridor.sdk.tasks;

import com.ixridor.sdk.entities.vast.VASTRoot;
import com.ixridor.sdk.network.entities.AdformEnum.BannerType;
import com.ixridor.sdk.network.network.ContractResponse;
import com.ixridor.sdk.network.network.NetworkError;
import com.ixridor.sdk.network.tasks.ContractNetworkTask;
import com.ixridor.sdk.network.utils.Log;
import com.ixridor.sdk.parsers.vast.XmlParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Contract task that takes VAST answers too: a VAST body is parsed into a {@link VASTRoot}
 * (banner type VIDEO); one that does not parse comes back as a VIDEO error.
 */
public class FullContractNetworkTask extends ContractNetworkTask {

    public FullContractNetworkTask(String endPoint) {
        super(endPoint);
    }

    @Override
    protected ContractResponse parseVastXml(String vastXml, int statusCode) {
        try {
            VASTRoot root = new XmlParser<VASTRoot>(VASTRoot.class).parse(XmlParser.wrapStringAsInputStream(vastXml));
            if (root != null) {
                return new ContractResponse<>(root, BannerType.VIDEO);
            }
        } catch (IOException | XmlPullParserException e) {
            Log.e(e.getMessage());
        }
        return createResponseWithError(NetworkError.Type.SERVER, statusCode, "Failed to parse VAST (" + vastXml + ")", BannerType.VIDEO);
    }
}
