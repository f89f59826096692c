package com.ZalviVik.Base;

import com.ZalviVik.App.STApp;
import com.ZalviVik.HEMI2.STHEMI2;
import com.ZalviVik.MonteCarlo.STMonteCarloMaxent;
import com.ZalviVik.RasterTransform.STWater;
import com.ZalviVik.Scene.STLayer;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.VectorExtensions.STNearest;
import com.ZalviVik.VectorTransform.STSimplifier;
import com.ZalviVik.VectorTransform.STTopology;

import java.util.ArrayList;
import java.util.List;

/**
 * A process that reads input contents and writes output contents. The settings dialog sets the inputs
 * and output names; OK runs Process() and adds the outputs to the output host (the scene).
 */
public class STTransform extends STProcess {

	public enum TYPE {
		STATISTICS, GENERAL, CARTOGRAPHY, OTHER
	}

	/** Every transform the layers' popup menus offer. */
	private static final Class[] TRANSFORM_CLASSES = { STWater.class, STSimplifier.class, STTopology.class, STNearest.class,
			STMonteCarloMaxent.class, STHEMI2.class };

	private ArrayList<STContent> Inputs = new ArrayList<STContent>();
	private ArrayList<STContent> Outputs = new ArrayList<STContent>();
	private ArrayList<String> OutputNames = new ArrayList<String>();
	private STContent OutputHost = null;

	public STTransform() {
	}

	/** A new transform of each listed class whose type matches, whose phase is shown and whose input 0 accepts the content. */
	public static List<STTransform> GetTransforms(STContent TheContent, TYPE TheType) throws Exception {
		ArrayList<STTransform> Result = new ArrayList<STTransform>();
		for (Class TheClass : TRANSFORM_CLASSES) {
			STTransform TheTransform = (STTransform) TheClass.getDeclaredConstructor().newInstance();
			if (TheTransform.GetTransformType() == TheType && STApp.ShowFeature(TheTransform.GetPhase()) && TheTransform.AcceptsInput(0, TheContent))
				Result.add(TheTransform);
		}
		return Result;
	}

	/** True when the content is an instance of one of the input's classes. */
	public boolean AcceptsInput(int Index, STContent TheContent) throws Exception {
		Class[] TheClasses = GetInputClasses(Index);
		if (TheClasses != null)
			for (Class TheClass : TheClasses)
				if (TheClass.isInstance(TheContent))
					return true;
		return false;
	}

	public TYPE GetTransformType() throws Exception {
		return TYPE.GENERAL;
	}

	@Override
	public STBase.PHASE GetPhase() {
		return STBase.PHASE.RELEASED;
	}

	public String GetMenuItemText() throws Exception {
		return GetName() + "...";
	}

	/******************************************* Inputs *******************************************/

	public int GetNumInputs() throws Exception {
		return 1;
	}

	public Class[] GetInputClasses(int Index) throws Exception {
		return new Class[] { STLayer.class };
	}

	/** The content of the input slot, or null for an empty slot. */
	public STContent GetInput(int Index) throws Exception {
		return (Index < Inputs.size()) ? Inputs.get(Index) : null;
	}

	public void SetInput(int Index, STContent New) throws Exception {
		if ((New != null) && !AcceptsInput(Index, New))
			throw new Exception("Sorry, " + GetName() + " cannot take a " + New.GetClassName() + " as input " + (Index + 1));
		while (Inputs.size() <= Index)
			Inputs.add(null);
		Inputs.set(Index, New);
	}

	/** Takes the content chosen in an input control of the settings dialog. */
	public void SetInput(int Index, STInputControl TheControl) throws Exception {
		SetInput(Index, TheControl.GetSelectedContent());
	}

	/******************************************* Outputs ******************************************/

	public int GetNumOutputs() throws Exception {
		return 1;
	}

	/** The output has the input's kind unless a transform says otherwise. */
	public Class[] GetOutputClasses(int Index) throws Exception {
		return GetInputClasses(0);
	}

	public String GetDefaultOutputName(int Index) throws Exception {
		return GetName() + " Output";
	}

	/** The output content, created on first use from the first output class and named as set (or by default). */
	public STContent GetOutput(int Index) throws Exception {
		while (Outputs.size() <= Index)
			Outputs.add(null);
		if (Outputs.get(Index) == null) {
			STContent TheOutput = (STContent) GetOutputClasses(Index)[0].getDeclaredConstructor().newInstance();
			String TheName = (Index < OutputNames.size()) ? OutputNames.get(Index) : null;
			TheOutput.SetName((TheName == null || TheName.equals("")) ? GetDefaultOutputName(Index) : TheName);
			Outputs.set(Index, TheOutput);
		}
		return Outputs.get(Index);
	}

	/** Sets the name of an output, which is made again on the next run. */
	public void SetOutputName(int Index, String TheName) throws Exception {
		while (OutputNames.size() <= Index)
			OutputNames.add(null);
		OutputNames.set(Index, TheName);
		if (Index < Outputs.size())
			Outputs.set(Index, null);
	}

	/** Takes the output name from an output control of the settings dialog. */
	public void SetOutput(int Index, STOutputControl TheControl) throws Exception {
		SetOutputName(Index, TheControl.GetOutputName());
	}

	public STContent GetOutputHost() {
		return OutputHost;
	}

	/** The content (a scene) the outputs are added to when the transform runs from its dialog. */
	public void SetOutputHost(STContent New) {
		OutputHost = New;
	}

	/** A copy with its own input and output lists. */
	@Override
	public Object clone() {
		STTransform Result = (STTransform) super.clone();
		Result.Inputs = new ArrayList<STContent>(Inputs);
		Result.Outputs = new ArrayList<STContent>(Outputs);
		Result.OutputNames = new ArrayList<String>(OutputNames);
		return Result;
	}

	/****************************************** Running *****************************************/

	/** Does the work; each transform provides it. */
	public void Process() throws Exception {
		throw new Exception("Sorry, " + GetClassName() + " does not provide a process");
	}

	/**
	 * OK in the settings dialog: runs Process() on new outputs and adds them at the start of the output
	 * host (or of the first input's parent), then repaints.
	 */
	public void OKPressed() throws Exception {
		Outputs.clear();
		Process();
		STContent TheHost = OutputHost;
		if ((TheHost == null) && (GetInput(0) != null))
			TheHost = GetInput(0).GetParent();
		for (int i = 0; i < GetNumOutputs(); i++)
			if (TheHost != null)
				TheHost.InsertContentAtStart(GetOutput(i), false);
		if (TheHost != null) {
			TheHost.RepaintTree();
			TheHost.RepaintViews();
		}
	}
}
