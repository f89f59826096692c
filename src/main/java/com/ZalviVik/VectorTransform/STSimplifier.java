package com.ZalviVik.VectorTransform;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STScriptingEnum;
import com.ZalviVik.Base.STScriptingFunction;
import com.ZalviVik.Base.STTransformVector;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Scene.STLayerVectors;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Utility.STArrayUtil;
import com.ZalviVik.Utility.STGeometryUtil;
import com.ZalviVik.Utility.STJTSUtil;
import com.ZalviVik.Vector.STEdges;
import com.ZalviVik.Vector.STRegion;
import com.ZalviVik.Vector.STRegions;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.simplify.DouglasPeuckerSimplifier;
import com.vividsolutions.jts.simplify.TopologyPreservingSimplifier;

/**
 * Simplifies a regions layer in place. It takes one regions input and produces no outputs, and
 * point layers pass through unchanged.
 */
@STScriptingClass
public class STSimplifier extends STTransformVector {
	/**
	 * Name holds the label shown in the type combo box. SIMPLE works on edges, and the other two
	 * types run JTS on each region's geometry.
	 */
	@STScriptingEnum
	public enum SIMPLIFY_TYPE {
		SIMPLE ("Simple Distance (preserves topology)"),
		DOUGLAS_PEUCKER ("Douglas Peucker (JTS)"),
		DOUGLAS_PEUCKER_TOPOLOGY ("Douglas Peuker topology (JTS)");
		
		String Name = "";
		SIMPLIFY_TYPE(String NewName) {
			Name = NewName;
		}
	}

	private SIMPLIFY_TYPE TheType = SIMPLIFY_TYPE.SIMPLE; //! The type
	private double Tolerance = 1;  //! The tolerance
	private boolean RemoveAreasBelowTolerance = true;  //! Should areas below tolerance be removed
	private boolean DeleteEmptyFeatures = true;  //! Should empty features be removed
	private boolean PackOutput = true;  //! Should output be packed
	private boolean FixValidity = true;  //! Should validy problems be addressed
	private boolean RemoveTwoPointPolys = true; //! Should two point polygons be removed

	////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////
	///
    /// Control panel for the settings
	private class MySettingsPanel extends STControlPanel {
		private STTextFieldControl ToleranceTextField = null;  //! The text field for the tolerance
		private STCheckBoxControl RemoveAreasBelowToleranceCheckBox = null;  //! Should small areas be removed?
		private STCheckBoxControl DeleteEmptyFeaturesCheckBox = null;  //! Should empty features be deleted
		private STCheckBoxControl RemoveTwoPointPolysCheckBox = null;  //! Should two point polygons be deleted
		private STCheckBoxControl PackOutputCheckBox = null;  //! Should output be packaged
		private STCheckBoxControl FixValidityCheckBox = null;  //! Should validity issuses be worked around
        private STOutputControl TheOutputBox = null; //! The list of outputs we can save to
        private STInputControl TheInputBox = null; //! The input to simplify
        private STComboBoxControl TypeComboBox = null; //! The type of the simplification
		
        /// \brief Set the settings to the UI
        ///
        /// Throws Exception if problems
        @Override
        public void SetSettingsToUI() throws Exception {
            // Add the controls
            TheInputBox = AddInputControl("Input:", 0);
            TypeComboBox = AddComboBoxControl("Type:", SIMPLIFY_TYPE.values(), TheType);
        	ToleranceTextField = AddTextFieldControl("Tolerance:", Double.toString(Tolerance), "Reference Units");
        	RemoveAreasBelowToleranceCheckBox = AddCheckBoxControl("Remove Areas Below Tolerance", RemoveAreasBelowTolerance);
        	DeleteEmptyFeaturesCheckBox = AddCheckBoxControl("Delete Empty Features", DeleteEmptyFeatures);
        	PackOutputCheckBox = AddCheckBoxControl("Pack Features (remove null)", PackOutput);
        	FixValidityCheckBox = AddCheckBoxControl("Fix Validity Issues", FixValidity);
        	RemoveTwoPointPolysCheckBox = AddCheckBoxControl("Remove Two Point Polys", RemoveTwoPointPolys);
            
            UpdateBounds();
        }

