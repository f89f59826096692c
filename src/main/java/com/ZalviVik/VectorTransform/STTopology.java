/*
 * Fixes the topology of a region layer by merging nearby vertices, merging coincident edges, or
 * removing unused vertices or edges, as the chosen option says. Process picks the regions, cloning
 * them when a new layer is wanted, and keeps them and their topological edges in fields that the
 * edge helpers share. CombineEdges simplifies every edge, marks all edges in EdgesToCheck and runs
 * KeepCombiningEdges. That method tests each pair of edges whose bounds overlap with
 * CombineCoincidentEdges, which reports back through the shared MadeChange flag. Settings move
 * through the dialog panel and through GetProperties and SetProperties, where only non-default
 * values are written.
 */
package com.ZalviVik.VectorTransform;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STProcess;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STTransformVector;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Vector.STEdgesTopological;
import com.ZalviVik.Vector.STRegions;

import java.util.Arrays;

@STScriptingClass
public class STTopology extends STTransformVector
{
  /**
   * Each constant carries the label that toString returns, which the option combo box shows, while
   * GetProperties and SetProperties store and read the constant's name().
   */
  public enum OPTION
  {
    FIX_TOPOLOGY("Fix Topology"),
    COMBINE_VERTICES("Combine Vertrices"),
    COMBINE_EDGES("Combine Edges"),
    REMOVE_UNUSED_VERTICES("Remove Unused Vertices"),
    REMOVE_UNUSED_EDGES("Remove Unused Edges");

    @Override
    public String toString()
    {
      return(Name);
    }

    OPTION(String NewName)
    {
      Name=NewName;
    }

    private String Name;

  }

  private OPTION TheOption=OPTION.FIX_TOPOLOGY;
  private boolean SelectedOnly=false;
  /**
   * Absolute per-axis distance: two points match when both their x and their y differ by at most
   * this much, so 0 demands exact equality.
   */
  private double Tolerance=0;
  private boolean CreateNewLayer=true;

  /**
   * Set by Process and used by every edge helper, so CombineEdges and its helpers only work after
   * Process has assigned them.
   */
  private STRegions TheRegions=null;
  private STEdgesTopological TheEdges=null;

  /**
   * Caps the number of edge pairs that KeepCombiningEdges may change in one run, which bounds the
   * work if merges keep producing new edges.
   */
  private static int MAX_MATCHES=1000000;

  /**
   * Shared result flag: KeepCombiningEdges clears it before each CombineCoincidentEdges call and
   * reads it afterwards to learn whether that pair changed anything.
   */
  private boolean MadeChange=false;
  /**
   * Marks edges that still need combining. Indexes returned by SplitEdge are set here, so edges
   * created by a split are also checked; it grows when a split's index passes its end.
   */
  private boolean[] EdgesToCheck=null;

  /**
   * SetSettingsToUI builds the controls from the current fields, and GetSettingsFromUI reads those
   * same controls back, so it relies on SetSettingsToUI having run first.
   */
  private class MySettingsPanel extends STControlPanel
  {
    private STInputControl InputControl=null;
    private STComboBoxControl TheOptionControl=null;
    private STTextFieldControl ToleranceControl=null;
    private STCheckBoxControl SelectedOnlyControl=null;
    private STCheckBoxControl CreateNewLayerControl=null;
    private STOutputControl OutputControl=null;

    @Override
    public void SetSettingsToUI() throws Exception
    {
      InputControl=AddInputControl("Input:",0);
      ToleranceControl=AddTextFieldControl("Tolerance:",Tolerance);
      SelectedOnlyControl=AddCheckBoxControl("Selected Only",SelectedOnly);
      CreateNewLayerControl=AddCheckBoxControl("Create New Layer",CreateNewLayer);
      TheOptionControl=AddComboBoxControl("Option:",OPTION.values(),TheOption);
      OutputControl=AddOutputControl("Output:",0);

      UpdateBounds();
    }

    @Override
    public void GetSettingsFromUI() throws Exception
    {
      SetInput(0,InputControl);
      Tolerance=ToleranceControl.GetDouble();
      SelectedOnly=SelectedOnlyControl.GetSelected();
      CreateNewLayer=CreateNewLayerControl.GetSelected();
      TheOption=(OPTION)TheOptionControl.GetSelectedItem();
      // An output layer is only registered when a new layer is created, which matches
      // GetNumOutputs returning 0 otherwise.
      if(CreateNewLayer==true)
      {
        SetOutput(0,OutputControl);
      }
      
    }
  }

