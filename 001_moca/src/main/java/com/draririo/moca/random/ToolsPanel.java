/*
 * Builds the main tools window, in which one GeneratorPanel is shared by the period search,
 * exhaustive seed check and scatter plot panels. All three therefore read the same generator
 * choice and seed. The panels stack in one column from top to bottom. Only the scatter plot has
 * vertical weight, so it takes any extra height when the window grows.
 */
package com.draririo.moca.random;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class ToolsPanel extends JPanel {

	/**
	 * Created during field initialisation, so it exists before the constructor hands it to each
	 * tool.
	 */
	GeneratorPanel  _ctrlGenerator = new GeneratorPanel();
	PeriodPanel     _ctrlToolPeriod;
	ExhaustifPanel  _ctrlToolExhaustif;
	PlotSliderPanel _ctrlToolDisplay;

	public ToolsPanel() {
		super(new GridBagLayout());

		_ctrlGenerator.setBorder(BorderFactory.createTitledBorder("Générateur de nombre aléatoire"));

		_ctrlToolPeriod = new PeriodPanel(_ctrlGenerator);	
		_ctrlToolPeriod.setBorder(BorderFactory.createTitledBorder("Outil de recherche de période"));

		_ctrlToolExhaustif = new ExhaustifPanel(_ctrlGenerator);
		_ctrlToolExhaustif.setBorder(				
				BorderFactory.createTitledBorder("Outil de validation exhaustif des graines"));

		// The scatter panel replots inside its own constructor, so the generator panel's inputs
		// are already read at this point.
		_ctrlToolDisplay = new PlotSliderPanel(_ctrlGenerator);
		_ctrlToolDisplay.setBorder(					
				BorderFactory.createTitledBorder("Affichage de la dispersion"));

		// k gives each panel the next row, top to bottom.
		int k = 0;
		add(_ctrlGenerator,   new GridBagConstraints(0,k++,1,1,1,0, GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(5,5,5,5),0,0));
		add(_ctrlToolPeriod,  new GridBagConstraints(0,k++,1,1,1,0, GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(5,5,5,5),0,0));
		add(_ctrlToolExhaustif,new GridBagConstraints(0,k++,1,1,1,0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(5,5,5,5),0,0));
		add(_ctrlToolDisplay, new GridBagConstraints(0,k++,1,1,1,1, GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(5,5,5,5),0,0));		
	}
	/**
	 * Starts the tools window on its own, with the window closing the application on exit.
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame();
		frame.setTitle("Outils de test de générateur de nombre aléatoire");
		frame.getContentPane().add(new ToolsPanel());
		frame.pack();
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}
}
