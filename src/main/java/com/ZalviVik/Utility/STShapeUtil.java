package com.ZalviVik.Utility;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Vector.STRegionArea;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;

public class STShapeUtil {
	public STShapeUtil()
	{

	}

	/**Returns a Shape object for the given shape coordinates*/
	public static Shape GetShape(double Xs[], double Ys[], int NumPoints, boolean Closed, double Tolerance)
	{
		// Returns null when either array is null or there are no points; a NumPoints below zero
		// means use the whole length of Xs.
		GeneralPath	Path = null;
		double 		X2, Y2;

		if ((Xs != null) && (Ys != null))
		{
			if (NumPoints < 0)
				NumPoints = Xs.length;
			if (NumPoints > 0)
			{
				// Even-odd winding makes a ring that lies inside another ring act as a hole when
				// the path is filled.
				Path = new GeneralPath(GeneralPath.WIND_EVEN_ODD, NumPoints);
				Path.moveTo(Xs[0], Ys[0]);
				X2 = Xs[0];
				Y2 = Ys[0];

				for (int i = 1; i < NumPoints; i++)
				{
					// A point is kept only if it moves at least Tolerance in x or y from the last
					// kept point, not from the point just before it. With Tolerance 0.5, the
					// points (0,0), (0.2,0.1), (0.4,0.3), (0.6,0) keep only the first and last. A
					// Tolerance of 0 keeps every point.
					if ((Math.abs(Xs[i] - X2) >= Tolerance) || (Math.abs(Ys[i] - Y2) >= Tolerance))
					{
						Path.lineTo(Xs[i], Ys[i]);
						X2 = Xs[i];
						Y2 = Ys[i];
					}
				}
				if (Closed)
					Path.closePath();
			}
		}
		return Path;
	}

	//Accumulators for profiling
	public static double Duration_GetShapeFromRegions = 0;

	public static Shape GetPixelShapesFromRegionArea(STView TheView, STRegionArea TheRegionArea, boolean Closed, double PixelTolerance) throws Exception
	{
		// Builds the pixel outline of a region area. Subarea 0 is the outer polygon and every
		// later subarea is a hole. Returns null if the area is null, off view, or no larger than
		// the tolerance.
		double 			StartTime = STSystemUtil.GetSeconds();
		Shape			TheShape = null;
		Area			TheArea = null;
		Shape			NewShape;
		STBounds		TheAreaBounds;
		STBounds		ThePolyBounds;
		double			RefTolerance;
		int				NumPoly;		
		double[]		Xs, Ys, Zs;		
		double[][]		TheCoordinates;		



		// The pixel tolerance is turned into reference units so it can be compared with the
		// reference bounds below.
		RefTolerance = TheView.GetRefWidthFromPixelWidth(PixelTolerance);
		if (TheRegionArea != null)
		{
			//See if polygon is visible
			TheAreaBounds = TheRegionArea.GetBounds();
			// The height is negated before the test, so these bounds must report a negative height
			// whose size is more than RefTolerance.
			if ((TheAreaBounds != null) && (TheView.IsVisible(TheAreaBounds)) && (TheAreaBounds.GetWidth() > RefTolerance) && (-TheAreaBounds.GetHeight() > RefTolerance))
			{
				TheCoordinates = TheRegionArea.GetPointsInSubarea(0);
				if (TheCoordinates != null)
				{
					Xs = TheCoordinates[0];
					Ys = TheCoordinates[1];				
					Zs = null;
					if (TheCoordinates.length > 2)
						Zs = TheCoordinates[2];
					if (Xs != null)
					{
						//See if the main polygon is visible
						ThePolyBounds = STPolyUtil.GetBounds(Xs, Ys, Xs.length);
						if ((ThePolyBounds.GetWidth() > RefTolerance) && (-ThePolyBounds.GetHeight() > RefTolerance))
						{
							//This is the visible main polygon, now the holes' subareas can be processed to produce the outer shape
							TheArea = null;
							// A tolerance of 0 keeps every vertex of the outer polygon.
							TheShape = GetPixelShapeFromRefCoordinates(TheView, Xs, Ys, Xs.length, Closed, 0);
							if (TheShape != null)
							{
								NumPoly = TheRegionArea.GetNumPolys();
								//Now process the holes (if any)
								for (int PolyIndex = 1; PolyIndex < NumPoly; PolyIndex++)
								{
									TheCoordinates = TheRegionArea.GetPointsInSubarea(PolyIndex);
									Xs = TheCoordinates[0];
									Ys = TheCoordinates[1];								
									Zs = null;
									if (TheCoordinates.length > 2)
										Zs = TheCoordinates[2];
									if (Xs != null)
									{
										//See if the hole subarea is visible
										ThePolyBounds = STPolyUtil.GetBounds(Xs, Ys, Xs.length);
										if ((ThePolyBounds.GetWidth() > RefTolerance) && (-ThePolyBounds.GetHeight() > RefTolerance))
										{
											//This is the visible hole subarea, so subtract it from the existing shape
											NewShape = GetPixelShapeFromRefCoordinates(TheView, Xs, Ys, Xs.length, Closed, 0);								
											// The Area is made only when a visible hole exists, so
											// an area with no holes returns the plain path.
											if (TheArea == null)
												TheArea = new Area(TheShape);
											TheArea.subtract(new Area(NewShape));
										}
									}
								}//loop through sub areas
							}//Got shape
						}//Main polygon visible
					}//Got coordinates
				}
			}//Area visible
		}//Have region area
		// When holes were subtracted, the Area replaces the path as the result.
		if (TheArea != null)
			TheShape = TheArea;
		// Time is added on every return path, including the ones that return null.
		Duration_GetShapeFromRegions += STSystemUtil.GetSeconds() - StartTime;
		return TheShape;
	}