  // Full index -1 is the start vertex, the coordinate count is the end vertex,
  // anything in between splits the edge there. Returns {vertex index, new edge index}.
  public int[] GetVertexFromFullIndex(int TheEdge,int FullIndex) throws Exception
  {
    int[] Result={-1,-1};
    if(FullIndex==-1)
    {
      Result[0]=TheEdges.GetStartVertexIndex(TheEdge);
    }
    else if(FullIndex==TheEdges.GetNumCoordinatesInEdge(TheEdge))
    {
      Result[0]=TheEdges.GetEndVertexIndex(TheEdge);
    }
    else if(FullIndex>=0&&FullIndex!=TheEdges.GetNumCoordinatesInEdge(TheEdge))
    {
      Result=TheEdges.SplitEdge(TheEdge,FullIndex);
      if(Result!=null)
      {
        // Arrays.copyOf pads the added slots with false, so the fill marks them true to match
        // every other entry before the split's own index is set.
        if(Result[1]>=EdgesToCheck.length)
        {
          int OldLength=EdgesToCheck.length;
          EdgesToCheck=Arrays.copyOf(EdgesToCheck,2*TheEdges.GetMaxEdges());
          Arrays.fill(EdgesToCheck,OldLength,EdgesToCheck.length,true);
        }
        EdgesToCheck[Result[1]]=true;
      }
      MadeChange=true;
    }

    return(Result);
  }

  // Walks both edges in the given directions while their coordinates stay within tolerance;
  // returns the last matching full indexes, or null if no step matched.
  private int[] GetEndIndexes(int TheEdge1,int TheEdge2,int CurrentIndex1,int CurrentIndex2,int Direction1,int Direction2,double Tolerance) throws Exception
  {
    int[] Result=null;
    int NumMoves=0;

    // The walk stops at the end vertex (the coordinate count) when going forward and at the start
    // vertex (-1) when going backward.
    int LastIndex1=-1;
    if(Direction1==1)
    {
      LastIndex1=TheEdges.GetNumCoordinatesInEdge(TheEdge1);
    }

    int LastIndex2=-1;
    if(Direction2==1)
    {
      LastIndex2=TheEdges.GetNumCoordinatesInEdge(TheEdge2);
    }

    double[] CurrentCoordinate1=new double[2];
    double[] CurrentCoordinate2=new double[2];

    TheEdges.GetEdgeCoordinateFromFullIndex(TheEdge1,CurrentIndex1,CurrentCoordinate1);
    TheEdges.GetEdgeCoordinateFromFullIndex(TheEdge2,CurrentIndex2,CurrentCoordinate2);

    double CurrentX1=CurrentCoordinate1[0],CurrentY1=CurrentCoordinate1[1];
    double CurrentX2=CurrentCoordinate2[0],CurrentY2=CurrentCoordinate2[1];

    double[] NextCoordinate1=new double[2];
    double[] NextCoordinate2=new double[2];

    boolean Match=true;

    // Stops as soon as either edge reaches its last index, so the result never runs past the
    // shorter stretch.
    while(CurrentIndex1!=LastIndex1&&CurrentIndex2!=LastIndex2&&Match==true)
    {
      TheEdges.GetEdgeCoordinateFromFullIndex(TheEdge1,CurrentIndex1+Direction1,NextCoordinate1);
      TheEdges.GetEdgeCoordinateFromFullIndex(TheEdge2,CurrentIndex2+Direction2,NextCoordinate2);

      double NextX1=NextCoordinate1[0],NextY1=NextCoordinate1[1];
      double NextX2=NextCoordinate2[0],NextY2=NextCoordinate2[1];

      // Both next points match, so both edges advance. Example, tolerance 0: edge 1 is
      // (0,0),(1,0),(2,0) and edge 2 is (0,0),(1,0),(5,5), both with one interior coordinate and
      // starting at -1. The first step matches (1,0) and moves both to 0. At the next step (2,0)
      // and (5,5) differ and no branch matches, so the result is {0,0}.
      if(Math.abs(NextX2-NextX1)<=Tolerance&&Math.abs(NextY2-NextY1)<=Tolerance)
      {
        CurrentIndex1+=Direction1;
        CurrentIndex2+=Direction2;

        CurrentX1=NextX1;
        CurrentY1=NextY1;

        CurrentX2=NextX2;
        CurrentY2=NextY2;

        NumMoves++;
      }
      else if(Math.abs(NextX2-CurrentX1)<=Tolerance&&Math.abs(NextY2-CurrentY1)<=Tolerance)
      {
        CurrentIndex2+=Direction2;

        CurrentX2=NextX2;
        CurrentY2=NextY2;

        NumMoves++;
      }
      else if(Math.abs(CurrentX2-NextX1)<=Tolerance&&Math.abs(CurrentY2-NextY1)<=Tolerance)
      {
        CurrentIndex1+=Direction1;

        CurrentX1=NextX1;
        CurrentY1=NextY1;

        NumMoves++;
      }
      else
      {
        Match=false;
      }
    }

    if(NumMoves>0)
    {
      Result=new int [] {CurrentIndex1,CurrentIndex2};
    }

    return(Result);
  }

