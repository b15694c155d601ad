/*
 * Swing panel that plots values drawn from the generator chosen in a GeneratorPanel, with a
 * PlotDisplayPanel on the left and a point count and Run button on the right. Run validates the
 * inputs, builds a fresh generator seeded from the panel and hands it to the display to fill, then
 * repaints.
 */
package com.draririo.moca.random;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PlotCtrlPanel extends JPanel {

    GeneratorPanel _generator;
    PlotDisplayPanel _ctrlDisplay;
    JValidField _ctrlNbrPoint;
    JButton _ctrlRun;

    public PlotCtrlPanel(GeneratorPanel generator) {
        super(new GridBagLayout());

        _generator = generator;

        _ctrlDisplay = new PlotDisplayPanel();
        _ctrlNbrPoint = new JValidLongField(15);
        _ctrlNbrPoint.setText("10 000");

        int idxRow = 0;
        add(new JLabel("Nbr Point"), new GridBagConstraints(1, idxRow++, 1, 1, 0, 0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        add(_ctrlNbrPoint, new GridBagConstraints(1, idxRow++, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        add(new JLabel(" "), new GridBagConstraints(1, idxRow++, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        add(_ctrlRun = new JButton("Run"), new GridBagConstraints(1, idxRow++, 1, 1, 0, 0, GridBagConstraints.SOUTH, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        // The controls fill rows 0 to 3 of column 1, so idxRow is 4 here; the display spans all
        // four rows of column 0 and, with both weights at 1, takes the extra space.
        add(_ctrlDisplay, new GridBagConstraints(0, 0, 1, idxRow, 1, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        _ctrlRun.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                launch();
            }
        });
    }

    public void launch() {
        if (!_generator.validateInputs()) {
            return;
        }
        if (!_ctrlNbrPoint.check()) {
            return;
        }
        Generator generator = GeneratorFactory.create(_generator.getGeneratorType());
        generator.initialise();
        // With zero steps this only loads the chosen seed into a GeneratorJava's JavaRandom, so
        // later nextProba draws start from that seed; the returned value is not used.
        generator.nextSeed(_generator.getSeed(), 0);
        // The count is read after check has passed, so it is the positive number typed, with
        // spaces removed.
        _ctrlDisplay.fill((int) _ctrlNbrPoint.getLongValue(), generator);
        _ctrlDisplay.repaint();
    }

}
