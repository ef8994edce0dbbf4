/*
 * Abstract frame base whose subclasses must supply initTexts, with static fields that hold one
 * frame, a background image and graphics for all instances.
 */
package de.valdafen.izc.tools.UiToolz;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Polygon;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

public abstract class TGUI extends JFrame {

	private static Graphics2D g2dp = null;

	public static TGUI gui;

	public static Image Background = null;

	public static Graphics2D cleanEdit = null;


	public abstract void initTexts();

		private boolean inConst = true;



	Polygon[] polygons = new Polygon[21];

	private JPanel Surface;

	private JButton jButton1;


}
