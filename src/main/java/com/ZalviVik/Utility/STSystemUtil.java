package com.ZalviVik.Utility;

import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.net.URL;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/** Swing and system helpers. Icon paths are class-path resources; "" means no icon. */
public class STSystemUtil
{
	/** The icon at the URL, or null when the resource is missing. */
	public static ImageIcon GetIcon(URL TheURL)
	{
		return TheURL == null ? null : new ImageIcon(TheURL);
	}

	private static ImageIcon GetIcon(String IconPath)
	{
		return IconPath == null || IconPath.isEmpty() ? null : GetIcon(STSystemUtil.class.getResource(IconPath));
	}

	/** Adds a sub-menu with the given label to a menu or popup menu and returns it. */
	public static JMenu NewMenu(Container ThePopupMenu, String IconPath, String Label) throws Exception
	{
		JMenu TheMenu = new JMenu(Label);
		TheMenu.setIcon(GetIcon(IconPath));
		ThePopupMenu.add(TheMenu);
		return TheMenu;
	}

	/** Adds an item with the given label and action to the menu. */
	public static void AddMenuItem(JMenu TheMenu, String IconPath, String Label, ActionListener TheListener) throws Exception
	{
		JMenuItem TheItem = new JMenuItem(Label, GetIcon(IconPath));
		TheItem.addActionListener(TheListener);
		TheMenu.add(TheItem);
	}

	/** The bounds of the default screen. */
	public static Rectangle GetDefaultScreenBounds()
	{
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().getBounds();
	}

	/** A clock in seconds for timing. */
	public static double GetSeconds() throws Exception
	{
		return System.nanoTime() / 1e9;
	}
}
