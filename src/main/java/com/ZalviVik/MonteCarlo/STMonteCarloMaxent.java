/*
 * Runs a Monte Carlo series of Maxent models and reports on them. Each iteration writes that
 * iteration's covariate rasters as ASCII grids and its training points as a CSV, then launches
 * maxent.jar as a separate Java process. It then loads the habitat map Maxent wrote and scores it
 * with AICc and ROC. The shared temp folder and the CurrentIteration field tie the steps together,
 * so the sample file, layer folder and per-iteration output folder must be set up in Process
 * before SaveSamples, RunMaxent or GetNumParameters run. When all iterations are done, it builds
 * the final rasters and can write an HTML summary of the settings, inputs and results.
 */
package com.ZalviVik.MonteCarlo;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.FileHandlers.STFileASCII;
import com.ZalviVik.Modeling.STAICC;
import com.ZalviVik.Modeling.STMaxentLambdas;
import com.ZalviVik.Modeling.STROC;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STBrowseControl;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STProcessPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Settings.STTextPaneControl;
import com.ZalviVik.Utility.STBrowserControl;
import com.ZalviVik.Utility.STFileUtil;

import java.io.File;

import javax.swing.JScrollPane;

/**
 * Plugs Maxent into the Monte Carlo base class by supplying the per-iteration model run, the
 * Maxent settings tab and the HTML report.
 */
public class STMonteCarloMaxent extends STMonteCarlo {

  /**
   * File name of the training point CSV inside the temp folder; it is rewritten on every
   * iteration.
   */
  private static String SampleFile = "Samples.csv";
  /**
   * Name of the folder inside the temp folder that holds the covariate grids; Maxent reads every
   * grid in it as an environmental layer.
   */
  private static String LayersFile = "Layers";  
  /**
   * Occurrence points used to draw training and test sets; they must be set through SetOccurrences
   * before Process, which also reads their name for the HTML report.
   */
  private STLayerPoint TheOccurrences = null;
  /**
   * Folder that must contain maxent.jar; RunMaxent throws if the jar is not there.
   */
  private String MaxentFolder = "D:/ProjectsMaxent/";
  /**
   * Maximum Java heap for the Maxent process in megabytes, passed as -Xmx.
   */
  private int AmountOfMemory = 1024;
  /**
   * Base beta multiplier. An iteration may use a perturbed copy, but this field itself is never
   * changed by Process.
   */
  private double Regularization = 3.0;
  /**
   * When null every iteration uses Regularization unchanged; otherwise each iteration draws its
   * own value through InjectNoise.
   */
  protected STNoiseInjection RegularizationSensitivityTesting = null;
  /**
   * Each feature flag that is false adds a matching "=false" argument to the Maxent command; flags
   * that are true add nothing.
   */
  private boolean LinearFeatures = true;
  private boolean QuadraticFeatures = true;
  private boolean ProductFeatures = true;
  private boolean ThresholdFeatures = true;
  private boolean HingeFeatures = true;
  /**
   * An empty string means no bias file, so no biasfile argument is passed.
   */
  private String BiasFilePath = "";
  private boolean DoJackknife = false;
  private boolean RemoveDuplicates = true;
  private boolean MaxentVisible = false;
  /**
   * Indexed by input slot; a true entry switches the layer written for that index to categorical.
   * Null means every layer stays continuous.
   */
  private boolean[] LayersAreCategorical = null;
  /**
   * Zero-based number of the running iteration. GetOutputFolderPath and GetNumParameters both read
   * it, so they resolve to the same Output_n folder only while it is unchanged.
   */
  private int CurrentIteration = 0;
  /**
   * Full paths built in Process from the temp folder; both must be set before SaveSamples and
   * RunMaxent, which read them.
   */
  private String SampleFilePath;
  private String LayerFilePath;

  /**
   * Settings tab that edits the Maxent fields of the enclosing object directly.
   */
  private class MaxentSettingsPanel extends STProcessPanel {

