package com.ZalviVik.MonteCarlo;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Chart.STItemGraphXY;
import com.ZalviVik.Chart.STSubgraph;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.HEMI2.STHEMI2;
import com.ZalviVik.HEMI2.STOnePredictorModel;
import com.ZalviVik.HEMI2.STOnePredictorModelItem;
import com.ZalviVik.Modeling.STAICC;
import com.ZalviVik.Modeling.STROC;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Transform.STExportAsRaster;
import com.ZalviVik.Utility.STBrowserControl;
import com.ZalviVik.Utility.STFileUtil;
import com.ZalviVik.Utility.STStringUtil;

public class STMonteCarloHEMI extends STMonteCarlo {
    //////////////// STMonteCarloHEMI ////////////////

    /// Public Methods ///////////////////////////////
    // Process
    // GetNumParameters
    // GetNumCovariates
    // GetCovariateLayer
    // RunMonteCarlo
    // SetHEMI2
    // GetHEMI2



    //////////////// State Data /////////////////////////

    // The data for the current run
    private STHEMI2 TheHEMI2 = null;
    // First index is the loop number through the predictors.
    // Second index is the iteration number
    // Third index is the model y value (256 bins)
    private double ModelYs[][][] = null;
    // First index is the number of predictors
    // Second index is the iteration number.
    // Similar for the others.
    private double CovariateMins[][] = null;
    private double CovariateMaxs[][] = null;


    // Method that runs when the process is called.
    @Override
    public void Process() throws Exception {
        // Throws Exception
        try {
            RunMonteCarlo(TheHEMI2);

        } catch(Exception e) {
            // The exception is rethrown unchanged. Callers see the same failure as RunMonteCarlo.
            throw e;
        }
    }


    // Methods About the Process

    // Get the number of parameters that are set either from the GUI or from a script.
    @Override
    public int GetNumParameters() throws Exception {
        int Result = 0;


        // Requires SetHEMI2 to have been called; calling a method on a null field throws
        // NullPointerException.
        Result = TheHEMI2.GetNumParameters();

        return(Result);
    }

    // Methods Needed to create the Monte Carlo Model

    // Get the number of covariates (ie STLayerRaster layers)
    // that need to be created. This is needed for displaying
    // in the user interface.
    @Override
    public int GetNumCovariates() throws Exception {
        int NumPredictors = 0;

        int MaxPredictors = TheHEMI2.GetNumInputs();

        // Count the leading inputs that are set
        for(NumPredictors=0; (NumPredictors < MaxPredictors)
          && (TheHEMI2.GetInput(NumPredictors) != null);
          NumPredictors++) {

            // Empty body: the loop condition does all the counting.
            ;
        }


        return(NumPredictors);
    }

    // Get the specified covariate layer; for the GUI. Returns the current
    // value of the covariate layer. Can be null.
    // Some covariates may be optional.
    // See: GetNumCovariates
    @Override
    public STContent GetCovariateLayer(int Index) throws Exception {
        STContent Result = null;

        // The index is passed through unchecked; the range it accepts depends on GetInput.
        Result = TheHEMI2.GetInput(Index);

        return(Result);
    }

