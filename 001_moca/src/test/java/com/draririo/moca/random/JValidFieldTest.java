/*
 * Pins JValidField's rules: checkValue accepts only positive longs written without spaces, and
 * getLongValue falls back to 1 for empty, negative or non-numeric text. JValidLongField removes
 * spaces before checking and parsing.
 */
package com.draririo.moca.random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class JValidFieldTest {

    @Test
    public void onlyPositiveLongsPass() {
        JValidField field = new JValidField(10);
        assertTrue(field.checkValue("12"));
        assertFalse(field.checkValue("0"));
        assertFalse(field.checkValue("-3"));
        assertFalse(field.checkValue("abc"));
        // The base field rejects spaced digits, so a spaced seed such as GeneratorPanel's default
        // would fail without JValidLongField.
        assertFalse(field.checkValue("1 000"));
    }

    @Test
    public void valueFallsBackToOne() {
        JValidField field = new JValidField(10);
        field.setText("");
        assertEquals(1, field.getLongValue());
        field.setText("-5");
        assertEquals(1, field.getLongValue());
        field.setText("x");
        assertEquals(1, field.getLongValue());
    }

    @Test
    public void longFieldDropsSpaces() {
        JValidField field = new JValidLongField(10);
        field.setText("1 234 568");
        assertTrue(field.check());
        assertEquals(1234568, field.getLongValue());
    }
}