    private STBrowseControl MaxentFolderControl = null;
    private STTextFieldControl AmountOfMemoryControl = null;
    private STTextFieldControl RegularizationControl = null;
    private STBrowseControl BiasFilePathControl = null;
    private STCheckBoxControl DoJackknifeControl = null;
    private STCheckBoxControl LinearFeaturesControl = null;
    private STCheckBoxControl QuadraticFeaturesControl = null;
    private STCheckBoxControl ProductFeaturesControl = null;
    private STCheckBoxControl ThresholdFeaturesControl = null;
    private STCheckBoxControl HingeFeaturesControl = null;
    private STCheckBoxControl RemoveDuplicatesControl = null;
    private STCheckBoxControl MaxentVisibleControl = null;

    @Override
    public void SetSettingsToUI() throws Exception {
      MaxentFolderControl = AddBrowseControl("Maxent Folder:", MaxentFolder, STIO.MODE.LOAD);
      MaxentFolderControl.SetContainsFolderPath(true);
      AmountOfMemoryControl = AddTextFieldControl("Amount of Memory for Maxent:", AmountOfMemory);
      RegularizationControl = AddTextFieldControl("Regularization: ", Regularization);
      DoJackknifeControl = AddCheckBoxControl("Do Jackknife", DoJackknife);
      RemoveDuplicatesControl = AddCheckBoxControl("Remove Duplicates", RemoveDuplicates);
      MaxentVisibleControl = AddCheckBoxControl("Maxent Visible", MaxentVisible);
      AddTextPaneControl(STTextPaneControl.STYLE.SECTION_HEADING, "Features to Use:");
      LinearFeaturesControl = AddCheckBoxControl("Linear Features", LinearFeatures);
      QuadraticFeaturesControl = AddCheckBoxControl("Quadratic Features", QuadraticFeatures);
      ProductFeaturesControl = AddCheckBoxControl("Product Features", ProductFeatures);
      ThresholdFeaturesControl = AddCheckBoxControl("Threshold Features", ThresholdFeatures);
      HingeFeaturesControl = AddCheckBoxControl("Hinge Features", HingeFeatures);
      BiasFilePathControl = AddBrowseControl("Bias File", BiasFilePath, STIO.MODE.LOAD);
      UpdateBounds();
    }

    @Override
    public void GetSettingsFromUI() throws Exception {
      MaxentFolder = MaxentFolderControl.GetText();
      AmountOfMemory = AmountOfMemoryControl.GetInt();
      Regularization = RegularizationControl.GetDouble();
      LinearFeatures = LinearFeaturesControl.GetSelected();
      QuadraticFeatures = QuadraticFeaturesControl.GetSelected();
      ProductFeatures = ProductFeaturesControl.GetSelected();
      ThresholdFeatures = ThresholdFeaturesControl.GetSelected();
      HingeFeatures = HingeFeaturesControl.GetSelected();
      BiasFilePath = BiasFilePathControl.GetText();
      DoJackknife = DoJackknifeControl.GetSelected();
      RemoveDuplicates = RemoveDuplicatesControl.GetSelected();
      MaxentVisible = MaxentVisibleControl.GetSelected();
    }
  }

  /**
   * Returns Output_n under the temp folder for the current iteration, creating it if needed. For
   * example, iteration 2 gives Output_2. mkdir creates only the last folder level, so the temp
   * folder must already exist.
   */
  private String GetOutputFolderPath() {
    String FileName = "Output_" + CurrentIteration;
    String OutputFilePath = STFileUtil.AppendPaths(GetTempFolder(), FileName);
    File dir = new File(OutputFilePath);
    if (!dir.exists()) {
      dir.mkdir();
    }    
    return OutputFilePath;
  }
  