  /**
   * Finds the first coordinate pair of the two edges within tolerance, makes vertices there, then
   * walks along both edges to find where they part. It makes and merges vertices at that end too,
   * and removes edge 2 if both edges then join the same two vertices.
   */
  private void CombineCoincidentEdges(double Tolerance,int EdgeIndex1,int EdgeIndex2) throws Exception
  {
    double[] Coordinate1=new double[2];
    double[] Coordinate2=new double[2];

    // -2 means not found, because -1 is a valid full index for the start vertex.
    int StartIndex1=-2;
    int StartIndex2=-2;

    // Scans from start vertex to end vertex on both edges, and both loops stop at the first match,
    // so the start is the earliest matching point of edge 1.
    for(int Index1=-1;Index1<=TheEdges.GetNumCoordinatesInEdge(EdgeIndex1)&&StartIndex1==-2;Index1++)
    {
      TheEdges.GetEdgeCoordinateFromFullIndex(EdgeIndex1,Index1,Coordinate1);
      for(int Index2=-1;Index2<=TheEdges.GetNumCoordinatesInEdge(EdgeIndex2)&&StartIndex2==-2;Index2++)
      {
        TheEdges.GetEdgeCoordinateFromFullIndex(EdgeIndex2,Index2,Coordinate2);
      if(Math.abs(Coordinate2[0]-Coordinate1[0])<=Tolerance&&Math.abs(Coordinate2[1]-Coordinate1[1])<=Tolerance)
        {
          StartIndex1=Index1;
          StartIndex2=Index2;
        }
      }
    }

    if(StartIndex1!=-2)
    {
      int StartVertexIndex1,StartNewEdgeIndex1,StartVertexIndex2,StartNewEdgeIndex2;

      int[] NewStuff=GetVertexFromFullIndex(EdgeIndex1,StartIndex1);
      StartVertexIndex1=NewStuff[0];
      StartNewEdgeIndex1=NewStuff[1];
      if(StartNewEdgeIndex1!=-1)
      {
        MadeChange=true;
      }

      NewStuff=GetVertexFromFullIndex(EdgeIndex2,StartIndex2);
      StartVertexIndex2=NewStuff[0];
      StartNewEdgeIndex2=NewStuff[1];
      if(StartNewEdgeIndex2!=-1)
      {
        MadeChange=true;
      }

      // A -1 vertex means no vertex was produced, so merging is skipped. The same vertex on both
      // sides needs no merge.
      if(StartVertexIndex1!=-1&&StartVertexIndex2!=-1&&StartVertexIndex1!=StartVertexIndex2)
      {
        TheEdges.CombineVertices(StartVertexIndex1,StartVertexIndex2);
        MadeChange=true;
      }

      int EndIndex1=-2,EndIndex2=-2;
      int EndVertexIndex1=-1,EndVertexIndex2=-1;
      // The code treats the edge index returned by a split as the piece beginning at the split
      // point, so the forward walk moves to that piece and starts at its start vertex (-1).
      int ForwardStartIndex1=StartIndex1,ForwardStartIndex2=StartIndex2;
      int ForwardEdgeIndex1=EdgeIndex1,ForwardEdgeIndex2=EdgeIndex2;
      if(StartNewEdgeIndex1!=-1)
      {
        ForwardEdgeIndex1=StartNewEdgeIndex1;
        ForwardStartIndex1=-1;
      }
      if(StartNewEdgeIndex2!=-1)
      {
        ForwardEdgeIndex2=StartNewEdgeIndex2;
        ForwardStartIndex2=-1;
      }
      // Tries forward on both edges first, then opposite directions. A walk that runs forward
      // leaves the matched stretch on the forward edge, so only the backward edge may need
      // re-pointing after an end split.
      int[] EndIndexes=GetEndIndexes(ForwardEdgeIndex1,ForwardEdgeIndex2,ForwardStartIndex1,ForwardStartIndex2,1,1,Tolerance);
      if(EndIndexes!=null)
      {
        EdgeIndex1=ForwardEdgeIndex1;
        EdgeIndex2=ForwardEdgeIndex2;
        EndIndex1=EndIndexes[0];
        EndIndex2=EndIndexes[1];

        NewStuff=GetVertexFromFullIndex(EdgeIndex1,EndIndex1);
        EndVertexIndex1=NewStuff[0];
        if(NewStuff[1]!=-1)
        {
          MadeChange=true;
        }

        NewStuff=GetVertexFromFullIndex(EdgeIndex2,EndIndex2);
        EndVertexIndex2=NewStuff[0];
        if(NewStuff[1]!=-1)
        {
          MadeChange=true;
        }
      }

      if(EndIndexes==null)
      {
        // Edge 2 is walked backward on its original index from the original start index, which the
        // code takes to be the split point. A split at the end then leaves the matched stretch on
        // the new piece, hence EdgeIndex2 takes NewStuff[1].
        EndIndexes=GetEndIndexes(ForwardEdgeIndex1,EdgeIndex2,ForwardStartIndex1,StartIndex2,1,-1,Tolerance);
        if(EndIndexes!=null)
        {
          EdgeIndex1=ForwardEdgeIndex1;

          EndIndex1=EndIndexes[0];
          EndIndex2=EndIndexes[1];

          NewStuff=GetVertexFromFullIndex(EdgeIndex1,EndIndex1);
          EndVertexIndex1=NewStuff[0];
          if(NewStuff[1]!=-1)
          {
            MadeChange=true;
          }

          NewStuff=GetVertexFromFullIndex(EdgeIndex2,EndIndex2);
          EndVertexIndex2=NewStuff[0];
          if(NewStuff[1]!=-1)
          {
            EdgeIndex2=NewStuff[1];
            MadeChange=true;
          }
        }
      }

      if(EndIndexes==null)
      {
        // The mirror of the previous attempt, with edge 1 walked backward and re-pointed to the
        // new piece if its end is split.
        EndIndexes=GetEndIndexes(EdgeIndex1,ForwardEdgeIndex2,StartIndex1,ForwardStartIndex2,-1,1,Tolerance);
        if(EndIndexes!=null)
        {
          EdgeIndex2=ForwardEdgeIndex2;

          EndIndex1=EndIndexes[0];
          EndIndex2=EndIndexes[1];

          NewStuff=GetVertexFromFullIndex(EdgeIndex1,EndIndex1);
          EndVertexIndex1=NewStuff[0];
          if(NewStuff[1]!=-1)
          {
            EdgeIndex1=NewStuff[1];
            MadeChange=true;
          }

          NewStuff=GetVertexFromFullIndex(EdgeIndex2,EndIndex2);
          EndVertexIndex2=NewStuff[0];
          if(NewStuff[1]!=-1)
          {
            MadeChange=true;
          }
        }
      }

      if (EndIndexes!=null)
      {
        if(EndVertexIndex1!=-1&&EndVertexIndex2!=-1&&EndVertexIndex1!=EndVertexIndex2)
        {
          TheEdges.CombineVertices(EndVertexIndex1,EndVertexIndex2);
          MadeChange=true;
        }

        // The edges count as duplicates when they join the same two vertices in either
        // orientation; otherwise only their start and end vertices are merged.
        if((TheEdges.GetStartVertexIndex(EdgeIndex1)==TheEdges.GetStartVertexIndex(EdgeIndex2)
            &&TheEdges.GetEndVertexIndex(EdgeIndex1)==TheEdges.GetEndVertexIndex(EdgeIndex2))
            ||(TheEdges.GetStartVertexIndex(EdgeIndex1)==TheEdges.GetEndVertexIndex(EdgeIndex2)
            &&TheEdges.GetEndVertexIndex(EdgeIndex1)==TheEdges.GetStartVertexIndex(EdgeIndex2)))
        {
          // Regions are re-pointed from edge 2 to edge 1 before edge 2 is removed, so no region is
          // left naming a removed edge.
          TheRegions.ChangedEdgeIndex(EdgeIndex2,EdgeIndex1);

          TheEdges.RemoveEdge(EdgeIndex2);
            
          MadeChange=true;
        }
      }
    }
  }

