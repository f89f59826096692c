package com.ZalviVik.App;

import com.ZalviVik.Base.STContent;
import com.ZalviVik.Scene.STScene;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

//! The project: the scenes (and documents) of a session, kept in an .stx file
public class STProject extends STContent
  {
    private String FilePath=null;
    /**
     * The STX text at the last new, open or save; the project has unsaved changes when its text
     * differs from it.
     */
    private String SavedSTX=null;

    public STProject() throws Exception
      {
        SetName("Project");
      }

    @Override
    public boolean AllowContent(Class TheContent)
      {
        return STScene.class.isAssignableFrom(TheContent) || STDocuments.class.isAssignableFrom(TheContent);
      }

    /**
     * A project holding one empty scene.
     */
    public static STProject NewProject(String SceneName) throws Exception
      {
        STProject TheProject=new STProject();
        STScene TheScene=new STScene();
        TheScene.SetName(SceneName);
        TheProject.InsertContentAtEnd(TheScene);
        TheProject.SavedSTX=TheProject.GetSTX();
        return TheProject;
      }

    /**
     * Reads a project from its .stx file; its layers reload from their data files.
     */
    public static STProject Open(String FilePath) throws Exception
      {
        File TheFile=new File(FilePath);
        if (!TheFile.isFile()) throw new Exception("Sorry, the project file "+FilePath+" does not exist");
        String TheText=new String(Files.readAllBytes(TheFile.toPath()),StandardCharsets.UTF_8);
        STProject TheProject=new STProject();
        TheProject.LoadFromString(TheText,0);
        TheProject.FilePath=FilePath;
        TheProject.SavedSTX=TheProject.GetSTX();
        return TheProject;
      }

    public void Save(String NewFilePath) throws Exception
      {
        String TheText=GetSTX();
        Files.write(new File(NewFilePath).toPath(),TheText.getBytes(StandardCharsets.UTF_8));
        FilePath=NewFilePath;
        SavedSTX=TheText;
      }

    public String GetSTX() throws Exception
      {
        return WriteToSTX(STProject.class,"",0);
      }

    public boolean HasUnsavedChanges() throws Exception
      {
        return !GetSTX().equals(SavedSTX);
      }

    /**
     * Null until the project has been opened from or saved to a file.
     */
    public String GetFilePath()
      {
        return FilePath;
      }

    /**
     * Releases the locks held on the project and every content in it: only the write locks when
     * WriteOnly is true, else all of them.
     */
    public void UnlockAll(boolean WriteOnly) throws Exception
      {
        UnlockAll(this,WriteOnly);
        RepaintTree();
      }

    private static void UnlockAll(STContent TheContent,boolean WriteOnly) throws Exception
      {
        while (TheContent.IsLockedForWriting()) TheContent.Unlock(true);
        while (!WriteOnly && TheContent.IsLocked()) TheContent.Unlock(false);
        for (int i=0; i<TheContent.GetNumContent(); i++) UnlockAll(TheContent.GetContent(i),WriteOnly);
      }
  }
