/*
 * Fills the search item map with action, keyword, source and context, which are copied from the
 * SearchLogFactory at construction; SearchLog.generateLog calls generateItemData to include them.
 */
package com.ixraren.epg.model.bip.log;

import com.ixraren.epg.model.bip.model.SearchLogFactory;

public class ReqSearchLog extends SearchLog {
    private static final String ACTION_STR = "act";
    private static final String KEYWORD_STR = "kw";
    private static final String SOURCE_STR = "sc";
    private static final String CONTEXT_STR = "context";

    private String action;
    private String keyword;
    private int source;
    private String context;

    public ReqSearchLog(SearchLogFactory searchLogFactory) {
        super(searchLogFactory);

        this.action = searchLogFactory.action;
        this.keyword = searchLogFactory.keyword;
        this.source = searchLogFactory.source;
        this.context = searchLogFactory.context;
    }

    @Override
    public void generateItemData() {
        // Null strings become ""; the int source is written as decimal text, so SOURCE_FROM_HOT
        // gives "10".
        mItemMap.clear();
        mItemMap.put(ACTION_STR, null == action ? "" : action);
        mItemMap.put(KEYWORD_STR, null == keyword ? "" : keyword);
        mItemMap.put(SOURCE_STR, source + "");
        mItemMap.put(CONTEXT_STR, null == context ? "" : context);
    }

}
