/*
 * Looks up UI text for the language stored in "pref_language", defaulting to "english", from the
 * XML resource R.xml.language. The constructor reads the language once. Each GetString call
 * reparses the whole resource from the start: it scans for a tag named after the language, then
 * for the first later tag named after the id, and returns that tag's text. Parse errors and
 * missing entries yield an empty string.
 */
package com.calnevio.math;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.preference.PreferenceManager;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class LanguageUtils {
    private Resources res = null;
    private SharedPreferences pref;
    private String language;

    public LanguageUtils(Resources resources, Context context){
        res = resources;
        pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // The language is read only here, so a changed preference needs a new instance.
        language = pref.getString("pref_language", "english");
    }

    public String GetString(String id){
        String str = "";
        try {
           // Parse and I/O errors are swallowed, so callers get "" for them as they do for a
           // missing id.
           str = GetStringFromXML(id);
        }
        catch (XmlPullParserException|IOException ex){}

        return str;
    }

    /**
     * End tags are not tracked, so once the language tag is seen, the first later tag whose name
     * equals id matches wherever it sits.
     */
    private String GetStringFromXML(String id) throws IOException, XmlPullParserException{
        XmlResourceParser parser = res.getXml(R.xml.language);

        String ret = "";
        boolean languageFound = false;
        boolean idFound = false;

        int eventType = -1;
        parser.next();
        eventType = parser.getEventType();
        while (eventType != XmlResourceParser.END_DOCUMENT) {
            if (eventType == XmlResourceParser.START_DOCUMENT) {
            } else if (eventType == XmlResourceParser.START_TAG) {
                String tagName = parser.getName();
                if (languageFound == false){
                    if (language.equals(tagName))
                        languageFound = true;
                }
                else{ //node with id
                    if (idFound == false){
                        if (id.equals(tagName))
                            idFound = true;
                    }
                }
            } else if (eventType == XmlResourceParser.END_TAG) {
            } else if (eventType == XmlResourceParser.TEXT) {
                // Text counts only after both tags are seen, so whitespace before the id tag is
                // ignored.
                if (languageFound == true && idFound == true)
                    ret = parser.getText();
            }

            // Forcing END_DOCUMENT stops the loop at the first non-empty text. For example, with
            // "polish" and "title", the scan passes everything up to the polish tag, then matches
            // the title tag, and its text ends the search.
            if (ret.equals("") == false)
                eventType = XmlResourceParser.END_DOCUMENT;
            else
                eventType = parser.next();
        }
        parser.close();

        return ret;
    }
}
