/*
 * Plots pairs of generator draws as points in a square scatter view. fill stores two draws per
 * point in _x and _y, and paintComponent clears the panel, then scales those arrays into a
 * bordered square. The constructor fills 10000 points from a fixed seed so the panel has data
 * before any caller refills it. Painting reads both arrays, so fill must have run first.
 */
package com.draririo.moca.random;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class PlotDisplayPanel extends JPanel {
	double[] _x, _y;
	public PlotDisplayPanel() {
		Generator g = GeneratorFactory.create(Generator.Type.Java);
		g.initialise();
		g.nextSeed(1234568L, 0);
		fill(10000, g);
	}
	public void fill(int nb, Generator g) {
		_x = new double[nb];
		_y = new double[nb];
		for (int i=0; i<nb; i++) {
			// Each pair of consecutive draws makes one point: the first is x and the second is y.
			_x[i] = g.nextProba();
			_y[i] = g.nextProba();			
		}
	}
	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2d = (Graphics2D) g;
		g2d.setColor(Color.white);
		g2d.fillRect(0, 0, getWidth(), getHeight());
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		paint(g2d, getWidth(), getHeight());
	}
	@Override
	public Dimension getPreferredSize() {
		return new Dimension(600,600);
	}
	private void paint(Graphics2D g2d, double width, double height) {
		double border = 30;
		// The plot is a square set by the smaller side and centred, so an 800x600 panel gives size
		// 600 shifted 100 right.
		double size = Math.min(width, height);
		g2d.translate((width-size)/2, (height-size)/2);
		g2d.translate(border, border);
		// Taking the border off both sides leaves 540 for the default 600x600 panel.
		size = size - border*2;
		g2d.setColor(Color.black);		
		g2d.draw(new Rectangle2D.Double(0,0,size,size));
		// Below 1000 points the diameter is (1100 - n)/100, so 10 points give 10.9 and 999 give
		// about 1.01.
		if (_x.length < 1000) {
			// Fewer points are drawn as larger circles
			double pt = (1100.0 -_x.length) / 100;
			// Offsetting by half the diameter centres each circle on its point.
			for (int i=0; i<_x.length; i++)
				g2d.draw(new Ellipse2D.Double(_x[i]*size-pt/2, _y[i]*size-pt/2, pt, pt));
		} else {
			// A zero-length line draws each point as a single dot.
			for (int i=0; i<_x.length; i++)
				g2d.draw(new Line2D.Double(_x[i]*size, _y[i]*size, _x[i]*size, _y[i]*size));			
		}
	}
	public static void main(String[] args) {
		JFrame frame = new JFrame("Paint random point");
		PlotDisplayPanel ctl = new PlotDisplayPanel();
		frame.getContentPane().add(ctl );
		frame.pack();
		frame.setLocationRelativeTo(null);		
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		frame.setVisible(true);
	}
}