  private int KeepCombiningEdges(double Tolerance,STProcess TheProcess) throws Exception
  {
    int NumChanges=0;

    if(TheProcess!=null)
    {
      TheProcess.StartProgress("Combining Edges","");
    }

    try
    {
      // Every EdgesToCheck entry starts true and is only ever set true, so the loop runs over all
      // edges, including those that splits add while it runs.
      for(int EdgeIndex=0;EdgeIndex<TheEdges.GetMaxEdges()&&EdgesToCheck[EdgeIndex]&&NumChanges<MAX_MATCHES;EdgeIndex++)
      {
        // Re-read on each pass because splits add edges while the loop runs.
        int MaxEdges=TheEdges.GetMaxEdges();

        STBounds EdgeBounds1=TheEdges.GetEdgeBounds(EdgeIndex);
        if(EdgeBounds1!=null)
        {
          if(TheProcess!=null)
          {
            TheProcess.UpdateProgress("Combining "+(EdgeIndex+1)+" of "+MaxEdges+" edges",0,MaxEdges,EdgeIndex);
          }

          // Expand works on a clone, leaving the object returned by GetEdgeBounds as it was.
          EdgeBounds1=(STBounds)EdgeBounds1.clone();
          EdgeBounds1.Expand(Tolerance,-Tolerance,0);

          boolean MadeChangeOnEdge1=false;

          // Only later indexes are paired with the current edge, so each pair is tested once per
          // outer edge, and edges created by splits are reached because the bound is re-read.
          for(int EdgeIndex2=EdgeIndex+1;EdgeIndex2<TheEdges.GetMaxEdges()&&NumChanges<MAX_MATCHES;EdgeIndex2++)
          {
            STBounds EdgeBounds2=TheEdges.GetEdgeBounds(EdgeIndex2);
            if(EdgeBounds2!=null)
            {
              if(EdgeBounds1.Overlaps(EdgeBounds2))
              {
                MadeChange=false;

                CombineCoincidentEdges(Tolerance,EdgeIndex,EdgeIndex2);

                if(MadeChange==true)
                {
                  MadeChangeOnEdge1=true;
                  NumChanges++;
                }
              }
            }
          }
        }

      }
    }
    finally
    {
      // Runs even when a combine throws, so the progress display is always closed.
      if(TheProcess!=null)
      {
        TheProcess.EndProgress();
      }
    }

    return(NumChanges);
  }

