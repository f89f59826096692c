/*
 * A modeless window that paints one XY graph scaled to the size of its panel. The no-argument
 * constructor builds a fixed sample histogram, which lets STApp.GetFloatingWindow create it,
 * because that method calls the no-argument constructor by reflection. The other constructor takes
 * any graph, places the window over the main frame and keeps the graph for every later paint.
 */
package com.ZalviVik.App;

import com.ZalviVik.Base.STBaseDialog;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Chart.STItemGraphXY;
import com.ZalviVik.Utility.STStats;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Random;

import javax.swing.JPanel;

//! A window that shows a graph (STItemGraphXY), drawn to fill the window
public class STChartWindow extends STBaseDialog
  {
    private final STItemGraphXY TheGraph;

    /**
     * Shows a sample chart: the 10-bin histogram of 1000 values drawn from a normal distribution.
     */
    public STChartWindow() throws Exception
      {
        this(NewSampleGraph());
      }

    public STChartWindow(STItemGraphXY New)
      {
        super(STApp.GetMainFrame(),false,null);
        setTitle("Chart");
        TheGraph=New;
        // The graph is painted at the panel's current width and height on each paint, so resizing
        // the window rescales the chart. A paint failure is reported rather than thrown out of
        // Swing's paint call.
        JPanel ThePanel=new JPanel()
          {
            protected void paintComponent(Graphics TheGraphics)
              {
                super.paintComponent(TheGraphics);
                try {TheGraph.Paint((Graphics2D)TheGraphics,getWidth(),getHeight());}
                catch (Exception e) {STReport.Error(e);}
              }
          };
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(ThePanel,BorderLayout.CENTER);
        setSize(470,340);
        STApp.SetLocationRelativeToMainFrame(this);
      }

    public static STItemGraphXY NewSampleGraph() throws Exception
      {
        double[] TheValues=new double[1000];
        // The fixed seed 1 gives the same 1000 values, and so the same chart, on every run.
        Random TheRandom=new Random(1);
        for (int i=0; i<TheValues.length; i++) TheValues[i]=TheRandom.nextGaussian();
        STItemGraphXY TheGraph=new STItemGraphXY();
        TheGraph.InsertSubgraph(0,STStats.Histogram(TheValues,10));
        // The x range is set to the smallest and largest sample, so the axis spans all of the
        // data.
        TheGraph.SetXMin(STStats.GetMin(TheValues));
        TheGraph.SetXMax(STStats.GetMax(TheValues));
        return TheGraph;
      }

  }