	//Accumulators for profiling
	public static double Duration_GetPixelShapeFromRefCoordinates = 0;
	/**Returns a GeneralPath object in pixel coordinates for the given reference coordinates, converted through the view*/
	public static Shape GetPixelShapeFromRefCoordinates(STView TheView, double RefXs[], double RefYs[], int NumPoints, boolean Closed, double PixelTolerance) throws Exception
	{
		double 			PixelX1, PixelY1, PixelX2, PixelY2;
		// Points are compared after conversion, so PixelTolerance is a distance in pixels.
		double      	StartTime = STSystemUtil.GetSeconds();
		Shape 			TheShape = null;
		GeneralPath	Path = null;

		if ((RefXs != null) && (RefYs != null))
		{
			if (NumPoints < 0)
				NumPoints = RefXs.length;
			if (NumPoints > 0)
			{
				Path = new GeneralPath(GeneralPath.WIND_EVEN_ODD, NumPoints);
				PixelX1 = TheView.GetPixelXFromRefX(RefXs[0]);
				PixelY1 = TheView.GetPixelYFromRefY(RefYs[0]);
				Path.moveTo(PixelX1, PixelY1);

				int NumAdded = 0;
				for (int i = 1; i < NumPoints; i++)
				{
					PixelX2 = TheView.GetPixelXFromRefX(RefXs[i]);
					PixelY2 = TheView.GetPixelYFromRefY(RefYs[i]);

					if ((Math.abs(PixelX2 - PixelX1) >= PixelTolerance) || (Math.abs(PixelY2 - PixelY1) >= PixelTolerance))
					{
						Path.lineTo(PixelX2, PixelY2);
						PixelX1 = PixelX2;
						PixelY1 = PixelY2;
						NumAdded++;
					}
				}
				// A single point, or points that all fall within tolerance of the start, always
				// leave NumAdded at 0.
				if (NumAdded == 0)
					Path.lineTo(PixelX1 + 1, PixelY1 + 1);//No segments were added, so draw a line to one pixel off the start point
				if (Closed)
					Path.closePath();
				TheShape = Path;
			}
		}
		Duration_GetPixelShapeFromRefCoordinates += STSystemUtil.GetSeconds() - StartTime;
		return TheShape;
	}

	public static Shape GetPixelShapeFromRefBounds(STView TheView, STBounds RefBounds, double RefTolerance) throws Exception
	{
		Shape TheShape = null;

		if (RefBounds != null)
		{
			// Corners run (XMin,YMax), (XMax,YMax), (XMax,YMin), (XMin,YMin), and the path is
			// closed back to the first.
			double 	RefXs[] = new double[4];
			double 	RefYs[] = new double[4];
			RefXs[0] = RefBounds.GetXMin();
			RefYs[0] = RefBounds.GetYMax();
			RefXs[1] = RefBounds.GetXMax();
			RefYs[1] = RefBounds.GetYMax();
			RefXs[2] = RefBounds.GetXMax();
			RefYs[2] = RefBounds.GetYMin();
			RefXs[3] = RefBounds.GetXMin();
			RefYs[3] = RefBounds.GetYMin();
			TheShape = GetPixelShapeFromRefCoordinates(TheView, RefXs, RefYs, 4, true, TheView.GetPixelWidthFromRefWidth(RefTolerance));
		}
		return TheShape;
	}

	public static Rectangle GetIntRect(Rectangle2D.Double TheBounds)
	{
		// The casts truncate toward zero. An x of -1.7 becomes -1 and a width of 2.9 becomes 2.
		Rectangle IntRect = new Rectangle((int)TheBounds.getX(), (int)TheBounds.getY(), (int)TheBounds.getWidth(), (int)TheBounds.getHeight());
		return IntRect;
	}

