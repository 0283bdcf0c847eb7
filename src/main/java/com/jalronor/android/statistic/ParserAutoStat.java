/*
 * Wraps a parse source and context in a stat job. When the worker runs the job, it parses them
 * with its own DefaultVideoParser through internalParse2. Any failure is printed and not
 * propagated.
 */
package com.jalronor.android.statistic;

import com.belnovio.android.plugin.IParseSource;
import com.belnovio.android.plugin.IParserContext;
import com.belnovio.android.plugin.IVideoParser;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.videoparser.DefaultVideoParser;

public class ParserAutoStat implements IAutoStatJob{
	private IParseSource mSource;
	private IVideoParser mParser;
	private IParserContext mContext;
	
	public ParserAutoStat(IParseSource source, IParserContext context) {
		mSource = source;
		// stat() casts mParser to DefaultVideoParser, so this field must keep that concrete type.
		mParser = new DefaultVideoParser();
		mContext = context;
	}

	public void stat() {
		try {
		    ((DefaultVideoParser) mParser).internalParse2(mSource, mContext);
		} catch(ParserException e) {
		    e.printStackTrace();
		} catch(Throwable e) {
		    e.printStackTrace();
		}
	}
}
