package com.ZalviVik.App;

import com.ZalviVik.Base.STContent;
import com.ZalviVik.Item.STDocument;

//! The project's printable documents (File menu printing works through them)
public class STDocuments extends STContent
  {
    public STDocuments() throws Exception
      {
        SetName("Documents");
      }

    @Override
    public boolean AllowContent(Class TheContent)
      {
        return STDocument.class.isAssignableFrom(TheContent);
      }
  }
