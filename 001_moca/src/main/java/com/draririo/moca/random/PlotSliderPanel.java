/*
 * Pairs a scatter display with a vertical slider that picks how many points to plot, using the
 * generator and seed held by a shared GeneratorPanel. Each slider change validates those inputs,
 * then creates and seeds a fresh generator, refills the display and repaints. Invalid inputs leave
 * the last plot on screen. The listener also runs once at construction, so the first plot follows
 * the controls.
 */
package com.draririo.moca.random;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PlotSliderPanel extends JPanel {
	GeneratorPanel _generator;    // Information on the generator and the seed to test
    JSlider 		_ctrlSlider;
	PlotDisplayPanel _ctrlDisplay;
	/**
	 * Slider positions index this table, so position 3 means 75 points and the slider range
	 * follows its length.
	 */
	int[]           _values = new int[] {
		10, 25, 50, 75, 100, 250, 500, 750, 1000, 2500, 
		5000, 7500, 10000, 25000, 50000, 75000, 100000, 250000, 500000, 750000, 
		1000000 };
	
	public PlotSliderPanel(GeneratorPanel generator) {
		super(new GridBagLayout());
		_generator = generator;
		_ctrlDisplay = new PlotDisplayPanel();
		// The range is 0 to the last index, and the start value 3 selects 75 points.
		_ctrlSlider = new JSlider(SwingConstants.VERTICAL, 0, _values.length-1, 3);
		_ctrlSlider.setSnapToTicks(true);
		_ctrlSlider.setPaintTicks(true);
		_ctrlSlider.setMajorTickSpacing(2);
		_ctrlSlider.setMinorTickSpacing(1);
		Hashtable<Integer, JLabel> labels = new Hashtable<Integer, JLabel>();
		for (int i=0; i<_values.length; i++)
			labels.put(new Integer(i), new JLabel(Integer.toString(_values[i])));
		_ctrlSlider.setLabelTable(labels);
		_ctrlSlider.setPaintLabels(true);
		ChangeListener replot = new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				int value = _ctrlSlider.getValue();
				// Returns before any refill, so the previous points stay drawn.
				if (!_generator.validateInputs())
					return;
				// A new generator is seeded on every change, so each plot starts from the chosen
				// seed instead of continuing earlier draws.
				Generator g = GeneratorFactory.create(_generator.getGeneratorType());
				g.initialise();
				g.nextSeed(_generator.getSeed(), 0);
				_ctrlDisplay.fill(_values[value], g);
				_ctrlDisplay.repaint();
			}
		};
		_ctrlSlider.addChangeListener(replot);
		// The first plot follows the controls too, not the display's own default.
		replot.stateChanged(null);
		// k is 1 after the slider row, so the display at column 0 spans that row to the slider's
		// left and takes all spare space.
		int k =0;
		add(_ctrlSlider, new GridBagConstraints(1,k++,1,1, 0, 1,GridBagConstraints.NORTH,GridBagConstraints.VERTICAL,new Insets(5,5,5,5),0,0));
		add(_ctrlDisplay, new GridBagConstraints(0,0,1,k, 1, 1,GridBagConstraints.EAST,GridBagConstraints.BOTH,new Insets(5,5,5,5),0,0));
	}
}