	/**Returns an array of x, and y arrays where each pair is an outline or hole */
	public static double[][][] GetAreaCoordinates(Shape outline)
	{
		// The translate by (0,0) is an identity, so coordinates come out as they are stored in the
		// shape.
		AffineTransform TheTransform = AffineTransform.getTranslateInstance(0, 0);
		float coordinates[] = new float[30];
		int     coordType = 0;
		// Start with room for 100 closed contours and 10000 points per contour (curve samples
		// included); both grow as needed.
		double[][][] Contours = new double[100][][];
		int             NumCountours = 0;
		double[] 		RefXs = new double[10000];
		double[] 		RefYs = new double[10000];
		double          X1, Y1, X2, Y2, X3, Y3;
		int             NumPoints = 0;
		double          t;
		double          a1, a2, a3, a4;
		double          x;
		double          y;
		PathIterator TheIterator;

		TheIterator = outline.getPathIterator(TheTransform);
		while (!TheIterator.isDone()) {
			// Room for one more contour and the 11 points a curve adds
			if (NumCountours == Contours.length)
				Contours = Arrays.copyOf(Contours, 2 * Contours.length);
			if (NumPoints + 11 > RefXs.length) {
				RefXs = Arrays.copyOf(RefXs, 2 * RefXs.length);
				RefYs = Arrays.copyOf(RefYs, 2 * RefYs.length);
			}
			try {
				coordType = TheIterator.currentSegment(coordinates);
			}catch (Exception e) {
				STReport.Error(e);
			}
			switch (coordType){
			case PathIterator.SEG_LINETO:
			// A move is stored like a line, so all points up to the next close go into one
			// contour.
			case PathIterator.SEG_MOVETO:
				//add point to list
				RefXs[NumPoints] = coordinates[0];
				RefYs[NumPoints] = coordinates[1];
				NumPoints++;
				break;
			case PathIterator.SEG_QUADTO: 
				//curve to
				//start at current point
				X1 = RefXs[NumPoints-1];
				Y1 = RefYs[NumPoints-1];
				//control point 
				X2 = coordinates[0];
				Y2 = coordinates[1];
				//end point
				X3 = coordinates[2];
				Y3 = coordinates[3];
				// Adding 0.1 ten times gives 0.9999999999999999, which is still no more than 1.0.
				// Each curve therefore adds 11 samples, and the first one (t=0) repeats the
				// current point.
				for (t=0; t <= 1.0; t+= 0.10) {
					a1 = (1.0-t)*(1.0-t);
					a2 = 2*t*(1.0-t);
					a3 = t*t;
					x = a1*X1+a2*X2+a3*X3;
					y = a1*Y1+a2*Y2+a3*Y3;
					RefXs[NumPoints] = x;
					RefYs[NumPoints] = y;
					NumPoints++;
				} 
				break;
			case PathIterator.SEG_CUBICTO: 
				//cube to
				//start at current point
				X1 = RefXs[NumPoints-1];
				Y1 = RefYs[NumPoints-1];
				//control point 1
				X2 = coordinates[0];
				Y2 = coordinates[1];
				//control point 2
				double X3_ = coordinates[2];
				double Y3_ = coordinates[3];
				//end point
				double X4 = coordinates[4];
				double Y4 = coordinates[5];
				for (t=0; t <= 1.0; t+= 0.10) {
					a1 = (1.0-t)*(1.0-t)*(1.0-t);
					a2 = 3*t*(1.0-t)*(1.0-t);
					a3 = 3*t*t*(1.0-t);
					a4 = t*t*t;
					x = a1*X1+a2*X2+a3*X3_+a4*X4;
					y = a1*Y1+a2*Y2+a3*Y3_+a4*Y4;
					RefXs[NumPoints] = x;
					RefYs[NumPoints] = y;
					NumPoints++;
				} 
				break;
			case PathIterator.SEG_CLOSE:
				//Closed area so store this contour
				//Remove the last point if it is the same as the first
				while ((NumPoints > 3) && (RefXs[NumPoints-1] == RefXs[0]) && (RefYs[NumPoints-1] == RefYs[0]))
					NumPoints--;

				//Add this polygon to the return array
				Contours[NumCountours] = new double[2][];
				Contours[NumCountours][0] = new double[NumPoints];
				Contours[NumCountours][1] = new double[NumPoints];
				for (int i = 0; i < NumPoints; i++)
				{
					Contours[NumCountours][0][i] = RefXs[i];
					// Y is stored with its sign flipped.
					Contours[NumCountours][1][i] = -RefYs[i];
					RefXs[i] = 0;
					RefYs[i] = 0;
				}
				NumCountours++;
				NumPoints = 0;
				break;
			default:
				break;
			}
			TheIterator.next();
		}
		//Trim off the unused contours
		double[][][] Temp = new double[NumCountours][][];
		for (int i = 0; i < NumCountours; i++)
			Temp[i] = Contours[i];
		Contours = Temp;
		return Contours;
	}
	
}
