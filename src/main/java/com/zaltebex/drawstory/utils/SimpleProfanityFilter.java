/*
 * Reads the word list once in the constructor into a lower-cased set. Each check splits the text
 * into runs of letters and looks each run up in that set.
 */
package com.zaltebex.drawstory.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Flags text that contains, as a whole word in any case, a word of assets/profanity.txt (one word
 * per line).
 */
public class SimpleProfanityFilter {

    private static final String TAG = "SimpleProfanityFilter";
    private final Set<String> words = new HashSet<>();

    public SimpleProfanityFilter(Context context) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("profanity.txt"), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim().toLowerCase(Locale.US);
                if (!line.isEmpty()) {
                    words.add(line);
                }
            }
        } catch (IOException e) {
            // A read failure leaves the set empty or holding the words read so far, so later
            // checks match fewer words rather than throwing.
            Log.e(TAG, "Could not read the profanity list", e);
        }
    }

    public boolean textIsProfane(String text) {
        // Any non-letter separates words, so "ab-cd" checks "ab" and "cd"; an empty leading piece
        // never matches because empty lines were kept out of the set.
        for (String word : text.toLowerCase(Locale.US).split("[^\\p{L}]+")) {
            if (words.contains(word)) {
                return true;
            }
        }
        return false;
    }
}