    // Runs all Monte Carlo iterations on a copy of the given HEMI2 and writes the results.
    public void RunMonteCarlo(STHEMI2 TheHEMI2) throws Exception {

        // NumModels is read before cloning and sizes every per-model array below. Any index over
        // the predictors must stay under this count.
        int NumModels = TheHEMI2.GetNumPredictors();
        int NumIterations = GetNumIterations();

        // Each [model][iteration] row is replaced below by whatever array GetModelYs returns, so
        // these 256-wide rows only fill slots for iterations that never run.
        ModelYs = new double[NumModels][NumIterations][STOnePredictorModel.NUM_BINS];
        CovariateMins = new double[NumModels][NumIterations];
        CovariateMaxs = new double[NumModels][NumIterations];


        Initialize(NumModels);

        StartProgress("Validating", "");

        try {
            // Make a copy of the HEMI2 so that we can do noise testing.
            TheHEMI2 = (STHEMI2)TheHEMI2.clone();
            // Put this run's progress dialog in the clone.
            TheHEMI2.SetProgressDialog(GetProgressDialog());

            STLayerPoint TheOccurrences = TheHEMI2.GetOccurrences();
            STRaster TheBiasRaster = TheHEMI2.GetBiasRaster();

            STJackknife TheJackknife = new STJackknife(NumModels, NumIterations);




            for(int Iteration = 0; Iteration < NumIterations; Iteration++) {

                String IterationFilePath = GetIterationFolderPath(Iteration);

                // Shown 1-based to the user, while Iteration stays 0-based for folders and arrays.
                UpdateProgress("Running iteration " + (Iteration+1) + " of " + NumIterations, 0, NumIterations, Iteration);

                // TheData[0] is the training set and TheData[1] the test set, each as {xs, ys}.
                // The test xs may be null (see below).
                double TheData[][][] = GetData(GetPercentTraining(), TheOccurrences, Iteration);

                double TrainingXs[] = TheData[0][0];
                double TrainingYs[] = TheData[0][1];

                double TestXs[] = TheData[1][0];
                double TestYs[] = TheData[1][1];

                // Compute a layer for each covariate that is a result of our monte carlo
                // method of modifying the covariate for this iteration.
                STLayerRaster TheCovariateRasters[] = ComputeCovariateRasterLayers(Iteration);


                // Add the inputs from the user and noise added to the input.
                for(int i=0; i<NumModels; i++) {
                  // The covariate raster array from ComputeCovariateRasterLayers must hold at
                  // least NumModels entries, matched to predictor index i. The training points are
                  // the same for every predictor within an iteration.
                  TheHEMI2.Setup(i, TrainingXs, TrainingYs, TheCovariateRasters[i]);

                  STOnePredictorModel TheModel = TheHEMI2.GetPredictorModel(i);

                  // Transfer values from MonteCarlo to the HEMI2 models.
                  TheModel.SetUseFocOverFc(GetUseFocOverFc());

                }
                // Dropping the reference lets the gc call below reclaim the per-iteration rasters
                // before fitting allocates more.
                TheCovariateRasters = null;

                System.gc();

                //
                // Compute Models.
                //

                if(GetFitModel() == true) {
                    TheHEMI2.FitModel();
                }

                //
                // Inject noise into the control points for sensitivity testing,
                // then create the habitat map for this iteration.
                //
                TheHEMI2.InjectNoiseToControlPoints(XSensitivityTestings, YSensitivityTestings);

                // The map is built after noise injection, so the saved map and the ROC and AICc
                // below reflect the perturbed control points.
                STRaster TheHabitatMap = TheHEMI2.GetMap(-1);

                //
                // Save information so that it can be output to the HTML and graphs at the end of the run.
                //
                for(int ModelIndex=0; ModelIndex < NumModels; ModelIndex++) {
                    STOnePredictorModel TheModel = TheHEMI2.GetPredictorModel(ModelIndex);

                    // The resulting ys for each bin for this iteration and for this covariate.
                    ModelYs[ModelIndex][Iteration] = TheModel.GetModelYs();
                    // Record the x range for this iteration and this covariate
                    CovariateMins[ModelIndex][Iteration] = TheModel.GetCovariateMin();
                    CovariateMaxs[ModelIndex][Iteration] = TheModel.GetCovariateMax();
                }


                // Note: If there is no test data, use the training data for the test.
                if(TestXs == null) {
                    // Give the same for the area under the curve and Aicc
                    // so that these don't display as blank values.
                    TestXs = TrainingXs;
                    TestYs = TrainingYs;
                }

                // Compute the ROC and AICc
                STROC TheROC = TheHEMI2.GetROC(TestXs, TestYs);
                STAICC TheAICC = TheHEMI2.GetAICC(TestXs, TestYs);

                // Results are recorded before the jackknife reassigns TheROC and TheAICC, so the
                // overall per-iteration scores always use the full model.
                UpdateResults(Iteration, TheROC, TheAICC);


                //
                // Do the Jackknife Analysis
                //
                if(GetDoJackknife() == true) {
                    // Iterate through all Jackknife models we want to test
                    STOnePredictorModel TheModel = null;
                    // The jackknife arrays are indexed [trial][iteration], so they need room for
                    // every combination in every iteration.
                    for(int TrialIndex=0; TrialIndex < TheJackknife.NumJackknifeCombinations; TrialIndex++) {
                        // Get the models to include in the combined model for this trial
                        int TrialModels[] = TheJackknife.JackknifeCombinationArray[TrialIndex];
                        // Build the new model as specified by this trial
                        // First exclude every model from the combined model.
                        for(int i=0; i<NumModels; i++) {
                            TheModel = TheHEMI2.GetPredictorModel(i);
                            TheModel.SetUseInModel(false);
                        }
                        // Now include the ones we want.
                        for(int i=0; i<TrialModels.length; i++) {
                            int ModelIndex = TrialModels[i];
                            TheModel = TheHEMI2.GetPredictorModel(ModelIndex);
                            TheModel.SetUseInModel(true);
                        }

                        // The returned map is discarded. The call comes before GetAICC and GetROC
                        // so that both score this trial's subset of models.
                        TheHEMI2.GetMap(-1);
                        // Get the AIC
                        TheAICC = TheHEMI2.GetAICC(TestXs, TestYs);
                        // Save the AIC result
                        TheJackknife.JackKnife_AICs[TrialIndex][Iteration] = TheAICC.GetAIC();

                        // Get the ROC and AUC value
                        TheROC = TheHEMI2.GetROC(TestXs, TestYs);
                        // Save the ROC result
                        TheJackknife.JackKnife_AUCs[TrialIndex][Iteration] = TheROC.GetAUC();
                    }
                    // Include all models in the combined model again.
                    for(int i=0; i<NumModels; i++) {
                        TheModel = TheHEMI2.GetPredictorModel(i);
                        TheModel.SetUseInModel(true);
                    }
                }





                //
                // Output for this iteration
                //
                if(GetOutputHTML() == true) {
                    String TheHTML = "<!DOCTYPE html>\n<html>\n<head>\n<title>Iteration "+Iteration+"</title>\n"
                        +"</head>\n"
                        +"<body>\n"
                        +"<h1>Iteration: "+Iteration+"</h1>\n";

                    // Now create the table with the best model for each input.
                    String TheTable = "<table width=\"100%\" border=\"2\" cellspacing=\"0\" cellpadding=\"4\">\n"
                        +"<tr><th>Covariate</th><th>Num Parameters</th><th>-LogLikelyhood</th><th>AIC</th><th>AUC</th></tr>\n";
                    // Input index j is also used as the predictor model index, so inputs and
                    // predictor models must share positions. Null inputs are skipped.
                    for(int j=0; j<TheHEMI2.GetNumInputs(); j++) {
                        STLayerRaster TheCovariate = (STLayerRaster)(TheHEMI2.GetInput(j));

                        if(TheCovariate != null) {
                            TheHTML += "<h2>Covariate "+j+": "+STFileUtil.GetFileNameFromPath(TheCovariate.GetName(), false)+"</h2><br>\n";
                            // Get the model for this iteration and covariate
                            STOnePredictorModel MyModel = TheHEMI2.GetPredictorModel(j);


                            double LogLikelihoods = MyModel.GetLogLikelyhood();
                            int NumParameters = MyModel.GetNumParameters();
                            double AIC = MyModel.GetAIC();
                            double AUC = MyModel.GetAUC();

                            TheTable += "<tr><td>"+j+"</td>"
                                +"<td>"+NumParameters+"</td>"
                                +"<td>"+((int)LogLikelihoods)+"</td>"
                                +"<td>"+((int)AIC)+"</td>"
                                +"<td>"+(STStringUtil.FormatDouble(AUC, 100, 4))+"</td>"
                                +"</tr>";

                            //
                            // Output the model graphic.
                            //
                            STOnePredictorModelItem ModelItem = new STOnePredictorModelItem(null, TheHEMI2, j);
                            // The extent matches the 450 by 300 pixel export size used below.
                            ModelItem.SetExtent(new STBounds(0, 0, 450, -300));
                            STOnePredictorModelItem.SetupModelItem(ModelItem, MyModel);

                            String ImageName = "Model_"+j+".png";
                            STExportAsRaster.ExportAsRasterToFile(ModelItem, 450, 300, IterationFilePath+ImageName);

                            // Image paths are relative, so they resolve against the folder holding
                            // this iteration's Results.html.
                            TheHTML += "<img src='"+ImageName+"'><br>\n"
                                +"<caption>Model for covariate "+j+"  (green=covariate values(Fc), red=covariate values at occurrences(Fco), blue=Fco/Fc)</caption>\n"
                                +"<br>"
                                +"<br>";


                            //
                            // Output the model's ROC graphic.
                            //
                            double ROC[] = MyModel.GetROC();

                            STItemGraphXY ROCItem = new STItemGraphXY();
                            STOnePredictorModelItem.SetupROCItem(ROCItem);
                            ROCItem.SetExtent(new STBounds(0, 0, 450, -300));

                            STSubgraph ROCGraph = ROCItem.GetSubgraph(0);

                            if(ROCGraph != null) {
                                ROCGraph.SetData(ROC);

                                ImageName = "ROC_"+j+".png";
                                STExportAsRaster.ExportAsRasterToFile(ROCItem, 450, 300, IterationFilePath+ImageName);

                                TheHTML += "<img src='"+ImageName+"'><br>\n"
                                    +"<caption>ROC for covariate "+j+"</caption>\n"
                                    +"<br>"
                                    +"<br>";
                            }
                        }
                    }

                    // This overload takes the iteration and reports the combined model. The
                    // no-argument override instead returns the HEMI2's parameter count.
                    TheTable += "<tr><td>All</td><td>"+GetNumParameters(Iteration)+"</td>"
                        +"<td>"+((int)GetLogLikelihood(Iteration))+"</td>"
                        +"<td>"+((int)GetAIC(Iteration))+"</td>"
                        +"<td>"+(STStringUtil.FormatDouble(GetAUC(Iteration), 100, 4))+"</td>"
                        +"</tr>"
                        +"</table>";



                    TheHTML += "<h2>Overall Results for this Iteration</h2><br>\n";

                    TheHTML += "<img src='ROC_AllCovariates.png'><br>\n"
                        +"<caption>ROC Overall</caption>\n"
                        +"<br><br>";

                    String HabitatMapFileName = GetHabitatMapFilePath(Iteration);
                    TheHTML += "<img src='"+HabitatMapFileName+"'><br>\n"
                        +"<caption>Habitat map</caption>\n"
                        +"<br>"
                        +"<br>";

                    TheHTML += "<br>\nStatistics for models created with each covariate individually."+TheTable;

                    TheHTML += "</body>\n</html>";

                    // Save the iteration's statistical analysis.
                    STFileText.SaveString(TempFolder+"/"+"Iteration_"+Iteration+"/"+"Results.html", TheHTML);
                }

                // Save the best habitat map for this iteration.
                SaveHabitatMapForThisIeration(TheHabitatMap, Iteration);






                // Explicitly get rid of any potentially hefty data structures.
                System.gc();

            }

            // Compute the final rasters from all iterations
            ComputeFinalRasters(TheOccurrences);

            //
            // Generate the overall results of all iterations
            //
            if(GetOutputHTML() == true) {
                // OutputFinalResults runs before the summary page is assembled.
                OutputFinalResults();
                String TheHTML = "<!DOCTYPE html>\n<html>\n<head>\n<title>Monte Carlo Model Run with HEMI 2</title>\n</head>\n<body>\n<h1>Monte Carlo Model Run with HEMI 2</h1>\n";
                TheHTML += GetHTMLDate();

                TheHTML += "<h2>Settings</h2>\n";
                String FitModelString = "Yes";
                if(GetFitModel() == false) {
                    FitModelString = "No";
                }
                TheHTML += "<table width=\"100%\" border=\"2\" cellspacing=\"0\" cellpadding=\"4\">\n"
                    + "<tr><td>Number of Iterations:</td><td>"+GetNumIterations()+"</td></tr>\n"
                    + "<tr><td>Percent Training:</td><td>"+GetPercentTraining()+"</td></tr>\n"
                    + "<tr><td>Percent Test:</td><td>"+(100.0-GetPercentTraining())+"</td></tr>\n"
                    + "<tr><td>Fit Model on Each Iteration:</td><td>"+FitModelString+"</td></tr>\n"
                    + "</table>\n";

                TheHTML += "<h2>Input Data</h2>\n";
                TheHTML += "<table width=\"100%\" border=\"2\" cellspacing=\"0\" cellpadding=\"4\">\n"
                    + "<tr><th>Name</th><th>Source</th><th>Injected Noise</th><th>Sensitivity Testing</th></tr>\n";

                   String OccurrencesName = STFileUtil.GetFileNameFromPath(TheOccurrences.GetName(), false);
                   String TheOccurrenceNoiseInjection = OccurrenceCoordinateNoiseInjection.GetNoiseInjectionString();

                   TheHTML += "<tr><td>Occurrences</td><td>"+OccurrencesName+"</td>"
                       +"<td>"+TheOccurrenceNoiseInjection+"</td>"
                       +"<td>NA</td>"
                       +"</tr>\n";

                   // Also output the bias raster.
                   String BiasRasterName = "&nbsp;";
                   if(TheBiasRaster != null) {
                       BiasRasterName = STFileUtil.GetFileNameFromPath(TheBiasRaster.GetName(), false);
                   }

                   TheHTML += "<tr><td>Bias Raster</td><td>"+BiasRasterName+"</td>"
                       +"<td>"+"NA"+"</td>"
                       +"<td>NA</td>"
                       +"</tr>\n";


                   for(int i=0; i<TheHEMI2.GetNumInputs(); i++) {
                       STLayerRaster TheCovariate = (STLayerRaster)(TheHEMI2.GetInput(i));

                       if(TheCovariate != null) {
                           String CovariateName = STFileUtil.GetFileNameFromPath(TheCovariate.GetName(), true);
                           String Noise = CovariateNoiseInjections[i].GetNoiseInjectionString();
                           String RasterNoise = CovariateRasterNoiseInjections[i].GetNoiseInjectionString();
                           String SensitivityTesting = null;
                               // When both X and Y sensitivity testing are set, the Y entry
                               // overwrites the X one, so only Y is shown.
                               if((XSensitivityTestings != null)
                                 && (XSensitivityTestings[i].GetDistribution() != STNoiseInjection.DISTRIBUTION.NONE)) {
                                   SensitivityTesting = "X:"+XSensitivityTestings[i].GetNoiseInjectionString();
                               }
                               if((YSensitivityTestings != null)
                                 && (YSensitivityTestings[i].GetDistribution() != STNoiseInjection.DISTRIBUTION.NONE)) {
                                   SensitivityTesting = "Y:"+YSensitivityTestings[i].GetNoiseInjectionString();
                               }
                           if(SensitivityTesting == null) {
                               SensitivityTesting = "&nbsp;";
                           }

                           // "None" marks no injection. Two real entries are joined with a comma,
                           // e.g. "A" and "B" give "A, B". One real entry is shown alone.
                           if(Noise.equals("None")) {
                               if(!RasterNoise.equals("None")) {
                                   Noise = RasterNoise;
                               }
                           } else {
                               if(!RasterNoise.equals("None")) {
                                   Noise += ", "+RasterNoise;
                               }
                           }
                           TheHTML += "<tr><td>Covariate "+i+"</td><td>"+CovariateName+"</td>"
                               +"<td>"+Noise+"</td>"
                               +"<td>"+SensitivityTesting+"</td>"
                               +"</tr>";
                       }
                   }
                   TheHTML += "</table>";

                   TheHTML = OutputOverallResultsToHTML(TheHTML);

                   //
                   // Output the individual predictor graphs (mean and ranges)
                   //
                   STModelStats[] TheStats = new STModelStats[NumModels];
                   for(int ModelIndex=0; ModelIndex<NumModels; ModelIndex++) {
                       TheStats[ModelIndex] = new STModelStats();
                       // The statistics combine curves from all iterations, each with its own
                       // covariate min and max, since the x range can change per iteration.
                       TheStats[ModelIndex].ComputeStatsForDifferentXRanges(ModelYs[ModelIndex], CovariateMins[ModelIndex], CovariateMaxs[ModelIndex]);
                   }

                   // For submodel minimum and maximum curves limits
                   double[][] MinModelYs = new double[NumModels][STOnePredictorModel.NUM_BINS];
                   double[][] MaxModelYs = new double[NumModels][STOnePredictorModel.NUM_BINS];
                   for(int ModelIndex=0; ModelIndex<NumModels; ModelIndex++) {
                       MinModelYs[ModelIndex] = TheStats[ModelIndex].GetMinModelYs();
                       MaxModelYs[ModelIndex] = TheStats[ModelIndex].GetMaxModelYs();
                   }

                   //
                   // Setup the graphs
                   //

                   String TempFolder = GetTempFolder();

                   TheHTML += "<h2>Individual Response Curves (Model Graphs)</h2>";

                   for(int ModelIndex=0; ModelIndex<NumModels; ModelIndex++) {
                       String FileName = "ModelGraph_"+ModelIndex+".png";
                       String Caption = "Response curve for Covariate "+ModelIndex+" with the mean in black and minimum and maximum values in red and the 95% confidence interval in blue.";
                       TheHTML = TheStats[ModelIndex].SetupGraphs(TempFolder, TheHTML, FileName, Caption, null);
                   }

                   //
                   // Do Jackknife Results
                   //
                   if(GetDoJackknife() == true) {

                       // Compute runs only after every iteration has filled its column of AICs and
                       // AUCs.
                       TheJackknife.Compute(NumModels);

                       TheHTML = TheJackknife.OutputToHTML(NumModels, TheHTML);
                   }

                   //
                   // Create links to all the iterations
                   //
                   String IterationResultsHTML = "Iteration_%/Results.html";
                   TheHTML = AddStatsForEachIterationToHTML(TheHTML, IterationResultsHTML);


                   TheHTML += "</body>\n</html>\n";

                   STFileText.SaveString(TempFolder+"Results.html", TheHTML);
            }

            // Default the predictors back to no training set so that they can be used for other routines;
            // such as, covariate plots.
            for(int i=0; i<NumModels; i++) {
                // Clearing the training data leaves the clone usable by other routines. This is
                // skipped if an exception escapes the loop, because the finally block only ends
                // progress.
                TheHEMI2.Setup(i, null, null, null);
            }

            if(GetOpenBrowserWithResults() == true) {
                String TempFolder = GetTempFolder();
                STBrowserControl.displayURL(TempFolder+"Results.html");
            }

        }  // end of try

        finally {
            // Runs on success or failure, so the progress dialog is always closed.
            System.gc();
            EndProgress();
        }
    }





    // Methods needed to tell or get the current state of the model.

    // Change the current HEMI2 model
    public void SetHEMI2(STHEMI2 NewHEMI2) {
        // This must be set before Process, GetNumParameters or the covariate queries are called.
        TheHEMI2 = NewHEMI2;
    }

    // Methods to get the state of the current process.

    // Get the current HEMI2 object, if it exists.
    public STHEMI2 GetHEMI2() {
        return(TheHEMI2);
    }
}
