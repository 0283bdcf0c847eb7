package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;

import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class IfengParser extends VideoParser {
@Override
public final boolean canParse(Uri videoUri) {
return videoUri.getHost().toLowerCase().indexOf("ifeng.com") >= 0;
}

@Override
public final HashMap parse(Uri videoUri) {
HashMap parsePlayUrls = new HashMap();
String url = videoUri.toString();
Pattern pt = Pattern.compile("/([^/]+).shtml");
Matcher mc = pt.matcher(url);
String vid = null;
// The video id is the last path segment before ".shtml"; the unescaped dot also matches any single
// character.
if(mc != null && mc.find() && mc.groupCount() > 0)
vid = mc.group(1);
else
throw new ParserException(8, "can not find vid");
long currentScale = (new Date()).getTime();
// The same millisecond timestamp is used as both the callback name and the cache-busting
// parameter.
String getVideoUrl = String.format("http://dyn.v.ifeng.com/cmpp/video_msg_ipad.js?msg=%s&param=playermsg&callback=%s&_=%s", new Object[] {
vid, Long.valueOf(currentScale), Long.valueOf(currentScale)
});
String result = getHttpClient().fetch(getVideoUrl);
int jsonStart = result.indexOf("{");
int jsonEnd = result.lastIndexOf("}");
// The reply is expected to wrap the JSON in a callback, so a "{" at index 0 is rejected the same
// as a missing one.
if(jsonStart <= 0 || jsonEnd <= 0)
{
throw new ParserException(10, getVideoUrl);
} else
{
jsonEnd++;
result = result.substring(jsonStart, jsonEnd);
JSONTokener jsonTokener = new JSONTokener(result);
try
{
JSONObject jsonResult = (JSONObject)jsonTokener.nextValue();
if(jsonResult.has("videoplayurl"))
{
String videoUrl = jsonResult.getString("videoplayurl");
// Only a non-empty videoplayurl counts, and it is always stored as SD.
if(videoUrl != null && videoUrl.length() > 0)
parsePlayUrls.put(VideoDefinition.VideoDefinition_SD, videoUrl);
}
if(parsePlayUrls.size() == 0)
throw new ParserException(10, getVideoUrl);
else
return parsePlayUrls;
}
catch(JSONException e) {
e.printStackTrace();
throw new ParserException(9, getVideoUrl);
}
}
}
}
