package com.ZalviVik.App;

//! Undo of edits. No edit records undo information yet (the menu item says "Unfinished"), so Undo says so.
public class STUndo
  {
    public static void Undo() throws Exception
      {
        throw new Exception("Sorry, there is nothing that can be undone yet");
      }
  }