  /**
   * Writes the sample CSV for one iteration, keeping only the points where every covariate raster
   * has a finite value. It throws if either coordinate array is null or empty, or if fewer than
   * five points survive.
   */
  private void SaveSamples(double[] XArray, double[] YArray, 
                           STLayerRaster[] TheRasters,
                           int NumRasters) 
    throws Exception {

    if ((XArray != null) && (YArray != null) && (XArray.length > 0) && (YArray.length > 0)) {

      // Sized for the worst case of every point being kept; NumLines counts the rows actually
      // filled.
      String[] Lines = new String[XArray.length];
      int NumLines = 0;

      for (int i = 0; i < XArray.length; i++) {
        
        int Index = i;
        double X = XArray[Index];
        double Y = YArray[Index];

        // Make sure all layers have a valid pixel at this location

        boolean HaveAllPixels = true;

        // The loop stops at the first raster that has no usable value, so later rasters are not
        // checked for a rejected point.
        for (int j = 0; (j < NumRasters) && (HaveAllPixels == true); j++) {

          // Only the first band is tested. A null pixel, which counts as no value at this
          // location, rejects the point just as an infinite or NaN value does.
          double[] ThePixel = TheRasters[j].GetPixelByRef(X, Y);

          if (ThePixel == null) {
            HaveAllPixels = false;
          } else if (Double.isInfinite(ThePixel[0])) {
            HaveAllPixels = false;
          } else if (Double.isNaN(ThePixel[0])) {
            HaveAllPixels = false;
          }
        }

        if (HaveAllPixels) {
          // Every row uses the species name "Test". Maxent names its outputs after the species,
          // which is why Process loads Test.asc and GetNumParameters reads Test.lambdas.
          Lines[NumLines++] = "Test," + X +"," + Y;
        }
      }

      // For example, if 20 points are drawn and 16 fall where some layer has no value, only 4 rows
      // remain and the iteration fails here.
      if (NumLines < 5) {
        throw new Exception("Sorry, you have less than 5 samples left.  "
                + "This will be hard for Maxent to fit a model to.  Did you set "
                + "the noise range too high?  This will make the occurrences appear "
                + "outside your envrionmental layers.");
      }

      // Adds the header row in front of the kept rows, so the file has NumLines + 1 lines.
      String[] FinalLines = new String[NumLines + 1];
      FinalLines[0] = "Species,X,Y";
      for (int i = 0; i < NumLines; i++) {
        FinalLines[i + 1] = Lines[i];
      }

      STFileText FileHandler = new STFileText();
      FileHandler.SetProgressDialog(GetProgressDialog());
      FileHandler.Private_SaveLines(SampleFilePath, FinalLines, STFileText.CHARSET.ASCII);

    } else {
      throw new Exception("Sorry, it appears that the point spatial data is missing");
    }

  }

  /**
   * Builds the Maxent command line from the settings, launches it and blocks until it exits. The
   * run writes into OutputFilePath using the sample file and layer folder that Process prepared.
   */
  private void RunMaxent(double Regularization, String OutputFilePath) throws Exception {

    // Make sure Maxent is where it's supposed to be
    
    String MaxentPath = STFileUtil.AppendPaths(MaxentFolder, "maxent.jar");
    File MaxentFile = new File(MaxentPath);
    if (MaxentFile.exists() == false) {
      throw new Exception("Sorry, Maxent could not be found in " + MaxentFolder 
              + ".  Please set the 'Maxent Folder' setting in the 'Setup' tab to point to the folder with 'maxent.jar' in it.");
    }
    // The command is split on whitespace into its arguments, so every path and layer name in it
    // has to be free of spaces. AmountOfMemory is in megabytes; 1024 gives -Xmx1024m.
    String Temp = "java "
            + "-Xmx" + AmountOfMemory + "m -jar " + MaxentPath + " "
            + "environmentallayers=" + LayerFilePath +" "
            + "samplesfile=" + SampleFilePath +" "
            + "outputdirectory=" + OutputFilePath + " " 
            + "responsecurves=true "
            + "redoifexists "
            + "betamultiplier=" + Regularization + " "
            + "removeduplicates=" + RemoveDuplicates + " "
            + "maximumbackground=" + 10000 + " ";

    // Maxent is told which layers are categorical by name. The index i here is the input slot,
    // which must line up with the covariate index used when the grid files are named.
    if (LayersAreCategorical != null) {
      int NumInputs = GetNumInputs();
      for (int i = 0; i < NumInputs; i++) {
        STLayerRaster TheRasterLayer = (STLayerRaster)GetInput(i);
        if (TheRasterLayer != null) {
          String Name = STFileUtil.GetFileNameFromPath(TheRasterLayer.GetName(), false).replace(" ", "_");
          // togglelayertype names a layer by file base name, and Process writes layer files as
          // name_index.asc, the name without its folders, extension and spaces. This name has to
          // match that pattern for the layer to be switched to categorical.
          String LayerName = Name + "_" + i;
          // For example, a slot 3 layer named "Soil Type.tif" produces
          // togglelayertype=Soil_Type_3, which matches Soil_Type_3.asc in the layers folder.
          if (LayersAreCategorical[i]) {
            Temp = Temp + "togglelayertype=" + LayerName + " ";
          }
        }
      }
    }

    if (DoJackknife) {
      Temp = Temp + "jackknife=true ";
    }
    if (LinearFeatures == false) {
      Temp = Temp + "linear=false ";
    }
    if (QuadraticFeatures == false) {
      Temp = Temp + "quadratic=false ";
    }
    if (ProductFeatures == false) {
      Temp = Temp + "product=false ";
    }
    if (ThresholdFeatures == false) {
      Temp = Temp + "threshold=false ";
    }
    if (HingeFeatures == false) {
      Temp = Temp + "hinge=false ";
    }
    // The bias file path goes into the command as it stands, so it is also split on whitespace.
    if (BiasFilePath.equals("") == false) {
      Temp = Temp + "biasfile=" + BiasFilePath + " ";
    }
    // One of visible=true or visible=false is always passed, so Maxent does not fall back to its
    // own default for this setting.
    if (MaxentVisible == false) {
      Temp = Temp + "visible=false ";
    } else {
      Temp = Temp + "visible=true ";
    }
    // autorun is added last, so Maxent starts the run straight away instead of waiting in its
    // window.
    Temp = Temp + "autorun";

    // Maxent's output goes to this program's console, so a full pipe never stops it.
    Process TheProcess = new ProcessBuilder(Temp.split("\\s+")).inheritIO().start();

    // Saves the exact command string in the temp folder as Command.bat; this happens after the
    // process has started, so it does not affect the run.
    String CommandPath = STFileUtil.AppendPaths(GetTempFolder(), "Command.bat");
    STFileText.SaveString(CommandPath, Temp);

    // Blocks until Maxent exits, so Test.asc and Test.lambdas exist before Process reads them. The
    // exit code is not examined, so a failed run shows up later as a missing output file.
    TheProcess.waitFor();

    System.gc();
  }

