/*
 * Lays out one row of controls, a combo box holding every Generator.Type and a seed field, with a
 * blank label at the end. The seed is read back through the field's getLongValue, so the field's
 * parsing rules decide the value that getSeed returns.
 */
package com.draririo.moca.random;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The generator type and seed shared by the tools of ToolsPanel.
 */
public class GeneratorPanel extends JPanel {

    JComboBox<Generator.Type> _ctrlType;
    JValidField _ctrlSeed;

    public GeneratorPanel() {
        super(new GridBagLayout());

        _ctrlType = new JComboBox<Generator.Type>(Generator.Type.values());
        // JValidLongField removes spaces before checking, as JValidFieldTest shows, so the spaced
        // default text reads as 1234568.
        _ctrlSeed = new JValidLongField(15);
        _ctrlSeed.setText("1 234 568");

        int idxCol = 0;
        // Each idxCol++ moves the next control one column right, giving columns 0 to 4 in the
        // order the controls are added.
        add(new JLabel("Type"), new GridBagConstraints(idxCol++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        add(_ctrlType, new GridBagConstraints(idxCol++, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        add(new JLabel("Graine"), new GridBagConstraints(idxCol++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        add(_ctrlSeed, new GridBagConstraints(idxCol++, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        // Only this label has weight 1 with horizontal fill, so it takes all spare width and the
        // four controls stay packed to the left.
        add(new JLabel(" "), new GridBagConstraints(idxCol++, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    }

    /**
     * The seed field shows its own message when it fails.
     */
    public boolean validateInputs() {
        return _ctrlSeed.check();
    }

    public Generator.Type getGeneratorType() {
        return (Generator.Type) _ctrlType.getSelectedItem();
    }

    public long getSeed() {
        return _ctrlSeed.getLongValue();
    }
}
