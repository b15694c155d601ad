/*
 * Text field that accepts only a positive long; a subclass can override getText to normalise the
 * text before every check and read.
 */
package com.draririo.moca.random;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class JValidField extends JTextField {

    public JValidField(int size) {
        super(size);
    }

    /**
     * A parse failure leaves l at -1, so only a value above zero passes: "12" passes, while "0",
     * "-5" and "abc" fail.
     */
    public boolean checkValue(String text) {
        long l = -1;
        try {
            l = Long.parseLong(text);
        } catch (NumberFormatException e) {
            // Nothing TODO
        }
        return l > 0;
    }

    /**
     * Never fails: empty, unparsable or non-positive text all give 1.
     */
    public long getLongValue() {
        String text = getText();
        if (!text.isEmpty()) {
            try {
                long l = Long.parseLong(text);
                if (l <= 0) {
                    return 1;
                }
                return l;
            } catch (NumberFormatException e) {

            }
        }
        return 1;
    }

    public String getMessage() {
        return "Saisissez une valeur valide (entier superieur à zéro)";
    }

    /**
     * On empty or invalid text it shows the same message dialog and puts focus back on the field;
     * callers abandon their action when it returns false.
     */
    public boolean check() {
        String text = getText();
        if (text == null || text.isEmpty()) {
            JOptionPane.showMessageDialog(this, getMessage());
            requestFocus();
            return false;
        } else if (!checkValue(text)) {
            JOptionPane.showMessageDialog(this, getMessage());
            requestFocus();
            return false;
        }
        return true;
    }
}
