/* Stand-in for the AdWords conversion reporter: records each conversion reported. */
package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdWordsConversionReporter {
    public static final List<String> reported = Collections.synchronizedList(new ArrayList<String>());

    public static void reportWithConversionId(Context context, String conversionId, String label, String value, boolean isRepeatable) {
        // Only records a string, while the real reporter sends a conversion ping.
        reported.add(conversionId + "/" + label + "/" + value + "/" + isRepeatable);
    }
}
