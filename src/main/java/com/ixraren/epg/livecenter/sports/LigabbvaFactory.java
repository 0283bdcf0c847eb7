/*
 * Reuses the inherited live-center XML parsing, overriding only createUri, which returns null.
 */
package com.ixraren.epg.livecenter.sports;

import java.util.List;

public class LigabbvaFactory extends LiveCenterFactory {

    @Override
    protected String createUri(List<String> params) {
        return null;
    }

}