  /**
   * Sets the display name shown for this process.
   */
  public STMonteCarloMaxent() throws Exception {
    super();
    SetName("Maxent");
  }

  @Override
  public STBase.PHASE GetPhase() {
    return STBase.PHASE.BETA;
  }

  /**
   * Adds no properties of its own; the Maxent fields are not saved or restored through these
   * property methods.
   */
  @Override
  public void GetProperties(STProperties TheSettings) throws Exception {
    super.GetProperties(TheSettings);
  }

  @Override
  public void SetProperties(STProperties TheSettings) throws Exception {
    super.SetProperties(TheSettings);
  }

  /**
   * Tabs are added in this order, with Maxent last. The covariate noise panel is wrapped in a
   * scroll pane with an always-visible vertical bar because it can hold many rows.
   */
  @Override
  public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
    TheDialog.AddTabPanel("Overall", new STMonteCarloPanel(), false);
    TheDialog.AddTabPanel("Occurrence Noise Injection", new STOccurrenceNoiseInjectionSettingsPanel(), false);
    JScrollPane ThePanel = new JScrollPane();
    ThePanel.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    STCovariateNoiseSettingsPanel StdDevPanel = new STCovariateNoiseSettingsPanel();
    ThePanel.setViewportView(StdDevPanel);
    TheDialog.AddTabPanel("Covariate Noise Injection", ThePanel, false);
    TheDialog.AddTabPanel("Validation", new STMonteCarloValidationSettingsPanel(), false);
    TheDialog.AddTabPanel("Maxent", new MaxentSettingsPanel(), false);
    TheDialog.setTitle("Monte Carlo Maxent Settings");
  }

  @Override
  public String GetMenuItemText() {
    return "Monte Carlo Maxent...";
  }

  /**
   * Offers 30 input slots, each accepting a raster layer as declared by GetInputClasses.
   */
  @Override
  public int GetNumInputs() {
    return 30;
  }

  @Override
  public Class[] GetInputClasses(int Index) throws Exception {
    Class[] Result = null;
    Result = new Class[]{STLayerRaster.class};
    return Result;
  }

  /**
   * Produces no output layers; results go to files, the final rasters and the HTML report.
   */
  @Override
  public int GetNumOutputs() {
    return 0;
  }

  @Override
  public void Process() throws Exception {

    StartProgress("Running Maxent", "");
    try {

      int NumCovariates = GetNumCovariates();   
      
      Initialize(NumCovariates);
      
      // ************************************************************************
      // Create output folder and blank the output folders where we will store
      // the sample and layers for Maxent.
      // ************************************************************************
      
      String TempFolder = GetTempFolder();

      // Create the Maxent input variables

      SampleFilePath = STFileUtil.AppendPaths(TempFolder, SampleFile);
      // The order matters: stale sample and layer files are removed, then the whole temp folder is
      // cleared, then the temp and layers folders are recreated so later writes and mkdir calls
      // have a parent.
      LayerFilePath = STFileUtil.AppendPaths(TempFolder, LayersFile);
      STFileUtil.DeleteFile(SampleFilePath);
      STFileUtil.DeleteAllContents(LayerFilePath);
      STFileUtil.DeleteAllContents(TempFolder);
      STFileUtil.MakeSureFilePathExists(TempFolder);
      STFileUtil.MakeSureFilePathExists(LayerFilePath + "/");

      // The check comes after the folders are cleared, so a run without covariates still leaves an
      // empty temp folder behind.
      if (NumCovariates <= 0) {
        throw new Exception("Sorry, you'll need to add at least one raster predictor variable");
      }

      // ************************************************************************
      // Run the monte carlo simulation
      // ************************************************************************

      int NumRuns = GetNumIterations();
      CurrentIteration = 0;
      // CurrentIteration only advances at the end of a pass, so every helper called inside the
      // loop sees the same iteration number.
      while (CurrentIteration < NumRuns) {
        
        //**********************************************************************
        // Get the covariates for this simulation
        //**********************************************************************
        
        UpdateProgress("Running model " + (CurrentIteration + 1) +
                       " of " + NumRuns, 0, NumRuns, CurrentIteration);
        
        // Covariate layers for this iteration, possibly with noise injected by the base class for
        // this iteration.
        STLayerRaster[] TheCovariateRasterLayers 
                = ComputeCovariateRasterLayers(CurrentIteration);
        String[] TheRasterNames = new String[NumCovariates];
        int NumRasters = 0;
        // NumRasters always ends equal to NumCovariates. Spaces become underscores because the
        // command line is split on whitespace.
        for (int i = 0; i < NumCovariates; i++) {
          String RasterName = TheCovariateRasterLayers[i].GetName();
          RasterName = STFileUtil.GetFileNameFromPath(RasterName, false);
          RasterName = RasterName.replace(" ", "_"); // Can't have spaces
          TheRasterNames[NumRasters] = RasterName;
          NumRasters++;
        }

        // A layer without a raster is skipped and no grid file is written for it. The file name
        // Name_i.asc is the pattern RunMaxent uses for togglelayertype.
        for (int i = 0; i < NumCovariates; i++) {
          STRaster TheRaster = TheCovariateRasterLayers[i].GetRaster();
          if (TheRaster != null) {
            String Name = TheRasterNames[i];
            String RasterFilePath = LayerFilePath + "/" + Name +"_"+ i +".asc";
            STFileASCII TheFile = new STFileASCII();
            TheFile.SetPath(RasterFilePath);
            TheFile.SaveToFile(TheRaster);
          }
        }
        
        //**********************************************************************
        // Get the training and test data for this iteration
        //**********************************************************************
        
        double[][][] TheData = GetData(GetPercentTraining(), TheOccurrences,
                                       CurrentIteration);
        // The first index selects training (0) or test (1), and the second selects X (0) or Y (1).
        double[] TrainingXs = TheData[0][0];
        double[] TrainingYs = TheData[0][1];
        double[] TestXs = TheData[1][0];
        double[] TestYs = TheData[1][1];

        //**********************************************************************
        // Save the points for this simulation
        //**********************************************************************
        
        SaveSamples(TrainingXs, TrainingYs, TheCovariateRasterLayers, NumRasters);
        
        //**********************************************************************
        // Run Maxent with the training points
        //**********************************************************************
        
        String OutputFilePath = GetOutputFolderPath();

        // Any perturbation applies to a local copy, so each iteration starts from the same base
        // Regularization, and the report shows that base value.
        double NewRegularization = Regularization;
        if (RegularizationSensitivityTesting != null) {
          NewRegularization = RegularizationSensitivityTesting.InjectNoise(Regularization);
        }
        RunMaxent(NewRegularization, OutputFilePath);
        
        //**********************************************************************
        // Load the output from Maxent
        //**********************************************************************
        
        STRaster TheHabitatMap = new STRaster();
        // Maxent's prediction grid, named after the "Test" species written by SaveSamples.
        STFileManager.LoadFromFile(OutputFilePath + "/Test.asc", TheHabitatMap);

        //**********************************************************************
        // Save the habitat map for this iteration
        //**********************************************************************
        
        SaveHabitatMapForThisIeration(TheHabitatMap, CurrentIteration);
        
        //**********************************************************************
        // Get the ROC and AICC
        //**********************************************************************
        
        if (TestXs == null) {
          TestXs = TrainingXs;
          TestYs = TrainingYs;
        }
        
        // Reads Test.lambdas from this iteration's output folder; this works because
        // CurrentIteration has not yet been incremented.
        int NumParameters = GetNumParameters();
        
        STAICC TheAIC = new STAICC();
        TheAIC.SetNumParameters(NumParameters);
        TheAIC.AICC(TestXs, TestYs, TheHabitatMap);

        STROC TheROC = new STROC();
        TheROC.Find(TestXs, TestYs, TheHabitatMap);
        
        // Records this iteration's ROC and AICc so the base class can summarise them across
        // iterations.
        UpdateResults(CurrentIteration, TheROC, TheAIC);

        //**********************************************************************
        // Continue onto the next iteration...
        //**********************************************************************
        
        CurrentIteration++;
      }


      //**********************************************************************
      // Compute the final habitat maps based on the monte carlo simulations
      //**********************************************************************
      
      ComputeFinalRasters(TheOccurrences);

      //**********************************************************************
      // Write the results to HTML if that is what is requested
      //**********************************************************************
      
      if (GetOutputHTML() == true) {

        // Writes the final results first; the HTML below is built as one string and saved at the
        // end.
        OutputFinalResults();

        String TheHTML = "<!DOCTYPE html>";
        TheHTML += "\n";
        TheHTML += "<html>";
        TheHTML += "\n";
        TheHTML += "<head>";
        TheHTML += "\n";
        TheHTML += "<title>";
        TheHTML += "Monte Carlo Model Run with Maxent";
        TheHTML += "</title>";
        TheHTML += "\n";
        TheHTML += "</head>";
        TheHTML += "\n";

        TheHTML += "<body>";
        TheHTML += "\n";
        TheHTML += "<h1>";
        TheHTML += "Monte Carlo Model Run with Maxent";
        TheHTML += "</h1>";
        TheHTML += "\n";
        TheHTML += GetHTMLDate();

        TheHTML += "<h2>";
        TheHTML += "Settings";
        TheHTML += "</h2>";
        TheHTML += "\n";

        // Reports the base-class setting for refitting on each iteration.
        String FitModelString = "Yes";
        if (GetFitModel() == false) {
          FitModelString = "No";
        }
        
        TheHTML += "<table width=\"100%\" border=\"2\" cellspacing=\"0\" cellpadding=\"4\">";
        TheHTML += "\n";
        
        TheHTML += "<tr>";
        TheHTML += "<td>Number of Iterations:</td>";
        TheHTML += "<td>";
        TheHTML += GetNumIterations();
        TheHTML += "</td>";
        TheHTML += "</tr>";
        TheHTML += "\n";

        TheHTML += "<tr>";
        TheHTML += "<td>Percent Training:</td>";
        TheHTML += "<td>";
        TheHTML += GetPercentTraining();
        TheHTML += "</td>";
        TheHTML += "</tr>";
        TheHTML += "\n";
        
        TheHTML += "<tr>";
        TheHTML += "<td>Percent Test:</td>";
        TheHTML += "<td>";
        // Test share is the remainder of training; for example, 70 percent training is shown as
        // 30.0 test.
        TheHTML += (100.0 - GetPercentTraining());
        TheHTML += "</td>";
        TheHTML += "</tr>";
        TheHTML += "\n";

        TheHTML += "<tr>";
        TheHTML += "<td>Fit Model on Each Iteration:</td>";
        TheHTML += "<td>";
        TheHTML += FitModelString;
        TheHTML += "</td>";
        TheHTML += "</tr>";
        TheHTML += "\n";
        
        TheHTML += "<tr>";
        TheHTML += "<td>Regularization:</td>";
        TheHTML += "<td>";
        TheHTML += Regularization;
        TheHTML += "</td>";
        TheHTML += "</tr>";
        TheHTML += "\n";

        TheHTML += "<tr>";
        TheHTML += "<td>Selected Features:</td>";
        TheHTML += "<td>";
        
        // Lists each enabled feature type in this fixed order.
        if (LinearFeatures) {
          TheHTML += "Linear, ";
        }
        if (QuadraticFeatures) {
          TheHTML += "Quadratic, ";
        }
        if (ProductFeatures) {
          TheHTML += "Product, ";
        }
        if (ThresholdFeatures) {
          TheHTML += "Threshold, ";
        }
        if (HingeFeatures) {
          TheHTML += "Hinge ";
        }
        
        TheHTML += "</td>";
        TheHTML += "</tr>";
        TheHTML += "\n";
        
        
        // Temp is reused for each Yes/No or path cell in the rows below.
        String Temp = "None";
        if ((BiasFilePath != null) && (BiasFilePath.equals("") == false)) { Temp = BiasFilePath; }
        TheHTML += "<tr>";
        TheHTML += "<td>";
        TheHTML += "Bias File:";
        TheHTML += "</td>";
        TheHTML += "<td>";
        TheHTML += Temp;
        TheHTML += "</td>";
        TheHTML += "</tr>";
        TheHTML += "\n";
        
        Temp = "No";
        if (DoJackknife == true) { Temp = "Yes"; }
        TheHTML += "<tr>";
        TheHTML += "<td>";
        TheHTML += "Jackknife:";
        TheHTML += "</td>";
        TheHTML += "<td>";
        TheHTML += Temp;
        TheHTML += "</td>";
        TheHTML += "</tr>";
        TheHTML += "\n";
        
        Temp = "No";
        if (RemoveDuplicates == true) { Temp = "Yes"; }
        TheHTML += "<tr>";
        TheHTML += "<td>";
        TheHTML += "Remove Duplicates:";
        TheHTML += "</td>";
        TheHTML += "<td>";
        TheHTML += Temp;
        TheHTML += "</td>";
        TheHTML += "</tr>";
        TheHTML += "\n";
        
        Temp = "No";
        if (MaxentVisible == true) { Temp = "Yes"; }
        TheHTML += "<tr>";
        TheHTML += "<td>";
        TheHTML += "Maxent Visible:";
        TheHTML += "</td>";
        TheHTML += "<td>";
        TheHTML += Temp;
        TheHTML += "</td>";
        TheHTML += "</tr>";
        TheHTML += "\n";
        
        TheHTML += "</table>";
        TheHTML += "\n";

        TheHTML += "<h2>";
        TheHTML += "Input Data";
        TheHTML += "</h2>";
        TheHTML += "\n";
        TheHTML += "<table width=\"100%\" border=\"2\" cellspacing=\"0\" cellpadding=\"4\">";
        TheHTML += "\n";
        TheHTML += "<tr>";
        TheHTML += "<th>Name</th>";
        TheHTML += "<th>Source</th>";
        TheHTML += "<th>Injected Noise</th>";
        TheHTML += "</tr>";
        TheHTML += "\n";
        // TheOccurrences must be non-null here, as it was for GetData.
        String OccurrencesName = STFileUtil.GetFileNameFromPath(TheOccurrences.GetName(), false);
        String TheOccurrenceNoiseInjection = OccurrenceCoordinateNoiseInjection.GetNoiseInjectionString();
        TheHTML += "<tr>";
        TheHTML += "<td>Occurrences</td>";
        TheHTML += "<td>";
        TheHTML += OccurrencesName;
        TheHTML += "</td>";
        TheHTML += "<td>";
        TheHTML += TheOccurrenceNoiseInjection;
        TheHTML += "</td>";
        TheHTML += "</tr>";
        TheHTML += "\n";
        for (int i = 0; i < GetNumCovariates(); i++) {
          STLayerRaster TheCovariate = (STLayerRaster)GetCovariateLayer(i);
          if (TheCovariate != null) {
            String CovariateName = STFileUtil.GetFileNameFromPath(TheCovariate.GetName(), true);
            String Noise = CovariateNoiseInjections[i].GetNoiseInjectionString();
            String RasterNoise = CovariateRasterNoiseInjections[i].GetNoiseInjectionString();
            // Merges the two noise descriptions. With "None" and "Gaussian", the cell shows
            // Gaussian. With one real value and "None", the real value is kept. With two real
            // values, they are joined with a comma.
            if (Noise.equals("None")) {
              if (Noise.equals(RasterNoise) == false) {
                Noise = RasterNoise;
              }
            } else if (RasterNoise.equals("None")) {
              // Ignore
            } else {
              Noise += ", " + RasterNoise;
            }
            TheHTML += "<tr>";
            TheHTML += "<td>Covariate ";
            TheHTML += i;
            TheHTML += "</td>";
            TheHTML += "<td>";
            TheHTML += CovariateName;
            TheHTML += "</td>";
            TheHTML += "<td>";
            TheHTML += Noise;
            TheHTML += "</td>";
            TheHTML += "</tr>";
          }
        }
        TheHTML += "</table>";

        
        // Appends the overall summary produced by the base class.
        TheHTML = OutputOverallResultsToHTML(TheHTML);


        
        // The pattern follows the Output_0, Output_1, ... folder names that GetOutputFolderPath
        // creates for each iteration.
        TheHTML = AddStatsForEachIterationToHTML(TheHTML, "Output_%/Test.html");

        TheHTML += "</body>";
        TheHTML += "\n";
        TheHTML += "</html>";
        TheHTML += "\n";
        // Concatenates the temp folder path and the file name directly; the same string is opened
        // in the browser below.
        STFileText.SaveString(TempFolder + "Results.html", TheHTML);
      }

      // The browser opens only when the report was written in the block above.
      if (GetOutputHTML() && GetOpenBrowserWithResults()) {
        STBrowserControl.displayURL(TempFolder + "Results.html");
      }

    } finally {
      // Runs on both success and failure, so the progress display is always closed.
      System.gc();
      EndProgress();
    }
  }

  @Override
  public STTransform.TYPE GetTransformType() {
    return STTransform.TYPE.STATISTICS;
  }

  @Override
  public int GetNumParameters() throws Exception {
    String LambasFilePath = STFileUtil.AppendPaths(GetOutputFolderPath(), "Test.lambdas");
    File LambdasFile = new File(LambasFilePath);
    if (LambdasFile.exists() == false) {
      throw new Exception("Sorry, there was a problem accessing the lambdas file.");
    }
    int NumParameters = STMaxentLambdas.FindNumParameters(LambasFilePath);
    return NumParameters;
  }

  /**
   * Reports that this process offers no jackknife of its own; Maxent's own jackknife is controlled
   * by DoJackknife instead.
   */
  @Override
  public boolean SupportsJackknife() {
    return false;
  }

  /**
   * Sets Occurrences for input.
   *
   * @param NewOccurrences Occurrences to input.
   */
  public void SetOccurrences(STLayerPoint NewOccurrences) {
    TheOccurrences = NewOccurrences;
  }

  /**
   * Returns the array held by this object itself, so changes to it affect later runs.
   */
  public boolean[] GetLayersAreCategorical() {
    return LayersAreCategorical;
  }

  public void SetLayersAreCategorical(boolean[] New) {
    LayersAreCategorical = New;
  }

  /**
   * The final getter and setter for regularization noise give access to the value Process checks
   * for null on each iteration.
   */
  public final STNoiseInjection GetRegularizationSensitivityTesting() {
    return RegularizationSensitivityTesting;
  }

  public final void SetRegularizationSensitivityTesting(STNoiseInjection New) {
    RegularizationSensitivityTesting = New;
  }
  
  public double GetRegularization() {
    return Regularization;
  }
  
  /**
   * Changes the base beta multiplier used by later runs and shown in the report.
   */
  public void SetRegularization(double New) {
    Regularization = New;
  }

}