  public int CombineEdges(double Tolerance,STProcess TheProcess) throws Exception
  {
    int TotalNumChanges=0;

    // Edges are simplified with half the tolerance before any pair is compared.
    for(int i=0; i<TheEdges.GetMaxEdges(); i++)
    {
      TheEdges.SimplifyEdge(i, Tolerance / 2);
    }

    // Sized to twice the edge count at the start, and grown by GetVertexFromFullIndex when splits
    // pass it, so that indexes of edges created by splits can be flagged. Every entry starts as true.
    EdgesToCheck=new boolean[2*TheEdges.GetMaxEdges()];
    for(int i = 0; i<EdgesToCheck.length; i++)
    {
      EdgesToCheck[i]=true;
    }

    // Returns the number of edge pairs whose combining changed something.
    TotalNumChanges=KeepCombiningEdges(Tolerance,TheProcess);

    return(TotalNumChanges);
  }
  
  @Override
  public void GetProperties(STProperties TheSettings) throws Exception
  {
    super.GetProperties(TheSettings);

    // Only values that differ from the field defaults are written. SetProperties falls back to the
    // current field value when a key is absent, so omitted keys leave the defaults in place.
    if(SelectedOnly==true)
    {
      TheSettings.Add(STTopology.class,"SelectedOnly",SelectedOnly);
    }

    if(Tolerance!=0)
    {
      TheSettings.Add(STTopology.class,"Tolerance",Tolerance);
    }

    if(TheOption!=OPTION.FIX_TOPOLOGY)
    {
      TheSettings.Add(STTopology.class,"Option",TheOption.name());
    }

    if(CreateNewLayer==false)
    {
      TheSettings.Add(STTopology.class,"CreateNewLayer",CreateNewLayer);
    }
  
  }

