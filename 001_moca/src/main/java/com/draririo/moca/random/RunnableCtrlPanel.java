package com.draririo.moca.random;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class RunnableCtrlPanel extends JPanel {
	/**
	 * Only the Stop button sets this flag, and defineProgress clears it before each run. Long runs
	 * poll isCallStop from their own thread to end early, so the flag is volatile.
	 */
	volatile boolean  _bCallStop = false;
	JButton  _ctrlStop = new JButton("Stop");
	JProgressBar _ctrlProgress = new JProgressBar();
	JTextArea _ctrlTrace = new JTextArea(10, 60);
	JScrollPane _ctrlScroll = new JScrollPane(_ctrlTrace);
	public RunnableCtrlPanel() {
		super(new GridBagLayout());
		add(_ctrlStop, new GridBagConstraints(0,0,1,1, 0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(5,5,5,25),0,0));
		add(_ctrlProgress, new GridBagConstraints(1,0,1,1, 1,0,GridBagConstraints.EAST,GridBagConstraints.HORIZONTAL,new Insets(5,5,5,5),0,0));
		add(_ctrlScroll , new GridBagConstraints(0,1,2,1, 1,1,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(5,5,5,5),0,0));
		_ctrlStop.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				_bCallStop = true;
				RunnableCtrlPanel.this.setEnabled(false);
			} });		
	}
	public boolean isCallStop () { return _bCallStop; }
	/**
	 * Call before each run: it clears the stop flag, resets the bar to start and empties the trace.
	 */
	public void defineProgress(int start, int max) {
		 _bCallStop = false;
		 setEnabled(true);
		 _ctrlProgress.setMinimum(start);
		 _ctrlProgress.setMaximum(max);
		 _ctrlProgress.setValue(start); 
		 _ctrlTrace.setText("");
	}
	public void progress(int value) { _ctrlProgress.setValue(value); }
	/**
	 * Text accumulates across calls and is only cleared by defineProgress.
	 */
	public void addTrace(String txt) { _ctrlTrace.append(txt); }
}
