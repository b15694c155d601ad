/*
 * Swing panel that runs PeriodFinder up to a user-given maximum period and shows its progress in a
 * modal dialog. launch reads the generator settings from the GeneratorPanel, starts the search on
 * a new thread and then blocks while the modal dialog is shown. The search calls stop and finish
 * on its own thread. finish hands the result message and the closing of the dialog to the event
 * thread.
 */
package com.draririo.moca.random;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class PeriodPanel extends JPanel implements PeriodFinder.Follower {

    GeneratorPanel _generator;
    JValidField _ctrlMaxPeriod;
    JButton _ctrlRun;

    public PeriodPanel(GeneratorPanel generator) {
        super(new GridBagLayout());

        _generator = generator;

        // The default limit is 100,000,000, written with spaces, which JValidLongField strips.
        _ctrlMaxPeriod = new JValidLongField(15);
        _ctrlMaxPeriod.setText("100 000 000");

        int idxCol = 0;
        add(new JLabel("Période max"), new GridBagConstraints(idxCol++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        add(_ctrlMaxPeriod, new GridBagConstraints(idxCol++, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        // An empty label with horizontal weight 1 takes the spare width, pushing the Run button to
        // the right edge.
        add(new JLabel(" "), new GridBagConstraints(idxCol++, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        add(_ctrlRun = new JButton("Run"), new GridBagConstraints(idxCol++, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        _ctrlRun.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                launch();
            }
        });
    }

    /**
     * One control panel per PeriodPanel, placed into the new dialog of every run.
     */
    RunnableCtrlPanel _ctrlRunnable = new RunnableCtrlPanel();
    JDialog _dlgRunnable;
    /**
     * _followPeriod is the limit read from the field; _initTime is when the search started, used
     * for the elapsed time printed by finish.
     */
    long _followPeriod;
    long _initTime;

    public void launch() {
        if (!_generator.validateInputs()) {
            return;
        }
        if (!_ctrlMaxPeriod.check()) {
            return;
        }
        _followPeriod = _ctrlMaxPeriod.getLongValue();
        // max is both the progress range and the polling interval. For example, 100,000,000 gives
        // max 100,000, so stop is called every 100,000 steps and the bar value period/1000 reaches
        // 100,000 at the limit. Limits under 1000 give 0, raised to 1 so PeriodFinder's modulo
        // never divides by zero.
        int max = (int) (_followPeriod / 1000);
        if (max == 0) {
            max = 1;
        }
        _ctrlRunnable.defineProgress(0, max);
        Generator generator = GeneratorFactory.create(_generator.getGeneratorType());
        generator.initialise();
        PeriodFinder periodFinder = new PeriodFinder(generator, this);
        periodFinder.setInitSeed(_generator.getSeed());
        periodFinder.setTraceEach(max);
        _dlgRunnable = new JDialog(SwingUtilities.getWindowAncestor(this), "Find period", Dialog.ModalityType.APPLICATION_MODAL);
        // The close button does nothing, so the dialog goes away only when finish runs.
        _dlgRunnable.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        _dlgRunnable.getContentPane().add(_ctrlRunnable);
        _dlgRunnable.pack();
        _dlgRunnable.setLocationRelativeTo(this);
        _initTime = System.currentTimeMillis();
        // The thread is started before setVisible(true), because showing an application-modal
        // dialog blocks this call until finish hides it.
        new Thread(periodFinder).start();
        _dlgRunnable.setVisible(true);
    }

    @Override
    public boolean stop(final long period) {
        _ctrlRunnable.progress((int) (period / 1000));
        return _ctrlRunnable.isCallStop() || period >= _followPeriod;
    }

    @Override
    public void finish(final long period) {
        System.out.println("Fin de la recherche d'une période pour le générateur "
                + _generator.getGeneratorType() + " avec la graine " + _generator.getSeed());
        // Elapsed time in milliseconds since launch.
        System.out.println("     Temps de recherche : " + (System.currentTimeMillis() - _initTime));
        // A count below _followPeriod is reported as the period found, unless Stop ended the search.
        if (_followPeriod > period && !_ctrlRunnable.isCallStop()) {
            System.err.println("     Une période a été trouvée : " + period);
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    JOptionPane.showMessageDialog(PeriodPanel.this, "La graine a été retrouvée à la période : " + period);
                }
            });
        } else {
            System.out.println("     La période est supérieur à " + period);
        }
        // Closing is queued on the event thread however the search ended, which also lets the
        // launch call that is blocked on the modal dialog return.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                _dlgRunnable.setVisible(false);
                _dlgRunnable.dispose();
            }
        });
    }
}
