package com.valratro.aqa.db;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import roboguice.util.Ln;

/**
 * Splits a bundled SQL script into single statements.
 */
public class SqlFileParser {

    /**
     * Reads the asset, skips lines starting with "--", splits the rest on ';' and returns the
     * trimmed, non-empty statements in file order. A read failure is rethrown as a RuntimeException.
     */
    public static List<String> getStatements(Context context, String assetName) {
        Ln.d("getStatements(%s) - start", assetName);
        StringBuilder script = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(assetName), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Only whole comment lines are dropped; a "--" after SQL on the same line
                    // stays in the statement.
                    if (!line.trim().startsWith("--")) {
                        script.append(line).append('\n');
                    }
                }
            } finally {
                // Closed in finally, so the asset stream is released even when a read fails.
                reader.close();
            }
        } catch (IOException e) {
            Ln.e(e, "Reading %s failed", assetName);
            throw new RuntimeException(e);
        }

        List<String> statements = new ArrayList<String>();
        // Splits on every ';', even one inside a quoted string, which would cut that statement in
        // two.
        for (String statement : script.toString().split(";")) {
            // Blank pieces, such as the one after the final ';', are dropped.
            if (!statement.trim().isEmpty()) {
                statements.add(statement.trim());
            }
        }
        Ln.d("getStatements() - stop: %d", statements.size());
        return statements;
    }
}