  @Override
  public void SetProperties(STProperties TheSettings) throws Exception
  {
    super.SetProperties(TheSettings);
    
    SelectedOnly=TheSettings.Get(STTopology.class,"SelectedOnly",SelectedOnly);
    Tolerance=TheSettings.Get(STTopology.class,"Tolerance",Tolerance);
    // Option is stored by constant name, so valueOf gets back exactly what GetProperties wrote. A
    // name that matches no constant makes valueOf throw IllegalArgumentException.
    TheOption=OPTION.valueOf(TheSettings.Get(STTopology.class,"Option",TheOption.name()));
    CreateNewLayer=TheSettings.Get(STTopology.class,"CreateNewLayer",CreateNewLayer);
  }

  @Override
  public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
  {
    super.AddSettingsPanels(TheDialog);
    
    TheDialog.AddTabPanel("Settings",new MySettingsPanel(),true);
  }
  
  @Override
  public int GetNumInputs()
  {
    return(1);
  }
  
  @Override
  public Class[] GetInputClasses(int Index) throws Exception
  {
    return(new Class[]{STLayerRegions.class});
  }
  
  @Override
  public int GetNumOutputs()
  {
    int Result=1;
    
    // With editing in place there is no output layer, since the input's regions are changed
    // directly.
    if(CreateNewLayer==false)
    {
      Result=0;
    }
    
    return(Result);
  }
  
  @Override
  public Class[] GetOutputClasses(int Index) throws Exception
  {
    return(new Class[]{STLayerRegions.class});
  }

  @Override
  public void Process() throws Exception
  {
    STLayerRegions TheInput=(STLayerRegions)GetInput(0);
    
    STRegions TheInputVectors=TheInput.GetRegions();

    // Cloning keeps the input layer unchanged; otherwise every option edits the input's own
    // regions.
    if(CreateNewLayer==true)
    {
      TheRegions=(STRegions)TheInputVectors.clone();
    }
    else
    {
      TheRegions=TheInputVectors;
    }
    
    // The cast requires the regions' edges to be topological edges, which the edge helpers depend
    // on.
    TheEdges=(STEdgesTopological)TheRegions.GetEdges();
    
    switch(TheOption)
    {
      // Vertices are merged before edges are combined, so edge combining starts from merged
      // vertices.
      case FIX_TOPOLOGY:
      {
        TheRegions.CombineVertices(Tolerance);

        CombineEdges(Tolerance,this);
        
        break;
      }
      case COMBINE_VERTICES:
      {
        TheRegions.CombineVertices(Tolerance);
        break;
      }
      case COMBINE_EDGES:
      {
        CombineEdges(Tolerance,this);
        break;
      }
      case REMOVE_UNUSED_VERTICES:
      {
        TheRegions.RemoveUnusedVertices();

        break;
      }
      case REMOVE_UNUSED_EDGES:
      {
        TheRegions.RemoveUnusedEdges();
        break;
      }
    }

    if(CreateNewLayer==true)
    {
      STLayerRegions TheOutput=(STLayerRegions)GetOutput(0);
      
      TheOutput.SetRegions(TheRegions);
      
      // Clearing the fields stops this transform from holding on to the output's regions. When
      // editing in place they stay set.
      TheRegions=null;
      TheEdges=null;
      
      STTable TheInputTable=TheInput.GetTable();
      
      // The attribute table is cloned so that the output layer does not share the input's table
      // object.
      STTable TheOutputTable=(STTable)TheInputTable.clone();
      
      TheOutput.SetTable(TheOutputTable);
    }
  }
  
  @Override
  public String GetMenuItemText()
  {
    return("Topology...");
  }
  
  public STTopology() throws Exception
  {
    SetName("Topology");
  }
  
  /**
   * Changes only the field; it takes effect on the next Process run.
   */
  public void SetTolerance(double New)
  {
    Tolerance=New;
  }
  
  public double GetTolerance()
  {
    return(Tolerance);
  }
  
  public void SetSelectedOnly(boolean New)
  {
    SelectedOnly=New;
  }
  
  public boolean GetSelectedOnly()
  {
    return(SelectedOnly);
  }
  
  public void SetCreateNewLayer(boolean New)
  {
    CreateNewLayer=New;
  }
  
  public boolean GetCreateNewLayer()
  {
    return(CreateNewLayer);
  }
  
  public void SetOption(OPTION New)
  {
    TheOption=New;
  }
  
  public OPTION GetOption()
  {
    return(TheOption);
  }
}