        ////////////////////////////////////////////////////////////////////////////
        /// \brief Get the settings from the UI.
        ///
        /// Throws Exception if problems
        @Override
        public void GetSettingsFromUI() throws Exception {
        	SetInput(0, TheInputBox);
            TheType = (SIMPLIFY_TYPE) TypeComboBox.GetSelectedItem();
        	Tolerance = ToleranceTextField.GetDouble();
        	RemoveAreasBelowTolerance = RemoveAreasBelowToleranceCheckBox.GetSelected();
        	DeleteEmptyFeatures = DeleteEmptyFeaturesCheckBox.GetSelected();
        	PackOutput = PackOutputCheckBox.GetSelected();
        	FixValidity = FixValidityCheckBox.GetSelected();
        	RemoveTwoPointPolys = RemoveTwoPointPolysCheckBox.GetSelected();
        }
    }

    ////////////////////////////////////////////////////////////////////////////
	/// \brief Simplify a regions layer.
	/// 
	/// Throws Exception if problems
	private void Simple(STLayerRegions TheInputLayer) throws Exception {
		// Simplify the regions
		boolean DeletedFeature = false;
		// No increment in the header: rows can be deleted inside the loop, so the count is re-read
		// on every pass.
		for (int RegionIndex=0;RegionIndex<TheInputLayer.GetNumFeatures();) {
			// The displayed count is 1-based, while the progress position uses the 0-based index.
			UpdateProgress("Simplifying " + (RegionIndex+1) + " of " + TheInputLayer.GetNumFeatures() + " features",0,TheInputLayer.GetNumFeatures(),RegionIndex);
	    	STRegion TheInputRegion = TheInputLayer.GetRegion(RegionIndex);
			// We may have two point polygons
			if (RemoveTwoPointPolys && (TheInputRegion != null))
				STFixProblems.RemoveNonuniquePointsAndTwoPointPolygons(TheInputRegion);
			// We may have areas that should be deleted
			if (RemoveAreasBelowTolerance && (TheInputRegion != null))
				DeleteSmallAreas(TheInputRegion,Tolerance);
			// We may have features that should be deleted
			if (RemoveAreasBelowTolerance && (TheInputRegion != null))
				DeletedFeature = DeleteSmallRegions(TheInputLayer,RegionIndex,Tolerance,DeleteEmptyFeatures);
			// DeleteRow shifts the next feature down into this index, so the index only advances
			// when no row was removed here.
			if (!DeletedFeature)
				RegionIndex++;
		}
    	STRegions TheRegions = TheInputLayer.GetRegions();
    	STEdges TheEdges = TheRegions.GetEdges();
		// The SIMPLE type works on the layer's edge set rather than on each region's geometry, and
		// only the middle coordinates of each edge are read and replaced.
		if (TheType == SIMPLIFY_TYPE.SIMPLE) {
			// Edge indices run up to GetMaxEdges, and an index whose middle coordinates come back
			// null is skipped.
			int NumEdges = TheEdges.GetMaxEdges();
			for (int EdgeIndex=0;EdgeIndex<NumEdges;EdgeIndex++) {
				double[][] TheCoordinates = TheEdges.GetMiddleCoordinatesForEdge(EdgeIndex);
				if (TheCoordinates != null) {
					double[][]NewPoints = SimpleSimplify(TheCoordinates,Tolerance);
					TheEdges.TakeMiddleCoordinatesForEdge(EdgeIndex, NewPoints, true);
				}
			}
		} else {
			for (int RegionIndex=0;RegionIndex<TheInputLayer.GetNumFeatures();RegionIndex++) {
				UpdateProgress("Simplifying " + (RegionIndex+1) + " of " + TheInputLayer.GetNumFeatures() + " features",0,TheInputLayer.GetNumFeatures(),RegionIndex);
		    	STRegion TheInputRegion = TheInputLayer.GetRegion(RegionIndex);
		    	// Get the input geometry
		        Geometry TheInput = TheInputRegion.GetGeometry();
		        // A region blanked by the first pass has no geometry and is passed over
		        if (TheInput == null)
		        	continue;
		        // Simplify the geometry
		        switch (TheType) {
		            case DOUGLAS_PEUCKER:
		                // Plain Douglas Peucker does not keep topology and can return invalid
		                // polygons, which is why the validity check follows.
		                TheInput = DouglasPeuckerSimplifier.simplify(TheInput, Tolerance);
		                break;
		            case DOUGLAS_PEUCKER_TOPOLOGY:
		                TheInput = TopologyPreservingSimplifier.simplify(TheInput, Tolerance);
		                break;
		            // SIMPLE is handled by the edge branch above, so the default leaves the
		            // geometry unchanged.
		            default:
		                break;
		        }
		        // Check the validity
		        if (FixValidity && !TheInput.isValid()) {
		            TheInput = STJTSUtil.FixPolygonIntersections(TheInput);
		            if (!TheInput.isValid())
		                throw new Exception("Sorry, could not fix the topology validity problems in feature " + RegionIndex);
		        }
            	// The simplified, and possibly repaired, geometry replaces the region's contents.
            	TheInputRegion.SetRegion(TheInput);
            	if (TheInput == null)
            		TheInputRegion = null;
			}
		}
        // Loop through the input and process each
		for (int RegionIndex=0;RegionIndex<TheInputLayer.GetNumFeatures();) {
			UpdateProgress("Simplifying " + (RegionIndex+1) + " of " + TheInputLayer.GetNumFeatures() + " features",0,TheInputLayer.GetNumFeatures(),RegionIndex);
	    	STRegion TheInputRegion = TheInputLayer.GetRegion(RegionIndex);
			// We may have two point polygons
			if (RemoveTwoPointPolys && (TheInputRegion != null))
				STFixProblems.RemoveNonuniquePointsAndTwoPointPolygons(TheInputRegion);
			// We may have areas that should be deleted
			if (RemoveAreasBelowTolerance && (TheInputRegion != null))
				DeleteSmallAreas(TheInputRegion,Tolerance);
			// We may have features that should be deleted
			if (RemoveAreasBelowTolerance && (TheInputRegion != null))
				DeletedFeature = DeleteSmallRegions(TheInputLayer,RegionIndex,Tolerance,DeleteEmptyFeatures);
			if (!DeletedFeature)
				RegionIndex++;
		}
	}

