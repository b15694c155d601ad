/*
 * Positive-long field that accepts digit groups separated by spaces.
 */
package com.draririo.moca.random;

import java.util.StringTokenizer;

public class JValidLongField extends JValidField {

    public JValidLongField(int size) {
        super(size);
    }

    /**
     * Removes every space, so "100 000 000" reads as 100000000; other whitespace such as tabs is
     * kept and still makes parsing fail.
     */
    @Override
    public String getText() {
        String text = super.getText();
        StringBuilder result = new StringBuilder(text.length());
        StringTokenizer st = new StringTokenizer(text, " ");
        while (st.hasMoreTokens()) {
            result.append(st.nextToken());
        }
        return result.toString();
    }
}
