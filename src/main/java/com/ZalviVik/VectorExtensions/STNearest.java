/*
 * For each feature of a first vector layer, finds the closest feature and writes its index and the
 * distance into two new table columns, FeatureIndex and MinDistance. Process uses a two-layer
 * search when a second, different input exists, and otherwise searches within the first layer
 * while skipping each feature itself. Distance is the smallest 3D Euclidean distance between any
 * vertex of one region and any vertex of the other, with a missing Z taken as 0, found by checking
 * every vertex pair. Both searches report progress per feature and end progress in a finally
 * block.
 */
package com.ZalviVik.VectorExtensions;

import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Scene.STLayerVectors;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Vector.STRegion;

@STScriptingClass
public class STNearest extends STTransform
{
	private void Private_Nearest(STLayerVectors TheInputLayer1, STLayerVectors TheInputLayer2) throws Exception
	{
		if (TheInputLayer1 != null)
		{
			StartProgress("Finding Nearest", "");
			try
			{
				int NumFeatures1 = TheInputLayer1.GetNumFeatures();
				int NumFeatures2 = TheInputLayer2.GetNumFeatures();
				STTable TheTable1 = TheInputLayer1.GetTable();
				// Both columns are inserted on every run, and the indices returned here are the
				// ones used for the writes below.
				int FeatureIndexColumnIndex = TheTable1.InsertColumn(-1, STColumn.COLUMN_TYPE.INTEGER, "FeatureIndex");
				int DistanceColumnIndex = TheTable1.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "MinDistance");
				
				// The work is NumFeatures1 times NumFeatures2 region pairs, and each pair compares
				// every vertex with every other vertex.
				for (int i = 0; i < NumFeatures1; ++i)
				{
					UpdateProgress("Finding nearest", 0, NumFeatures1, i);
					
					STRegion TheRegion1 = TheInputLayer1.GetRegion(i);
					// -1 means "nothing found yet"; it cannot clash with a real value, because a
					// square root is never negative. A feature without vertices also gives -1 and is
					// passed over.
					double MinDistance = -1;
					int MinFeatureIndex = -1;
					
					for (int j = 0; j < NumFeatures2; ++j)
					{
						STRegion TheRegion2 = TheInputLayer2.GetRegion(j);
						double NewDistance = GetMinDistance(TheRegion1, TheRegion2);
						
						// The strict less-than keeps the lower j on ties, so equal distances
						// report the first matching feature.
						if ((NewDistance != -1) && ((MinDistance == -1) || (NewDistance < MinDistance)))
						{
							MinDistance = NewDistance;
							MinFeatureIndex = j;
						}
					}
					
					// When the second layer has no features with vertices, the row's cells are left unset.
					if (MinDistance != -1)
					{
						TheTable1.SetCell(i, FeatureIndexColumnIndex, MinFeatureIndex);
						TheTable1.SetCell(i, DistanceColumnIndex, MinDistance);
					}
				}
			}
			finally
			{
				EndProgress();
			}
		}
	}
	
	// nearest other feature within the same layer
	private void Private_Nearest(STLayerVectors TheInputLayer1) throws Exception
	{
		if (TheInputLayer1 != null)
		{
			StartProgress("Finding Nearest", "");
			try
			{
				int NumFeatures1 = TheInputLayer1.GetNumFeatures();
				STTable TheTable1 = TheInputLayer1.GetTable();
				int FeatureIndexColumnIndex = TheTable1.InsertColumn(-1, STColumn.COLUMN_TYPE.INTEGER, "FeatureIndex");
				int DistanceColumnIndex = TheTable1.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "MinDistance");
				
				for (int i = 0; i < NumFeatures1; ++i)
				{
					UpdateProgress("Finding nearest", 0, NumFeatures1, i);
					
					STRegion TheRegion1 = TheInputLayer1.GetRegion(i);
					double MinDistance = -1;
					int MinFeatureIndex = -1;
					
					for (int j = 0; j < NumFeatures1; ++j)
					{
						// Skipping i stops a feature from matching itself at distance 0; with a
						// single feature nothing is found and its cells stay unset.
						if (i != j)
						{
							STRegion TheRegion2 = TheInputLayer1.GetRegion(j);
							double NewDistance = GetMinDistance(TheRegion1, TheRegion2);
							
							if ((NewDistance != -1) && ((MinDistance == -1) || (NewDistance < MinDistance)))
							{
								MinDistance = NewDistance;
								MinFeatureIndex = j;
							}
						}
					}
					
					if (MinDistance != -1)
					{
						TheTable1.SetCell(i, FeatureIndexColumnIndex, MinFeatureIndex);
						TheTable1.SetCell(i, DistanceColumnIndex, MinDistance);
					}
				}
			}
			finally
			{
				EndProgress();
			}
		}
	}
	
	/**
	 * Binds two input pickers to input slots 0 and 1; GetSettingsFromUI copies the chosen layers
	 * back into those slots before Process reads them.
	 */
	private class MySettingsPanel extends STControlPanel
	{
		private STInputControl TheInputControl1 = null;
		private STInputControl TheInputControl2 = null;
		
		public void SetSettingsToUI() throws Exception
		{
			TheInputControl1 = AddInputControl("Layer to Add Nearest Feature Indexes To:", 0);
			TheInputControl2 = AddInputControl("Layer to Find Nearest Features In:", 1);
			UpdateBounds();
		}
		
		public void GetSettingsFromUI() throws Exception
		{
			SetInput(0, TheInputControl1);
			SetInput(1, TheInputControl2);
		}
	}
	
	public void GetProperties(STProperties TheSettings) throws Exception
	{
		super.GetProperties(TheSettings);
	}

	public void SetProperties(STProperties TheSettings) throws Exception
	{
		super.SetProperties(TheSettings);
	}

	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
	{
		super.AddSettingsPanels(TheDialog);
		TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
	}

	public String GetMenuItemText()
	{
		return "Nearest Different Layers...";
	}

	public int GetNumInputs()
	{
		return 2;
	}

	/**
	 * Both input slots accept the same two layer classes, whatever Index is.
	 */
	public Class[] GetInputClasses(int Index) throws Exception
	{
		Class[] Result = null;

		Result = new Class[] { STLayerRegions.class, STLayerPoint.class };

		return Result;
	}


	/**
	 * No output layer is produced; results are written into the first input's table.
	 */
	public int GetNumOutputs()
	{
		return 0;
	}

	
	public void Process() throws Exception
	{
		STLayerVectors TheInputLayer1 = (STLayerVectors)GetInput(0);
		STLayerVectors TheInputLayer2 = (STLayerVectors)GetInput(1);
		
		// When both inputs are the same layer or the second is missing, the single-layer search
		// runs; it does nothing if the first input is null.
		if ((TheInputLayer1 != TheInputLayer2) && (TheInputLayer2 != null))
		{
			Private_Nearest(TheInputLayer1, TheInputLayer2);
		}
		else
		{
			Private_Nearest(TheInputLayer1);
		}
	}
	
	public STNearest() throws Exception
	{
		SetName("Nearest");
	}
	
	/**
	 * Returns -1 when the region has no vertices. A missing Z array counts as Z2 = 0, so point (0,
	 * 0, 0) against a single vertex (3, 4) with no Z gives sqrt(9 + 16 + 0) = 5.
	 */
	public static double GetMinDistance(double X1, double Y1, double Z1, STRegion TheRegion2) throws Exception
	{
		double MinDistance = -1;
		
		int NumAreas2 = TheRegion2.GetNumAreas();
		
		for (int AreaIndex2 = 0; AreaIndex2 < NumAreas2; ++AreaIndex2)
		{
			int NumPolys2 = TheRegion2.GetNumPolys(AreaIndex2);
			
			for (int PolyIndex2 = 0; PolyIndex2 < NumPolys2; ++PolyIndex2)
			{
				double[] Xs = TheRegion2.GetCoordinateValuesInPoly(AreaIndex2, PolyIndex2, 0);
				double[] Ys = TheRegion2.GetCoordinateValuesInPoly(AreaIndex2, PolyIndex2, 1);
				double[] Zs = TheRegion2.GetCoordinateValuesInPoly(AreaIndex2, PolyIndex2, 2);
				
				// Xs, Ys and, when present, Zs are indexed together, so they are read as parallel
				// arrays of one length.
				for (int PointIndex2 = 0; PointIndex2 < Xs.length; ++PointIndex2)
				{
					double X2 = Xs[PointIndex2];
					double Y2 = Ys[PointIndex2];
					double Z2 = 0;
					
					if (Zs != null)
						Z2 = Zs[PointIndex2];
	
					double DX =  X2 - X1;
					double DY =  Y2 - Y1;
					double DZ = Z2 - Z1;
					double Temp = Math.sqrt(DX * DX + DY * DY + DZ * DZ);
					
					// The first vertex seen replaces the -1 marker, and later vertices replace the
					// minimum only when they are strictly closer.
					if ((MinDistance == -1) || (Temp < MinDistance))
						MinDistance = Temp;
				}
			}
		}
		
		return MinDistance;
	}

	/**
	 * Runs the point search once for each vertex of the first region and keeps the smallest
	 * result, giving -1 when either region has no vertices.
	 */
	public double GetMinDistance(STRegion TheRegion1, STRegion TheRegion2) throws Exception
	{
		double MinDistance = -1;
		
		int NumAreas1 = TheRegion1.GetNumAreas();
		
		for (int AreaIndex1 = 0; AreaIndex1 < NumAreas1; ++AreaIndex1)
		{
			int NumPolys1 = TheRegion1.GetNumPolys(AreaIndex1);
			
			for (int PolyIndex1 = 0; PolyIndex1 < NumPolys1; ++PolyIndex1)
			{
				double[] Xs = TheRegion1.GetCoordinateValuesInPoly(AreaIndex1, PolyIndex1, 0);
				double[] Ys = TheRegion1.GetCoordinateValuesInPoly(AreaIndex1, PolyIndex1, 1);
				double[] Zs = TheRegion1.GetCoordinateValuesInPoly(AreaIndex1, PolyIndex1, 2);
				
				for (int PointIndex1 = 0; PointIndex1 < Xs.length; ++PointIndex1)
				{
					double X = Xs[PointIndex1];
					double Y = Ys[PointIndex1];
					double Z = 0;
					
					if (Zs != null)
						Z = Zs[PointIndex1];
	
					// When the second region has no vertices this is -1, and it becomes the
					// result, since the point search gives -1 for every vertex.
					double Temp = GetMinDistance(X, Y, Z, TheRegion2);
					
					if ((MinDistance == -1) || (Temp < MinDistance))
						MinDistance = Temp;
				}
			}
		}
		
		return MinDistance;
	}
}
