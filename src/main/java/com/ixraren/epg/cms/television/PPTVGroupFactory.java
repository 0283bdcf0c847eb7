/*
 * Fetches the category list from the CMS ppchoice endpoint, ignoring the arguments, and parses it
 * with the inherited all-groups parser.
 */
package com.ixraren.epg.cms.television;

import com.ixraren.epg.utils.UriUtils;

import java.util.List;

public class PPTVGroupFactory extends TVGroupFactory {

    @Override
    protected String createUri(List<String> args) {
        return UriUtils.getCmsHost() + "ppchoice/category?version=1.0";
    }

}
