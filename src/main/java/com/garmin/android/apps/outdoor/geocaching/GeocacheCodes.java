package com.garmin.android.apps.outdoor.geocaching;

import android.text.Spannable;
import android.text.util.Linkify;
import android.widget.TextView;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Recognizes geocaching codes and maps them to their types and URLs.
 */
public class GeocacheCodes {
    /**
     * None means the code did not fit the pattern or has an unknown prefix.
     */
    enum CodeType {
        GroundspeakCache,
        GroundspeakLog,
        GroundspeakUser,
        GroundspeakTrackable,
        GroundspeakTrackableLog,
        GroundspeakTravelbug,
        GroundspeakWaymark,
        OpencachingCache,
        None,
    };

    /*
     * initialize the patterns we will be using to linkify everywhere
     */
    private static Pattern mLinkifyPattern = Pattern.compile("\\b[[A-Z][0-9]]{3,8}\\b");
    /**
     * The pattern above takes 3 to 8 uppercase letters or digits between word boundaries:
     * "GC1234", but not "gc1234" or "GC123456789".
     */
    private static HashMap<String, CodeInfo> mCodeTypeMap = initCodeTypeMap();
    private static final Linkify.MatchFilter mLinkifyMatchFilter = new Linkify.MatchFilter() {
        @Override
        public boolean acceptMatch(CharSequence s, int start, int end) {
            // Matches are at least 3 characters, so start + 2 stays inside. Only known prefixes
            // are linked.
            return mCodeTypeMap.containsKey(s.subSequence(start, start + 2).toString());
        }
    };
    private static final Linkify.TransformFilter mLinkifyTransformFilter = new Linkify.TransformFilter() {
        @Override
        public String transformUrl(final Matcher match, String url) {
            // The match filter already accepted this prefix, so the lookup finds an entry. The URL
            // is that prefix's scheme followed by the whole code.
            CodeInfo codeInfo = mCodeTypeMap.get(url.substring(0, 2));
            return codeInfo.scheme + url;
        }
    };

    /**
     * @return A map of the geocaching codes keyed on the code prefix.
     */
    private static HashMap<String, CodeInfo> initCodeTypeMap() {
        // Keys are case-sensitive two-letter prefixes. PC maps to GroundspeakTrackable and TL to
        // GroundspeakTrackableLog.
        HashMap<String, CodeInfo> map = new HashMap<String, CodeInfo>();

        map.put("GC", new CodeInfo(CodeType.GroundspeakCache, "http://coord.info/"));
        map.put("GL", new CodeInfo(CodeType.GroundspeakLog, "http://coord.info/"));
        map.put("PR", new CodeInfo(CodeType.GroundspeakUser, "http://coord.info/"));
        map.put("PC", new CodeInfo(CodeType.GroundspeakTrackable, "http://coord.info/"));
        map.put("TL", new CodeInfo(CodeType.GroundspeakTrackableLog, "http://coord.info/"));
        map.put("TB", new CodeInfo(CodeType.GroundspeakTravelbug, "http://coord.info/"));
        map.put("WM", new CodeInfo(CodeType.GroundspeakWaymark, "http://coord.info/"));
        map.put("OX", new CodeInfo(CodeType.OpencachingCache, "http://www.opencaching.com/api/geocache/"));

        return map;
    }

    /**
     * Add geocache code links to the supplied TextView.
     * 
     * @param text
     *            TextView to add links to.
     */
    public static void addLinks(TextView text) {
        // No scheme is passed, because the transform filter builds the full URL.
        Linkify.addLinks(text, mLinkifyPattern, null, mLinkifyMatchFilter, mLinkifyTransformFilter);
    }

    /**
     * Add geocache code links to the supplied Spannable.
     * 
     * @param spannable
     *            Spannable to add links to.
     * @return whether any links were added.
     */
    public static boolean addLinks(Spannable spannable) {
        return Linkify.addLinks(spannable, mLinkifyPattern, null, mLinkifyMatchFilter, mLinkifyTransformFilter);
    }

    /**
     * Get the code type for the given code (e.g. "GC1234", "WM5678", etc)
     * 
     */
    public static final CodeType getCodeTypeForCode(CharSequence code) {
        Matcher match = mLinkifyPattern.matcher(code);
        // matches() runs first and needs at least 3 characters, so substring(0, 2) stays in range.
        // Surrounding spaces make the match fail and give None.
        if (match.matches() && mCodeTypeMap.containsKey(code.toString().substring(0, 2))) {
            return mCodeTypeMap.get(code.toString().substring(0, 2)).codeType;
        }

        return CodeType.None;
    }

    /**
     * Get the URL for the given code (e.g. "GC1234")
     * 
     */
    public static final String getUrlForCode(CharSequence code) {
        Matcher match = mLinkifyPattern.matcher(code);
        if (match.matches() && mCodeTypeMap.containsKey(code.toString().substring(0, 2))) {
            // Returns null exactly where getCodeTypeForCode returns None.
            return mCodeTypeMap.get(code.toString().substring(0, 2)).scheme + code;
        }

        return null;
    }

    /*
     * Inner classes used to map codes to URLs and types.
     */
    private static class CodeInfo {
        CodeType codeType;
        String scheme;

        CodeInfo(CodeType aCodeType, String aScheme) {
            codeType = aCodeType;
            scheme = aScheme;
        }
    }
}
