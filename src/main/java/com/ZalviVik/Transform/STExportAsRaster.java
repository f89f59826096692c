package com.ZalviVik.Transform;

import com.ZalviVik.Chart.STItemGraphXY;
import com.ZalviVik.Item.STItem;
import com.ZalviVik.Utility.STFileUtil;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Draws items into raster image files. */
public class STExportAsRaster
{
	/** Draws the item into an image of the size given and writes it in the format of the path's extension (png, jpg...). */
	public static void ExportAsRasterToFile(STItem TheItem, int Width, int Height, String FilePath) throws Exception
	{
		if ((TheItem instanceof STItemGraphXY) == false)
			throw new Exception("Sorry, this item cannot be exported as a raster");
		BufferedImage TheImage = new BufferedImage(Width, Height, BufferedImage.TYPE_INT_RGB);
		Graphics2D TheGraphics = TheImage.createGraphics();
		try
		{
			((STItemGraphXY) TheItem).Paint(TheGraphics, Width, Height);
		}
		finally
		{
			TheGraphics.dispose();
		}
		String Format = STFileUtil.GetFileExtension(FilePath).toLowerCase();
		if (ImageIO.write(TheImage, Format, new File(FilePath)) == false)
			throw new Exception("Sorry, images cannot be written as " + Format);
	}
}