    ////////////////////////////////////////////////////////////////////////////
	/// \brief Simplify a regions layer.
	/// 
	/// Throws Exception if problems
	private void Simplify(STLayerRegions TheInputLayer) throws Exception {
    	// The finally block ends the progress display even when simplification throws.
    	StartProgress("Simplifiing the layer","Simplifiing the layer");
    	try {
    		Simple(TheInputLayer);
    	} finally {
    		EndProgress();
    	}
	}

    /////////////////////////////////////////////////////////////////////////////////////////
    /// \brief Get the properties for the process
    ///
    /// \param TheSettings The settings to get
    /// Throws Exception if problems
    @Override
    public void GetProperties(STProperties TheSettings) throws Exception {    
        super.GetProperties(TheSettings);
        TheSettings.Add(STSimplifier.class, "TheType", TheType);
        TheSettings.Add(STSimplifier.class, "Tolerance", Tolerance);
        TheSettings.Add(STSimplifier.class, "RemoveAreasBelowTolerance", RemoveAreasBelowTolerance);
        TheSettings.Add(STSimplifier.class, "DeleteEmptyFeatures", DeleteEmptyFeatures);
        TheSettings.Add(STSimplifier.class, "PackOutput", PackOutput);
        TheSettings.Add(STSimplifier.class, "FixValidity", FixValidity);
        TheSettings.Add(STSimplifier.class, "RemoveTwoPointPolys", RemoveTwoPointPolys);
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    /// \brief Set the properties for the process
    ///
    /// \param TheSettings The settings to set
    /// Throws Exception if problems
    @Override
    public void SetProperties(STProperties TheSettings) throws Exception {    
        super.SetProperties(TheSettings);
        // Each stored value falls back to the current field value when the setting is absent.
        TheType = TheSettings.Get(STSimplifier.class, "TheType", TheType);
        Tolerance = TheSettings.Get(STSimplifier.class, "Tolerance", Tolerance);
        RemoveAreasBelowTolerance = TheSettings.Get(STSimplifier.class, "RemoveAreasBelowTolerance", RemoveAreasBelowTolerance);
        DeleteEmptyFeatures = TheSettings.Get(STSimplifier.class, "DeleteEmptyFeatures", DeleteEmptyFeatures);
        PackOutput = TheSettings.Get(STSimplifier.class, "PackOutput", PackOutput);
        FixValidity = TheSettings.Get(STSimplifier.class, "FixValidity", FixValidity);
        RemoveTwoPointPolys = TheSettings.Get(STSimplifier.class, "RemoveTwoPointPolys", RemoveTwoPointPolys);
    }

	////////////////////////////////////////////////////////////////////////////
	/// \brief Get the phase of development
	///
	/// returns The phase of the plugin's development
	@Override	
    public STBase.PHASE GetPhase() {
    	return STBase.PHASE.BETA;
    }  
    
    /////////////////////////////////////////////////////////////////////////////
    /// \brief Add the settings panels
    ///
    /// The panel to add to
    /// Throws Exception if there are problems
    @Override
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
        super.AddSettingsPanels(TheDialog);
        TheDialog.AddTabPanel("Settings",new MySettingsPanel(),true);
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    /// \brief Get the number of inputs
    ///
    /// return the number of inputs for the process
    @Override
    public int GetNumInputs() {
        return 1;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    /// \brief Get the the class for the input
    ///
    /// \param Index The index of the input
    /// return the class for the input
    @Override
    public Class[] GetInputClasses(int Index) throws Exception {
        return new Class[]{STLayerRegions.class};
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    /// \brief Get the number of outputs
    ///
    /// return the number of outputs for the process
    @Override
    public int GetNumOutputs() {
        // The input layer itself is modified, so no output layer is produced.
        return 0;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    /// \brief Get the default name of the output
    ///
    /// \param Index The index of the output
    /// return The default name of the output
    @Override
    public String GetDefaultOutputName(int Index) throws Exception {
        return "Simplified";
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    /// \brief Process the data
    ///
    /// This is a blocking routine to process the data.
    ///
    /// Throws Exception if problems
    @Override
    public void Process() throws Exception {
        STLayerVectors TheLayer = (STLayerVectors) GetInput(0);
        // Point layers are left unchanged
        if (TheLayer instanceof STLayerPoint) {
        }
        // Handle the region layer
        else if (TheLayer instanceof STLayerRegions) {
        	StartProgress("Simplifiing the layer","Simplifiing the layer");
        	try {
        		Simple((STLayerRegions) TheLayer);
        	} finally {
        		EndProgress();
        	}
        }
        else
        	throw new Exception("Sorry, " + TheLayer.GetClassName() + " is not supported by the simplfier.");
    }

    ///////////////////////////////////////////////////////////////////////////
	/// \brief Get the menu item text
	///
	/// returns The name of the menu item
    @Override
    public String GetMenuItemText() {
        return "Simplify...";
    }
	
	/// \brief Get the tolerance
	///
	/// returns the tolerance
    public double GetTolerance() {
        return Tolerance;
    }
	
	/// \brief Set the tolerance
	///
	/// \param NewTolerance the tolerance
    public void SetTolerance(double NewTolerance) {
        Tolerance = NewTolerance;
    }
    
    /////////////////////////////////////////////////////////////////////////////////////////
    /// \brief Simplify up a layer.
    ///
    /// \param TheLayer the layer to simplify
    /// \param TheType the type of the simplification
    /// \param Tolerance the tolerance
    /// \param RemoveAreasBelowTolerance should areas below Tolerance be removed
    /// \param DeleteEmptyFeatures should empty features be removed
    /// Throws Exception if there are problems
    @STScriptingFunction(ReturnName = "", Parameters = "TheLayer")
    public static void Simplify(STLayerRegions TheLayer, SIMPLIFY_TYPE TheType, double Tolerance, boolean RemoveAreasBelowTolerance, boolean DeleteEmptyFeatures) throws Exception {
        // Scripting entry point. RemoveTwoPointPolys, FixValidity and PackOutput keep their field
        // defaults, all true.
        STSimplifier TheProcess = new STSimplifier();
        TheProcess.TheType = TheType;
        TheProcess.SetTolerance(Tolerance);
        TheProcess.RemoveAreasBelowTolerance = RemoveAreasBelowTolerance;
        TheProcess.DeleteEmptyFeatures = DeleteEmptyFeatures;
        TheProcess.Simplify(TheLayer);
    }

    ////////////////////////////////////////////////////////////////////////////
    /// \brief Distance simplify a line of coordinates.
	/// 
	/// \param TheCoordinates The coordinates to simplify
	/// \param Tolerance the tolerance
	/// \return A list of the coordinates for the new line
	private static double[][] SimpleSimplify(double[][] TheCoordinates, double Tolerance) {
		double[][] Result = null;
		// Row 0 holds the Xs and row 1 the Ys. An empty list returns null.
		int NumCoordinates = TheCoordinates[0].length;
		if (NumCoordinates > 0) {
			double[] Xs = TheCoordinates[0];
			double[] Ys = TheCoordinates[1];
			// The new arrays are sized to the input as an upper bound and trimmed to NewNumPoints
			// afterwards.
			double[] NewXs = new double[NumCoordinates];
			double[] NewYs = new double[NumCoordinates];
			// First point
			int NewNumPoints = 0;
			double CurrentX = Xs[0];
			double CurrentY = Ys[0];
			NewXs[NewNumPoints] = CurrentX;
			NewYs[NewNumPoints] = CurrentY;
			NewNumPoints++;
			double PreviousX = CurrentX;
			double PreviousY = CurrentY;
			// Do the points
        	for (int i=0;i<Xs.length-1;i++) {
        		// If the point is different 
        		CurrentX = Xs[i];
    			CurrentY = Ys[i];
                // A point is kept when it differs from the last kept point by more than Tolerance
                // in X or in Y, a box test rather than a distance. With Tolerance 1 and Xs 0, 0.5,
                // 1.5, 1.8, 3 on one Y, the loop keeps 0 and 1.5, and the last-point test below
                // adds 3.
                if ((Math.abs(CurrentX-PreviousX)>Tolerance) || (Math.abs(CurrentY-PreviousY)>Tolerance)) {
                    NewXs[NewNumPoints] = CurrentX;
                    NewYs[NewNumPoints] = CurrentY;
                    NewNumPoints++;
        			PreviousX = CurrentX;
        			PreviousY = CurrentY;
                }
			}
			// Last point
			int NumPoints = Xs.length;
			// The last point is tested against the original point before it and against the first
			// point, so a closing point that repeats the start is dropped. With one input point
			// only that point is returned.
			if (NumPoints > 1) {
        		// If the point is different 
        		CurrentX = Xs[NumPoints-1];
    			CurrentY = Ys[NumPoints-1];
                if (((Math.abs(CurrentX-Xs[NumPoints-2])>Tolerance) || (Math.abs(CurrentY-Ys[NumPoints-2])>Tolerance)) && ((Math.abs(CurrentX-Xs[0])>Tolerance) || (Math.abs(CurrentY-Ys[0])>Tolerance))) {
                    NewXs[NewNumPoints] = CurrentX;
                    NewYs[NewNumPoints] = CurrentY;
                    NewNumPoints++;
                }
			}
			double[] ResultXs = new double[NewNumPoints];
			double[] ResultYs = new double[NewNumPoints];
			for (int i=0;i<NewNumPoints;i++) {
				ResultXs[i] = NewXs[i];
				ResultYs[i] = NewYs[i];
			}
			Result = new double[][] {ResultXs,ResultYs};
		}
		return Result;
	}
    ////////////////////////////////////////////////////////////////////////////
    /// \brief Grid simplify a polygon.
	/// 
	/// \param TheCoordinates The coordinates to simplify
	/// \param Tolerance the tolerance
	/// \return A list of the coordinates for the new polygon
	private static double[][] GridSimplify(double[][] TheCoordinates, double Tolerance) {
		// Grid simplification returns null for an empty list. Otherwise it returns a clockwise
		// ring starting at the highest point, with every coordinate snapped to a multiple of
		// Tolerance.
		double[][] Result = null;
		int NumCoordinates = TheCoordinates[0].length;
		if (NumCoordinates > 0) {
			double[] Xs = TheCoordinates[0];
			double[] Ys = TheCoordinates[1];
			double[] NewXs = new double[NumCoordinates];
			double[] NewYs = new double[NumCoordinates];
			// Get the clockwise factor
			STGeometryUtil.CLOCKWIZE TheDirection = STGeometryUtil.ClockwisePolygon(Xs,Ys,Xs.length);
			// Any direction other than YES is reversed. The arrays are cloned first so the
			// caller's coordinates are not reordered.
			if (TheDirection != STGeometryUtil.CLOCKWIZE.YES) {
				Xs = Xs.clone();
				Ys = Ys.clone();
				STArrayUtil.ReverseArrayEntries(Xs, NumCoordinates);
				STArrayUtil.ReverseArrayEntries(Ys, NumCoordinates);
			}
			// Get the index of the maximum Y
			int MaxYIndex = 0;
			double MaxY = Ys[0];
			// Strict comparison, so on a tie the lowest index holds the maximum Y.
			for (int i=1;i<NumCoordinates;i++) {
				if (Ys[i] > MaxY) {
					MaxY = Ys[i];
					MaxYIndex = i;
				}
			}
			// First point
			int CurrentIndex = MaxYIndex;
        	double CurrentX = Xs[CurrentIndex];
        	double CurrentY = Ys[CurrentIndex];
        	// Lock to the grid
        	CurrentX = ((long) (CurrentX/Tolerance)) * Tolerance;
        	CurrentY = ((long) (CurrentY/Tolerance)) * Tolerance;
        	// Move on
			int NewNumPoints = 0;
			NewXs[NewNumPoints] = CurrentX;
			NewYs[NewNumPoints] = CurrentY;
			NewNumPoints++;
			double PreviousX = CurrentX;
			double PreviousY = CurrentY;
			// Do the points
			for (CurrentIndex=CurrentIndex+1;CurrentIndex<Xs.length;CurrentIndex++) {
        		CurrentX = Xs[CurrentIndex];
    			CurrentY = Ys[CurrentIndex];
    			// Lock to the grid
    			CurrentX = ((long) (CurrentX/Tolerance)) * Tolerance;
    			CurrentY = ((long) (CurrentY/Tolerance)) * Tolerance;
    			// Check for a change
                if ((CurrentX != PreviousX) || (CurrentY != PreviousY)) {
                    NewXs[NewNumPoints] = CurrentX;
                    NewYs[NewNumPoints] = CurrentY;
                    NewNumPoints++;
        			PreviousX = CurrentX;
        			PreviousY = CurrentY;
                }
			}
			for (CurrentIndex=0;CurrentIndex<MaxYIndex;CurrentIndex++) {
        		CurrentX = Xs[CurrentIndex];
    			CurrentY = Ys[CurrentIndex];
    			// Lock to the grid
    			CurrentX = ((long) (CurrentX/Tolerance)) * Tolerance;
    			CurrentY = ((long) (CurrentY/Tolerance)) * Tolerance;
    			// Check for a change
                if ((CurrentX != PreviousX) || (CurrentY != PreviousY)) {
                    NewXs[NewNumPoints] = CurrentX;
                    NewYs[NewNumPoints] = CurrentY;
                    NewNumPoints++;
        			PreviousX = CurrentX;
        			PreviousY = CurrentY;
                }
			}
			double[] ResultXs = new double[NewNumPoints];
			double[] ResultYs = new double[NewNumPoints];
			for (int i=0;i<NewNumPoints;i++) {
				ResultXs[i] = NewXs[i];
				ResultYs[i] = NewYs[i];
			}
			Result = new double[][] {ResultXs,ResultYs};
		}
		return Result;
	}
	
	//////////////////////////////////////////////////////////////////////////////
	/// \brief Delete the areas that are small
	///
	/// \param TheInputRegion The region to delete from
	/// \param Tolerance The tolerance to delete small areas
	private static void DeleteSmallAreas(STRegion TheInputRegion, double Tolerance) throws Exception {
		// The index advances only when no area was deleted, because DeleteArea shifts the later
		// areas down. The bounds test is the same one used in DeleteSmallRegions.
		for (int AreaIndex=0;AreaIndex<TheInputRegion.GetNumAreas();) {
			STBounds TheBoundary = TheInputRegion.GetAreaBounds(AreaIndex);
			if (TheBoundary.GetWidth() < Tolerance && -TheBoundary.GetHeight() < Tolerance)
				TheInputRegion.DeleteArea(AreaIndex);
			else
				AreaIndex++;
		}
	}
	
	//////////////////////////////////////////////////////////////////////////////
	/// \brief Delete the region if it is small
	///
	/// \param TheLayer The layer to delete from
	/// \param RegionIndex The index of the region to delete if too small
	/// \param Tolerance The tolerance to delete small areas
	/// \param DeleteEmptyFeatures Should features be deleted or just have blank regions
	private static boolean DeleteSmallRegions(STLayerRegions TheLayer, int RegionIndex, double Tolerance, boolean DeleteEmptyFeatures) throws Exception {
		boolean DeletedFeature = false;
		STRegion TheRegion = TheLayer.GetRegion(RegionIndex);
		STBounds TheBoundary = TheRegion.GetBounds();
		// A region with no bounds counts as small. It is either removed as a row, and true is
		// returned so the caller keeps its index, or it is blanked to null with the row kept.
		if (TheBoundary == null || (TheBoundary.GetWidth() < Tolerance && -TheBoundary.GetHeight() < Tolerance)) {
			if (DeleteEmptyFeatures) {
				TheLayer.DeleteRow(RegionIndex);
				DeletedFeature = true;
			} else {
				TheLayer.SetRegion(RegionIndex, null);
			}
		}
		return DeletedFeature;
	}
}
